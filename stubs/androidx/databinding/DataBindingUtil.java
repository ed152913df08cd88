// Stands in for androidx.databinding.DataBindingUtil (data-binding runtime; no registry serves it).
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.sticker_maker.R;

/**
 * Inflates layouts and makes their bindings through the mapper.
 */
public class DataBindingUtil {
    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    /** Given to a binding when the caller names no component; the app's bindings use none. */
    private static final DataBindingComponent defaultComponent = new DataBindingComponent() {
    };

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, null);
    }

    /**
     * Inflates the layout, attached to parent or not, and returns the binding of its root (when
     * attached, the root is the last child the inflation added to parent).
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Binds only the last added child; the library binds every child the inflation added.
        View root = parent != null && attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return bind(bindingComponent, root, layoutId);
    }

    /** Sets the activity's content to the layout and returns the binding of the layout's root. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(null, content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    /** The binding whose root is this view, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        Object binding = view.getTag(R.id.dataBinding);
        return binding instanceof ViewDataBinding ? (T) binding : null;
    }

    /** The root's binding: the one it already has, or a new one the mapper makes for layoutId. */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        // Reuses a binding the root already has; the library's bind asks the mapper every time.
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        // Null becomes an empty component; the library passes its default component, which is null
        // unless set.
        return (T) mapper.getDataBinder(bindingComponent != null ? bindingComponent : defaultComponent, root,
                layoutId);
    }
}
