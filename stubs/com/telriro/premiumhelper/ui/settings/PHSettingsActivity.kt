// Stand-in for the PremiumHelper SDK's settings screen: a plain screen showing the support addresses it received.
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.sticker_maker.R

class PHSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_settings)
        findViewById<TextView>(R.id.ph_settings_support_email).text = intent.getStringExtra(a_2.EXTRA_SUPPORT_EMAIL)
        findViewById<TextView>(R.id.ph_settings_support_email_vip).text = intent.getStringExtra(a_2.EXTRA_SUPPORT_EMAIL_VIP)
    }
}
