/*
 * Starts PHSettingsActivity from the MainActivity, with extras produced by an a_2 object built
 * from the regular and VIP support email strings.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import android.content.Intent
import com.telriro.premiumhelper.b_2
import com.telriro.premiumhelper.ui.settings.PHSettingsActivity
import com.telriro.premiumhelper.ui.settings.a_2
import com.elvalia.sticker_maker.R

class OpenSettingsAction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        // Only the two support addresses and one true flag are supplied, and every other
        // constructor argument is null.
        val settings = a_2(
            activity.getString(R.string.ph_support_email),
            activity.getString(R.string.ph_support_email_vip),
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null,
            true,
            null
        )
        b_2.a()
        val intent = Intent(activity, PHSettingsActivity::class.java)
        // The extras must be attached before startActivity so that the settings screen receives
        // them.
        intent.putExtras(settings.a())
        activity.startActivity(intent)
    }
}
