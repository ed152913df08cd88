// Stands in for the root androidx.databinding.DataBinderMapperImpl that the data-binding compiler generates.
package androidx.databinding;

import android.view.View;

/**
 * The mapper DataBindingUtil asks: it passes every layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final DataBinderMapper appMapper = new com.elvalia.sticker_maker.DataBinderMapperImpl();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return appMapper.getDataBinder(bindingComponent, view, layoutId);
    }
}
