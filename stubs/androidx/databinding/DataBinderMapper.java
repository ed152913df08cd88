// Stands in for androidx.databinding.DataBinderMapper (data-binding runtime; no registry serves it).
package androidx.databinding;

import android.view.View;

/**
 * Makes the binding of an inflated layout; null when the layout is not one of the mapper's.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
