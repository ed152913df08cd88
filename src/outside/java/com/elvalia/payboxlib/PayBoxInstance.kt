/*
 * Forwards reconnect, sync, purchase and product-data requests to one shared PayBoxImpl, and
 * throws NullPointerException whenever impl is null.
 */
package com.elvalia.payboxlib

import android.app.Activity
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseParams
import kotlinx.coroutines.flow.MutableStateFlow

internal object PayBoxInstance {
    var impl: PayBoxImpl? = null
    val readyState = MutableStateFlow(false)

    suspend fun reconnect() {
        impl?.reconnect() ?: throw NullPointerException()
    }

    /**
     * Exposes the dataStore data flow, reached through impl's subscription repository and its
     * local data source.
     */
    fun getInAppProductDataFlow() = impl
        ?.run { subscriptionRepository.localDataSource.run { context.dataStore.data } }
        ?: throw NullPointerException()

    suspend fun sync(type: SyncType): SyncResult =
        impl?.sync(type) ?: throw NullPointerException()

    suspend fun purchase(
        activity: Activity,
        params: PurchaseParams
    ) = impl
        ?.purchase(activity, params)
        ?: throw NullPointerException()
}
