/*
 * Declares the typed views of one sticker slot and holds the StickerItemViewState the slot shows.
 * A subclass receives the views already looked up through the constructor and implements
 * setStickerItem. StickerItemBindingImpl's setter stores the item in stickerItem and schedules a
 * rebind, and its bind pass reads the item back to choose visibility and image.
 */
package sticker.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerItemViewState;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binding of layout adapter_sticker_item (one sticker slot of the detail grid); StickerItemBindingImpl
 * binds it.
 */
public abstract class StickerItemBinding extends ViewDataBinding {
    public final View filledStateView;
    public final FrameLayout imageContainer;
    public final SimpleDraweeView stickerImage;
    public final View emptyStateView;
    public final ConstraintLayout rootLayout;

    /**
     * Written by the subclass setter and read back through getStickerItem. CutOutEditorTest reads
     * it to check which sticker file a slot shows.
     */
    protected StickerItemViewState stickerItem;

    protected StickerItemBinding(DataBindingComponent bindingComponent, View root, View filledStateView,
            FrameLayout imageContainer, SimpleDraweeView stickerImage, View emptyStateView,
            ConstraintLayout rootLayout) {
        super(bindingComponent, root);
        this.filledStateView = filledStateView;
        this.imageContainer = imageContainer;
        this.stickerImage = stickerImage;
        this.emptyStateView = emptyStateView;
        this.rootLayout = rootLayout;
    }

    public abstract void setStickerItem(StickerItemViewState stickerItem);

    public StickerItemViewState getStickerItem() {
        return stickerItem;
    }
}
