/*
 * Abstract binding whose only content is three final button views, passed once by the subclass
 * constructor; MainActivityBinding holds one as popupAboutMenu for its included popup.
 */
package sticker.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout popup_about_menu (share, contact, rate); it has no variables.
 * PopupAboutMenuBindingImpl binds it.
 */
public abstract class PopupAboutMenuBinding extends ViewDataBinding {
    /**
     * This is slot 1 in PopupAboutMenuBindingImpl's mapping, found by the share button's id.
     */
    public final TextView shareAppButton;
    public final TextView contactUsButton;
    public final TextView rateUsButton;

    protected PopupAboutMenuBinding(DataBindingComponent bindingComponent, View root, TextView shareAppButton,
            TextView contactUsButton, TextView rateUsButton) {
        super(bindingComponent, root);
        this.shareAppButton = shareAppButton;
        this.contactUsButton = contactUsButton;
        this.rateUsButton = rateUsButton;
    }
}
