/*
 * Bottom sheet that lets the user pick camera, gallery or document as an image source. Each
 * option's click passes the matching TakePhotoType to onTakePhotoTypeSelected, so the host must
 * assign that property before the sheet can be tapped.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.action.TakePhotoType
import databinding.FragmentSelectImageSourceBinding

class ImageSourceBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        const val REQUEST_CODE = 0
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogThemeLight

    /**
     * This is lateinit, so a click before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var onTakePhotoTypeSelected: ((TakePhotoType) -> Unit)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialogBinding = FragmentSelectImageSourceBinding.inflate(layoutInflater).apply {
            cameraOption.setOnClickListener { onTakePhotoTypeSelected.invoke(TakePhotoType.Camera) }
            galleryOption.setOnClickListener { onTakePhotoTypeSelected.invoke(TakePhotoType.Gallery) }
            // On API 29 (Q) and above the document option is hidden, although its click listener
            // is still attached below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                documentOption.isVisible = false
            }
            documentOption.setOnClickListener { onTakePhotoTypeSelected.invoke(TakePhotoType.Document) }
            // This binds data-bound expressions in the layout to the fragment's view lifecycle,
            // not the fragment's own lifecycle.
            lifecycleOwner = viewLifecycleOwner
        }
        return dialogBinding.root
    }

}
