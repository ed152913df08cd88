/*
 * Handles a Toto config result of any type: it stamps the startup end time when startup data is
 * tracked, then stores the current time as the time-capping last timestamp and under an analytics
 * key.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigTimestampCallback(private val helper: PremiumHelper) : (Any) -> Unit {
    override operator fun invoke(it: Any) {
        StartupPerformanceTracker.instance().startupData?.apply {
            totoConfigEndTimestamp = System.currentTimeMillis()
        }
        helper.timeCapping.lastTimestamp = System.currentTimeMillis()
        helper.analytics.putLong(System.currentTimeMillis(), "toto_get_config_timestamp")
    }

}
