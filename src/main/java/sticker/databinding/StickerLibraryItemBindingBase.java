package sticker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;
import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryItem;

/**
 * Binding of layout sticker_library_item (one saved sticker in the library grid);
 * StickerLibraryItemBinding binds it.
 */
public abstract class StickerLibraryItemBindingBase extends ViewDataBinding {
    public final ImageView libraryImage;

    protected StickerLibraryItem libraryItem;

    protected StickerLibraryItemBindingBase(DataBindingComponent bindingComponent, View root,
            ImageView libraryImage) {
        super(bindingComponent, root);
        this.libraryImage = libraryImage;
    }

    public abstract void setLibraryItem(StickerLibraryItem libraryItem);

    public StickerLibraryItem getLibraryItem() {
        return libraryItem;
    }

    public static StickerLibraryItemBindingBase inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.sticker_library_item, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static StickerLibraryItemBindingBase inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StickerLibraryItemBindingBase bind(View view) {
        return (StickerLibraryItemBindingBase) bind(DataBindingUtil.getDefaultComponent(), view,
                R.layout.sticker_library_item);
    }
}
