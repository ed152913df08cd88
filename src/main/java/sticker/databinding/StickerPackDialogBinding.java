/*
 * Wraps the inflated pack name and author dialog. It exposes the two edit fields, their length
 * counters, the title and the save and cancel buttons as typed fields. The constructor maps the
 * tree once into an eight-entry array, casts each entry and marks the binding dirty.
 * hasPendingBindings therefore reports true from construction, or from any invalidateAll call,
 * until the next bind pass runs.
 */
package sticker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;


/**
 * Binding of layout dialog_add_sticker_pack (the rename dialog); it has no variables, so a bind
 * only clears the flags.
 */
public class StickerPackDialogBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.sticker_pack_name_et, 1);
        sViewsWithIds.put(R.id.sticker_pack_author_et, 2);
        sViewsWithIds.put(R.id.sticker_pack_name_length_tv, 3);
        sViewsWithIds.put(R.id.sticker_pack_author_length_tv, 4);
        sViewsWithIds.put(R.id.dialog_title_tv, 5);
        sViewsWithIds.put(R.id.save_btn, 6);
        sViewsWithIds.put(R.id.cancel_btn, 7);
    }

    public final EditText stickerPackNameEt;
    public final EditText stickerPackAuthorEt;
    public final TextView stickerPackNameLengthTv;
    public final TextView stickerPackAuthorLengthTv;
    public final TextView dialogTitleTv;
    public final TextView saveBtn;
    public final TextView cancelBtn;
    /**
     * Starts with every bit set. invalidateAll keeps it nonzero until executeBindings zeroes it.
     */
    private long mDirtyFlags = -1;

    public StickerPackDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Eight entries cover indices up to 7, the highest index put in sViewsWithIds. The count
        // must stay above the largest index registered.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private StickerPackDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        stickerPackNameEt = (EditText) bindings[1];
        stickerPackAuthorEt = (EditText) bindings[2];
        stickerPackNameLengthTv = (TextView) bindings[3];
        stickerPackAuthorLengthTv = (TextView) bindings[4];
        dialogTitleTv = (TextView) bindings[5];
        saveBtn = (TextView) bindings[6];
        cancelBtn = (TextView) bindings[7];
        // Clears the root's plain tag, then stores the binding under R.id.dataBinding so
        // DataBindingUtil.getBinding can find it.
        root.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Marks the new binding dirty and schedules a pass. That pass only clears the mark.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every access to the flag takes this binding's lock. A Java long written without a lock
        // or volatile is not guaranteed to be seen whole by another thread.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means invalidateAll has run, or the binding was just created, and no bind
            // pass has run since.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no variables to push into views, resetting the flag is all this pass does.
            mDirtyFlags = 0;
        }
    }
}
