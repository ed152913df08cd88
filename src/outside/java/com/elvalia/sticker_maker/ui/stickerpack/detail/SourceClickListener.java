/*
 * Handles camera and gallery taps for SelectImageSourceDialog. It picks the listener callback by
 * type, then dismisses the dialog.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail;

import android.view.View;

import app.modules.stickers.ui.detail.SelectImageSourceListener;

public final class SourceClickListener implements View.OnClickListener {
    // 0 opens the camera, 1 opens the gallery
    public final int type;
    /**
     * Kept as Object and cast to SelectImageSourceDialog on each click, so any other type fails
     * with ClassCastException only when tapped.
     */
    public final Object dialog;

    public SourceClickListener(int type, Object dialog) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                // The listener is read at click time, so one assigned after the handler was built
                // is still called.
                SelectImageSourceListener listener = ((SelectImageSourceDialog) this.dialog).listener;
                if (listener != null) {
                    listener.onCameraSelected();
                }
                ((SelectImageSourceDialog) this.dialog).dismiss();
                return;
            case 1:
                SelectImageSourceListener listener2 = ((SelectImageSourceDialog) this.dialog).listener;
                if (listener2 != null) {
                    listener2.onGallerySelected();
                }
                ((SelectImageSourceDialog) this.dialog).dismiss();
                return;
            default:
                // Throwing null raises a NullPointerException, so a type other than 0 or 1 crashes
                // on click.
                throw null;
        }
    }
}
