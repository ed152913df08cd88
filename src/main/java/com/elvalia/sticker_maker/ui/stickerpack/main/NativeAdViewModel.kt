package com.elvalia.sticker_maker.ui.stickerpack.main

import androidx.lifecycle.ViewModel
import com.elvalia.adlib.AdNativeDialog

/**
 * Keeps the main screen's native ad across configuration changes.
 */
class NativeAdViewModel : ViewModel() {
    private var nativeAdDialog: AdNativeDialog? = null

    fun setAdNativeDialog(adNativeDialog: AdNativeDialog) {
        nativeAdDialog = adNativeDialog
    }
}
