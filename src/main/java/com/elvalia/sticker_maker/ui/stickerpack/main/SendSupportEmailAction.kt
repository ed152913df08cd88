package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.util.ContactSupport
import resources.StringResources

class SendSupportEmailAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Passes the regular and VIP support addresses, both read from string resources.
        ContactSupport.d(activity, activity.getString(StringResources.ph_support_email), activity.getString(StringResources.ph_support_email_vip))
    }
}
