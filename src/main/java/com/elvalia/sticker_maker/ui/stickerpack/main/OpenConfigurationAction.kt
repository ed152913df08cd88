/*
 * No-argument callback that passes its MainActivity and the PremiumHelper lookup of
 * Configuration.y to PremiumHelperUtils.q.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PremiumHelperUtils

class OpenConfigurationAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        PremiumHelperUtils.q(activity, PremiumHelper.a_2.a().i.f(Configuration.y))
    }
}
