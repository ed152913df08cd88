/*
 * Bottom sheet offering image sources, where each option reports a TakePhotoType through
 * onTypeSelected and then dismisses itself. The owner must set the callback before the user taps.
 * If it is null, a tap only dismisses the sheet.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.telriro.ads.h_2
import databinding.FragmentSelectImageSourceBinding

class ImageSourceBottomSheet : BottomSheetDialogFragment(), h_2 {

    var onTypeSelected: ((TakePhotoType) -> Unit)? = null

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLight
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and no parent, so the root's layout
        // parameters are not resolved against a container.
        val binding = androidx.databinding.DataBindingUtil.inflate<FragmentSelectImageSourceBinding>(
            layoutInflater, R.layout.fragment_select_image_source, null, false, null
        )

        binding.primarySource.setOnClickListener {
            // The callback runs before dismiss, while the fragment is still attached.
            onTypeSelected?.invoke(TakePhotoType.CAMERA)
            dismiss()
        }

        binding.secondarySource.setOnClickListener {
            onTypeSelected?.invoke(TakePhotoType.GALLERY)
            dismiss()
        }

        // This option is not offered from Android 10 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.legacySource.visibility = View.GONE
        }

        // The listener is set on every version, but on Android 10 and later the option is hidden
        // and cannot be tapped.
        binding.legacySource.setOnClickListener {
            onTypeSelected?.invoke(TakePhotoType.STICKER_LIBRARY)
            dismiss()
        }

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }
}
