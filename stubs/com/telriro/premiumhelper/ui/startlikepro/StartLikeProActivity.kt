// Stand-in for the PremiumHelper SDK's premium offering screen: a plain screen, nothing can be bought.
package com.telriro.premiumhelper.ui.startlikepro

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.sticker_maker.R
import com.telriro.premiumhelper.PremiumHelper

class StartLikeProActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val premiumHelper = PremiumHelper.a_2.a()
        // The layout the app configured for this screen.
        setContentView(premiumHelper.configuration.startLikeProLayouts[0])
        findViewById<View>(R.id.start_like_pro_close)?.setOnClickListener { k(this, premiumHelper) }
    }

    companion object {
        /** Close: leaves the offer without a purchase. */
        @JvmStatic
        fun k(activity: StartLikeProActivity, @Suppress("UNUSED_PARAMETER") premiumHelper: PremiumHelper) {
            activity.finish()
        }
    }
}
