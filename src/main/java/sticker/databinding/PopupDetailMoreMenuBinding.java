/*
 * Wraps the inflated rename and delete popup so that callers reach its two buttons as typed
 * fields. The constructor maps the view tree once into a slot array and casts each slot into a
 * field. Nothing is bound, so the binding never has pending work and its rebind methods are empty.
 */
package sticker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;


/**
 * Binding of layout popup_detail_more_menu (rename, delete). Slot 0 is the root and the two buttons
 * are found by id; the layout has no variables, so a bind does nothing.
 */
public class PopupDetailMoreMenuBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rename_button, 1);
        sViewsWithIds.put(R.id.delete_button, 2);
    }

    public final TextView renameButton;
    public final TextView deleteButton;

    public PopupDetailMoreMenuBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and fills a three-entry array, placing each view at the index
        // that sViewsWithIds gives its id. The count must stay above the highest index used, which
        // is 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PopupDetailMoreMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast relies on the indices registered in the static block: slot 1 is the rename
        // button and slot 2 is the delete button.
        renameButton = (TextView) bindings[1];
        deleteButton = (TextView) bindings[2];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root under R.id.dataBinding, where DataBindingUtil.getBinding
        // looks for it.
        root.setTag(R.id.dataBinding, this);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no variables and no flags, so executePendingBindings never has anything to run
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
