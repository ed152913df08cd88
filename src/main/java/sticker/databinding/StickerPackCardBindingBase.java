/*
 * Declares the views of one pack card and the StickerPackMainItem behind them: tray image, name,
 * publisher and a more icon. A subclass passes the looked-up views through the constructor and
 * implements setPackMainItem. AppStartTest reads a card's name, publisher and tray image views to
 * check what a stored pack shows.
 */
package sticker.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackMainItem;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binding of layout sticker_pack_card (one pack in the main list); StickerPackCardBinding binds it.
 */
public abstract class StickerPackCardBindingBase extends ViewDataBinding {
    public final ImageView moreIcon;
    public final SimpleDraweeView trayImage;
    public final TextView publisherText;
    public final TextView nameText;

    /**
     * Protected, and this class has no getter, so code outside this package and its subclasses
     * cannot read back the bound item.
     */
    protected StickerPackMainItem packMainItem;

    protected StickerPackCardBindingBase(DataBindingComponent bindingComponent, View root, ImageView moreIcon,
            SimpleDraweeView trayImage, TextView publisherText, TextView nameText) {
        super(bindingComponent, root);
        this.moreIcon = moreIcon;
        this.trayImage = trayImage;
        this.publisherText = publisherText;
        this.nameText = nameText;
    }

    public abstract void setPackMainItem(StickerPackMainItem packMainItem);
}
