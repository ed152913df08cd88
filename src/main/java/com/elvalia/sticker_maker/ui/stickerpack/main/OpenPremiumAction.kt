/*
 * No-argument callback that hands its MainActivity to b_2.a_2.a.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.b_2

class OpenPremiumAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        b_2.a_2.a(activity)
    }
}
