/*
 * Abstract binding for the tray slot. Its three views are passed once by the subclass constructor
 * and kept final. setPackItem is left abstract for the implementing binding, which has the
 * protected packItem field to keep the FirstStickerItemViewState in.
 */
package sticker.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.ui.stickerpack.detail.FirstStickerItemViewState;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binding of layout adapter_sticker_first_item (the tray slot of the detail grid);
 * StickerPackItemBinding binds it.
 */
public abstract class FirstItemBinding extends ViewDataBinding {
    public final View emptyTrayView;
    public final SimpleDraweeView trayImage;
    public final FrameLayout stickerItemLayout;

    /**
     * Starts null; protected so the implementing binding can read it while binding.
     */
    protected FirstStickerItemViewState packItem;

    protected FirstItemBinding(DataBindingComponent bindingComponent, View root, View emptyTrayView,
            SimpleDraweeView trayImage, FrameLayout stickerItemLayout) {
        super(bindingComponent, root);
        this.emptyTrayView = emptyTrayView;
        this.trayImage = trayImage;
        this.stickerItemLayout = stickerItemLayout;
    }

    public abstract void setPackItem(FirstStickerItemViewState packItem);
}
