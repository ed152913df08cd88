/*
 * Abstract binding for activity_stickerlib. The subclass constructor passes the three mapped
 * views, which are kept final, and setStickerLibraryAdapter fills the protected adapter field that
 * the subclass's bind then puts on the grid.
 */
package sticker.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryAdapter;

/**
 * Binding of layout activity_stickerlib (the sticker library screen); ActivityStickerlibBindingImpl
 * binds it.
 */
public abstract class ActivityStickerlibBinding extends ViewDataBinding {
    public final ImageButton buttonBack;
    public final ProgressBar progressBar;
    public final RecyclerView stickerLibraryRecycler;

    /**
     * Starts null; protected so the implementing bind can read it.
     */
    protected StickerLibraryAdapter stickerLibraryAdapter;

    protected ActivityStickerlibBinding(DataBindingComponent bindingComponent, View root, ImageButton buttonBack,
            ProgressBar progressBar, RecyclerView stickerLibraryRecycler) {
        super(bindingComponent, root);
        this.buttonBack = buttonBack;
        this.progressBar = progressBar;
        this.stickerLibraryRecycler = stickerLibraryRecycler;
    }

    /**
     * The view changes on the next bind, not inside this call.
     */
    public abstract void setStickerLibraryAdapter(StickerLibraryAdapter stickerLibraryAdapter);
}
