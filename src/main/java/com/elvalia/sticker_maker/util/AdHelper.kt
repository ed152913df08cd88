package com.elvalia.sticker_maker.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.internal.ads.j0_2
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Shows an ad over this activity, unless the user is a reviewer.
 */
fun AppCompatActivity.showAd() {
    lifecycleScope.launch {
        val isUserReviewer = UserManager.isUserReviewer(applicationContext)
        if (isActive && !isUserReviewer) {
            val adManager = j0_2.j
                ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")
            adManager.show(this@showAd, null)
        }
    }
}
