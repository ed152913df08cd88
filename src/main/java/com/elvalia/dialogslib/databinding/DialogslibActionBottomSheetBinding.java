/*
 * Hand-written data binding for the action sheet. The constructor looks up each view once by id
 * and registers itself on the root; with no variables, the rebinding methods have nothing to do.
 */
package com.elvalia.dialogslib.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.sticker_maker.R;


/**
 * Binding of layout dialogslib_action_bottom_sheet (the action sheet); it has no variables.
 */
public class DialogslibActionBottomSheetBinding extends ViewDataBinding {
    public final TextView textViewTitle;
    public final TextView tvSubTitle;
    public final TextView buttonActionPrimary;
    public final TextView buttonActionSecondary;
    public final FrameLayout nativeAdContainer;
    public final View dummyView;

    public DialogslibActionBottomSheetBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        textViewTitle = root.findViewById(R.id.text_view_title);
        tvSubTitle = root.findViewById(R.id.tv_sub_title);
        buttonActionPrimary = root.findViewById(R.id.button_action_primary);
        buttonActionSecondary = root.findViewById(R.id.button_action_secondary);
        // Ad views go into nativeAdContainer, and dummyView is the view DialogShowListener watches
        // for layout changes.
        nativeAdContainer = root.findViewById(R.id.native_ad_container);
        dummyView = root.findViewById(R.id.dummy_view);
        // Clearing the plain tag and storing this under R.id.dataBinding lets
        // DataBindingUtil.getBinding(root) return this object.
        root.setTag(null);
        root.setTag(R.id.dataBinding, this);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Never pending, so executePendingBindings has nothing to run.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
