/*
 * Works like OpenConfigurationAction, but it looks up Configuration.z before calling
 * PremiumHelperUtils.q with the activity.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PremiumHelperUtils

class OpenSecondaryConfigurationAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        PremiumHelperUtils.q(activity, PremiumHelper.a_2.a().i.f(Configuration.z))
    }
}
