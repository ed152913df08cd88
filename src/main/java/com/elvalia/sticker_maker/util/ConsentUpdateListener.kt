/*
 * Success listener for a consent information update: it runs the platform's load-and-show form
 * step for the stored activity, then passes canRequestAds to callback.
 */
package com.elvalia.sticker_maker.util

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.isActive
import kotlin.coroutines.CoroutineContext

/**
 * After the consent info update: shows the consent form when one is required, then tells whether
 * ads may be requested. Nothing happens once the caller's coroutine is gone.
 */
class ConsentUpdateListener(
    private val coroutineContext: CoroutineContext,
    private val activity: Activity,
    private val callback: (Boolean) -> Unit
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        // A context with no Job counts as active here.
        if (!coroutineContext.isActive) return
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
            // Read after the form step ends, so a choice made in the form counts.
            callback(UserMessagingPlatform.getConsentInformation(activity).canRequestAds())
        }
    }
}
