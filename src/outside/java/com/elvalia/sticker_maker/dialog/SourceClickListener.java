/*
 * Click handler for the camera and gallery rows of SelectImageSourceDialog. Action 0 calls
 * onCameraSelected and action 1 calls onGallerySelected, each only when the dialog's listener is
 * set; the dialog is dismissed in both cases.
 */
package com.elvalia.sticker_maker.dialog;

import android.view.View;

import app.sticker.common.dialog.SourceSelectionListener;

public final class SourceClickListener implements android.view.View.OnClickListener {
    // 0 = camera, 1 = gallery
    public final int action;
    /**
     * Declared as Object but cast to SelectImageSourceDialog on every click, so it must be that
     * dialog.
     */
    public final Object target;

    public SourceClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action != 0) {
            if (action != 1) {
                throw null;
            }
            SourceSelectionListener sourceSelectionListener = ((SelectImageSourceDialog) this.target).listener;
            if (sourceSelectionListener != null) {
                sourceSelectionListener.onGallerySelected();
            }
            ((SelectImageSourceDialog) this.target).dismiss();
        } else {
            SourceSelectionListener sourceSelectionListener = ((SelectImageSourceDialog) this.target).listener;
            if (sourceSelectionListener != null) {
                sourceSelectionListener.onCameraSelected();
            }
            ((SelectImageSourceDialog) this.target).dismiss();
        }
    }
}
