package sticker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;

/**
 * Binding of layout popup_about_menu (share, contact, rate); it has no variables.
 * PopupAboutMenuBindingImpl binds it.
 */
public abstract class PopupAboutMenuBinding extends ViewDataBinding {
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

    public static PopupAboutMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.popup_about_menu, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static PopupAboutMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupAboutMenuBinding bind(View view) {
        return (PopupAboutMenuBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.popup_about_menu);
    }
}
