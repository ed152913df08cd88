/*
 * Declares the one image view of a library grid cell and the StickerLibraryItem behind it. A
 * subclass passes the looked-up view through the constructor and implements setLibraryItem. The
 * item is kept as a protected field with no getter for that subclass to use.
 */
package sticker.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryItem;

/**
 * Binding of layout sticker_library_item (one saved sticker in the library grid);
 * StickerLibraryItemBinding binds it.
 */
public abstract class StickerLibraryItemBindingBase extends ViewDataBinding {
    public final ImageView libraryImage;

    /**
     * Protected, and this class has no getter, so only subclasses and classes in this package can
     * read the bound item.
     */
    protected StickerLibraryItem libraryItem;

    protected StickerLibraryItemBindingBase(DataBindingComponent bindingComponent, View root,
            ImageView libraryImage) {
        super(bindingComponent, root);
        this.libraryImage = libraryImage;
    }

    public abstract void setLibraryItem(StickerLibraryItem libraryItem);
}
