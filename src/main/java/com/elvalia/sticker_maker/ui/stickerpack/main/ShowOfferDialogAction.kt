/*
 * Passes the activity's support fragment manager, -1 and two nulls to PremiumHelper's o.f when
 * invoked.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.PremiumHelper

class ShowOfferDialogAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        PremiumHelper.a_2.a().o.f(activity.supportFragmentManager, -1, null, null)
    }
}
