/*
 * Watches the remote config sync status and, each time it reports PROCESSING, copies inter_period
 * into default shared preferences under inter_inter, then parses ad_config_v6 into an AdConfig and
 * passes it to onComplete if it is non-null. The call suspends for as long as the status flow
 * emits, and collectLatest cancels an unfinished handler when a newer status arrives.
 */
package com.elvalia.adlib

import android.content.Context
import android.preference.PreferenceManager
import com.google.android.gms.internal.ads.u0_2
import com.elvalia.adlib.model.AdConfig
import com.elvalia.remoteconfiglib.SyncStatus
import kotlinx.coroutines.flow.collectLatest

internal suspend fun RemoteConfigHelper.observeSyncStatus(
    context: Context,
    onComplete: (AdConfig) -> Unit
) {
    // Throws before any collection starts when u0_2.l is null, so the calling coroutine fails at
    // once.
    val remoteConfig = u0_2.l
        ?: throw IllegalStateException("Did you forgot to add RemoteConfig.initialize() in your Application onCreate().")
    remoteConfig.getSyncStatus().collectLatest {
        when (it) {
            SyncStatus.PROCESSING -> {
                val periodConfig = u0_2.l
                    ?: throw IllegalStateException("Did you forgot to add RemoteConfig.initialize() in your Application onCreate().")
                val interstitialPeriod = periodConfig.getLong("inter_period")

                // Store the interstitial period in the default preferences.
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putLong("inter_inter", interstitialPeriod)
                // apply updates the in-memory preferences immediately and writes to disk in the
                // background.
                editor.apply()

                val modelConfig = u0_2.l
                    ?: throw IllegalStateException("Did you forgot to add RemoteConfig.initialize() in your Application onCreate().")
                val config = modelConfig.getModel(AdConfig::class.java, "ad_config_v6")

                // A null model is skipped silently, so onComplete may never be called.
                if (config != null) {
                    onComplete(config)
                }
            }
            else -> {
            }
        }
    }
}
