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
    public SelectImageSourceListener listener;

    public SelectImageSourceDialog() {
        this.listener = null;
    }

    public SelectImageSourceDialog(SelectImageSourceListener selectImageSourceListener) {
        this.listener = selectImageSourceListener;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The dialog may have a null listener, for example when built with the no-argument
        // constructor. The click handlers then only dismiss it.
        View inflate = layoutInflater.inflate(R.layout.dialog_select_image_source, viewGroup, false);
        inflate.findViewById(R.id.open_camera).setOnClickListener(new SourceClickListener(0, this));
        inflate.findViewById(R.id.open_gallery).setOnClickListener(new SourceClickListener(1, this));
        // On API 29 and above the sticker library row is hidden (8 is View.GONE).
        if (Build.VERSION.SDK_INT >= 29) {
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.open_sticker_lib);
            linearLayout.setVisibility(8);
        }
        LinearLayout openStickerLibLl = (LinearLayout) inflate.findViewById(R.id.open_sticker_lib);
        // 0 is PackageManager.PERMISSION_GRANTED. Without storage read access the row is hidden,
        // not left clickable. With access the click handler is attached even when the row was
        // hidden above.
        if (ContextCompat.checkSelfPermission(inflate.getContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            openStickerLibLl.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    SelectImageSourceListener bVar = SelectImageSourceDialog.this.listener;
                    if (bVar != null) {
                        bVar.onStickerLibrarySelected();
                    }
                    SelectImageSourceDialog.this.dismiss();
                }
            });
        } else {
            openStickerLibLl.setVisibility(8);
        }
        return inflate;
    }
}
