/*
 * No-argument callback that calls ContactSupport.d with the activity and the regular and VIP
 * support email strings from resources.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.telriro.premiumhelper.util.ContactSupport
import com.elvalia.sticker_maker.R

class SendSupportEmailAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        ContactSupport.d(activity, activity.getString(R.string.ph_support_email), activity.getString(R.string.ph_support_email_vip))
    }
}
