/*
 * A ViewModel with a no-argument constructor, which the NewInstanceFactory used in MainActivity
 * needs to create it.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import androidx.lifecycle.ViewModel
import com.elvalia.adlib.AdNativeDialog

/**
 * The main screen's native-ad model: the dialog loads and shows its ad by itself, so nothing is
 * read back from here.
 */
class NativeAdViewModel : ViewModel() {
    fun setAdNativeDialog(adNativeDialog: AdNativeDialog) {
    }
}
