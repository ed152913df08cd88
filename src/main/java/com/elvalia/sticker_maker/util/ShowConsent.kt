/*
 * Suspends until the consent-information update finishes, then returns whether ads may be
 * requested as a ConsentResult. It builds the request parameters and passes the UMP SDK one shared
 * callback, wrapped as both the success listener and the failure callback.
 */
package com.elvalia.sticker_maker.util

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.elvalia.filebox.core.ConsentFailureCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun CoroutineScope.showConsent(activity: Activity): ConsentResult {
    return suspendCancellableCoroutine { continuation ->
        val coroutineScope = this.coroutineContext

        // The success listener and the failure callback both end up here. The isActive check skips
        // resuming once the caller's coroutine has been cancelled.
        val callback: (Boolean) -> Unit = {
            if (continuation.context.isActive) {
                val result = ConsentResult(canRequestAds = it)
                continuation.resume(result)
            }
        }

        // The request tags the user as not under the age of consent.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        UserMessagingPlatform
            .getConsentInformation(activity)
            .requestConsentInfoUpdate(
                activity,
                params,
                ConsentUpdateListener(coroutineScope, activity, callback),
                ConsentFailureCallback(callback)
            )
    }
}
