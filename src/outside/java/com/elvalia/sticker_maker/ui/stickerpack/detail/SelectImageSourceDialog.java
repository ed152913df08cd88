/*
 * Shows a bottom sheet with camera, gallery and sticker library rows. A tap forwards the choice to
 * the listener and then dismisses the sheet. Camera and gallery share SourceClickListener keyed by
 * 0 and 1, while the library row gets its own inline handler. The listener may be null, in which
 * case a tap only closes the sheet.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.elvalia.sticker_maker.R;

import app.modules.stickers.ui.detail.SelectImageSourceListener;

public final class SelectImageSourceDialog extends BottomSheetDialogFragment {
    /**
     * Null after the no-argument constructor; every click handler checks it before calling.
     */
    public SelectImageSourceListener listener;

    /**
     * Android recreates fragments through this constructor, so a restored dialog has no listener.
     */
    public SelectImageSourceDialog() {
        this.listener = null;
    }

    public SelectImageSourceDialog(SelectImageSourceListener selectImageSourceListener) {
        this.listener = selectImageSourceListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_select_image_source, viewGroup, false);
        // Type 0 selects the camera branch of SourceClickListener and 1 the gallery branch.
        view.findViewById(R.id.open_camera).setOnClickListener(new SourceClickListener(0, this));
        view.findViewById(R.id.open_gallery).setOnClickListener(new SourceClickListener(1, this));
        // On API 29 and above the sticker library row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.open_sticker_lib);
            linearLayout.setVisibility(View.GONE);
        }
        // On API 29 and above the row is already gone; a granted permission only attaches the
        // handler and does not show the row again.
        LinearLayout openStickerLibLl = (LinearLayout) view.findViewById(R.id.open_sticker_lib);
        // Zero equals PackageManager.PERMISSION_GRANTED, so the row is wired only when storage
        // read access is granted.
        if (ContextCompat.checkSelfPermission(view.getContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            openStickerLibLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SelectImageSourceListener listener = SelectImageSourceDialog.this.listener;
                    if (listener != null) {
                        listener.onStickerLibrarySelected();
                    }
                    // Runs whether or not a listener is set, so the sheet closes after any choice.
                    SelectImageSourceDialog.this.dismiss();
                }
            });
        } else {
            openStickerLibLl.setVisibility(View.GONE);
        }
        return view;
    }
}
