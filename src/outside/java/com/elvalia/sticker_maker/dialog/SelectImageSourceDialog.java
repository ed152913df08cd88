/*
 * Bottom sheet that lets the user pick an image source (camera, gallery or sticker library),
 * reports the choice to a SourceSelectionListener and then dismisses itself. The camera and
 * gallery rows share SourceClickListener, which reads this dialog's listener field on each click.
 * The library row has its own handler and is hidden unless external-storage read permission is
 * granted. With no listener set, a tap only dismisses the sheet.
 */
package com.elvalia.sticker_maker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.elvalia.sticker_maker.R;

import app.sticker.common.dialog.SourceSelectionListener;

public final class SelectImageSourceDialog extends BottomSheetDialogFragment {
    /**
     * Read at click time, not when the view is created, so a listener assigned after onCreateView
     * still gets the choice.
     */
    public SourceSelectionListener listener;

    /**
     * The framework recreates fragments through the no-argument constructor, and in that case the
     * listener starts out null.
     */
    public SelectImageSourceDialog() {
        this.listener = null;
    }

    public SelectImageSourceDialog(SourceSelectionListener sourceSelectionListener) {
        this.listener = sourceSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera row is wired with code 0 and the gallery row with code 1; SourceClickListener
        // branches on these codes.
        View view = inflater.inflate(R.layout.dialog_select_image_source, container, false);
        ((LinearLayout) view.findViewById(R.id.open_camera)).setOnClickListener(new SourceClickListener(0, this));
        ((LinearLayout) view.findViewById(R.id.open_gallery)).setOnClickListener(new SourceClickListener(1, this));
        LinearLayout openStickerLib = (LinearLayout) view.findViewById(R.id.open_sticker_lib);

        // The sticker library reads from external storage, so it is only offered when that permission is granted
        if (ContextCompat.checkSelfPermission(view.getContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            openStickerLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The listener is checked for null on each click, and the sheet is dismissed
                    // either way.
                    SourceSelectionListener sourceSelectionListener = SelectImageSourceDialog.this.listener;
                    if (sourceSelectionListener != null) {
                        sourceSelectionListener.onStickerLibSelected();
                    }
                    SelectImageSourceDialog.this.dismiss();
                }
            });
        } else {
            // GONE also frees the row's space, so the sheet shows only the camera and gallery
            // options.
            openStickerLib.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
