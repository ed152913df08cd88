/*
 * Abstract binding for main_activity. The subclass constructor passes twelve references once,
 * eleven views plus the included popup's binding, and the two variables are set through abstract
 * setters. MainActivityBindingImpl marks a dirty bit in each setter and reads both fields in its
 * bind.
 */
package sticker.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackAdapter;
import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackListState;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding of layout main_activity (the pack list screen); MainActivityBindingImpl binds it.
 */
public abstract class MainActivityBinding extends ViewDataBinding {
    /**
     * This is slot 12 in MainActivityBindingImpl's mapping; the field order here differs from the
     * slot order.
     */
    public final TextView createNewPack;
    public final TextView createPackSticker;
    public final AppCompatImageView ctaImage;
    public final AppCompatImageView hamburgerImage;
    public final DrawerLayout drawerLayout;
    /**
     * This is a binding, not a view: the included popup layout keeps its own binding, which the
     * subclass invalidates and runs alongside this one.
     */
    public final PopupAboutMenuBinding popupAboutMenu;
    public final NavigationView navigationView;
    public final LinearLayout emptyStateLayout;
    public final FrameLayout packListContainer;
    public final RecyclerView stickerPackRecyclerView;
    public final AppCompatTextView tvIpv4;
    public final AppCompatTextView tvIpv4NoPack;

    /**
     * Read in the subclass's bind to set the visibility of emptyStateLayout and packListContainer.
     */
    protected StickerPackListState viewState;
    /**
     * Put on stickerPackRecyclerView by the subclass's bind; a null one is set as is.
     */
    protected StickerPackAdapter adapter;

    protected MainActivityBinding(DataBindingComponent bindingComponent, View root, TextView createNewPack,
            TextView createPackSticker, AppCompatImageView ctaImage, AppCompatImageView hamburgerImage,
            DrawerLayout drawerLayout, PopupAboutMenuBinding popupAboutMenu, NavigationView navigationView,
            LinearLayout emptyStateLayout, FrameLayout packListContainer, RecyclerView stickerPackRecyclerView,
            AppCompatTextView tvIpv4, AppCompatTextView tvIpv4NoPack) {
        super(bindingComponent, root);
        this.createNewPack = createNewPack;
        this.createPackSticker = createPackSticker;
        this.ctaImage = ctaImage;
        this.hamburgerImage = hamburgerImage;
        this.drawerLayout = drawerLayout;
        this.popupAboutMenu = popupAboutMenu;
        this.navigationView = navigationView;
        this.emptyStateLayout = emptyStateLayout;
        this.packListContainer = packListContainer;
        this.stickerPackRecyclerView = stickerPackRecyclerView;
        this.tvIpv4 = tvIpv4;
        this.tvIpv4NoPack = tvIpv4NoPack;
    }

    /**
     * Views change on the next bind, not inside the call.
     */
    public abstract void setViewState(StickerPackListState viewState);

    public abstract void setAdapter(StickerPackAdapter adapter);
}
