/*
 * Reports subscription verification outcomes to EventBox as purchaseVerifySuccess or
 * purchaseVerifyFailed, each tagged with the user id, elapsed time and caller type.
 */
package com.elvalia.payboxlib.api.subs.repository

import kotlinx.coroutines.flow.first
import net.elvalia.analyticslib.eventbox.EventBox

object SubscriptionRepositoryAnalytics {

    suspend fun sendVerifyFailedEvent(
        elapsedTime: Int,
        callerType: SubscriptionRepositoryVerifyCallerType
    ) {
        // Suspends until the user id flow emits its first value; if the flow ends without
        // emitting, first() throws and no event is sent.
        EventBox.trackEvent(
            "purchaseVerifyFailed",
            "user_id" to EventBox.getUserIdFlow().first(),
            "elapsed_time" to elapsedTime,
            "type" to when (callerType) {
                // The exhaustive when means a new caller type must get a label here before this
                // compiles.
                SubscriptionRepositoryVerifyCallerType.SUBSCRIPTION_SYNC -> "subscription_sync"
                SubscriptionRepositoryVerifyCallerType.SUBSCRIPTION_PURCHASE -> "subscription_purchase"
            }
        )
    }

    suspend fun sendVerifySuccessEvent(
        elapsedTime: Int,
        callerType: SubscriptionRepositoryVerifyCallerType
    ) {
        EventBox.trackEvent(
            "purchaseVerifySuccess",
            "user_id" to EventBox.getUserIdFlow().first(),
            "elapsed_time" to elapsedTime,
            "type" to when (callerType) {
                SubscriptionRepositoryVerifyCallerType.SUBSCRIPTION_SYNC -> "subscription_sync"
                SubscriptionRepositoryVerifyCallerType.SUBSCRIPTION_PURCHASE -> "subscription_purchase"
            }
        )
    }
}
