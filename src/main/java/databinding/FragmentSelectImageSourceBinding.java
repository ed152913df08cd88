/*
 * Binds the three image-source text views of its layout. The public constructor maps four slots by
 * id, and the private one casts slots 1 to 3, tags the root and marks itself dirty. The flag goes
 * from all bits set, to 0x1 after invalidateAll, to 0 once executeBindings runs, which is what
 * hasPendingBindings reports.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;


/**
 * Binding of layout fragment_select_image_source (ImageSourceBottomSheet); it has no variables, so
 * a bind only clears the flags.
 */
public class FragmentSelectImageSourceBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.primary_source, 1);
        sViewsWithIds.put(R.id.secondary_source, 2);
        sViewsWithIds.put(R.id.legacy_source, 3);
    }

    public final TextView primarySource;
    public final TextView secondarySource;
    public final TextView legacySource;
    /**
     * -1 sets every bit until the constructor's invalidateAll replaces it with 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentSelectImageSourceBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root and slots 1 to 3 come from sViewsWithIds; there is no include table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentSelectImageSourceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        primarySource = (TextView) bindings[1];
        secondarySource = (TextView) bindings[2];
        legacySource = (TextView) bindings[3];
        root.setTag(null);
        // Lets the binding be looked up from its root view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
