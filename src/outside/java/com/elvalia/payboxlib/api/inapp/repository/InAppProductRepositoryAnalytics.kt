/*
 * Reports the outcome of a purchase verification to EventBox as either a success event or a
 * failure event. Each event carries the current user id, the elapsed time and a label for the
 * caller type.
 */
package com.elvalia.payboxlib.api.inapp.repository

import kotlinx.coroutines.flow.first
import net.elvalia.analyticslib.eventbox.EventBox

internal object InAppProductRepositoryAnalytics {

    suspend fun sendVerifySuccessEvent(elapsedTime: Int, verifyCallerType: InAppProductRepositoryVerifyCallerType) {
        EventBox.trackEvent(
            "purchaseVerifySuccess",
            "user_id" to EventBox.getUserIdFlow().first(),
            "elapsed_time" to elapsedTime,
            "type" to when (verifyCallerType) {
                InAppProductRepositoryVerifyCallerType.SYNC -> "in_app_sync"
                InAppProductRepositoryVerifyCallerType.PURCHASE -> "in_app_purchase"
            }
        )
    }

    suspend fun sendVerifyFailedEvent(elapsedTime: Int, verifyCallerType: InAppProductRepositoryVerifyCallerType) {
        EventBox.trackEvent(
            "purchaseVerifyFailed",
            "user_id" to EventBox.getUserIdFlow().first(),
            "elapsed_time" to elapsedTime,
            "type" to when (verifyCallerType) {
                InAppProductRepositoryVerifyCallerType.SYNC -> "in_app_sync"
                InAppProductRepositoryVerifyCallerType.PURCHASE -> "in_app_purchase"
            }
        )
    }
}
