/*
 * Runs product queries, purchase launches and purchase lookups against one billing client, and
 * each public call first suspends in waitForConnection. The constructor builds the parts in order
 * and shares billingClient among them. billingLauncher is passed into the client and also launches
 * purchase flows. A purchase resolves replacement data from its params, launches the flow, and
 * records analytics only for replacements.
 */
package com.elvalia.payboxlib.client

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.b_2
import com.elvalia.payboxlib.client.analytics.BillingClientAnalytics
import com.elvalia.payboxlib.client.connection.ClientConnector
import com.elvalia.payboxlib.client.connection.ConnectionState
import com.elvalia.payboxlib.client.product.BillingClientHolder
import com.elvalia.payboxlib.client.product.ClientProductFetcher
import com.elvalia.payboxlib.client.product.LegacyProductFetcher
import com.elvalia.payboxlib.client.product.ProductInfo
import com.elvalia.payboxlib.client.product.ProductResult
import com.elvalia.payboxlib.client.product.ProductType
import com.elvalia.payboxlib.client.purchase.fetcher.ClientPurchaseFetcher
import com.elvalia.payboxlib.client.purchase.fetcher.PurchaseFetchResult
import com.elvalia.payboxlib.client.purchase.launcher.BillingFlowLauncher
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseLaunchResult
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseParams
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementDataProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.internal.d_2
import kotlinx.coroutines.withTimeout
import callback.ErrorCallback
import logging.Logger

internal class BillingClientController(
    appContext: Context,
    scope: d_2,
    errorCallback: ErrorCallback,
    logger: Logger,
) {
    val billingLauncher = BillingFlowLauncher(logger)
    /**
     * The same launcher instance goes into the client here and is used again in purchase, so both
     * refer to one object.
     */
    val billingClient = b_2(appContext, billingLauncher)

    val connector = ClientConnector(
        billingClient = billingClient,
        scope = scope,
        errorCallback = errorCallback,
        logger = logger,
    )

    private val legacyFetcher = LegacyProductFetcher(billingClient, logger)
    private val billingHolder = BillingClientHolder(billingClient, logger)
    val productFetcher = ClientProductFetcher(legacyFetcher, billingHolder, billingClient, logger)
    val purchaseFetcher = ClientPurchaseFetcher(billingClient)
    /**
     * The replacement provider is built over purchaseFetcher, so it shares the same client as the
     * purchase lookups.
     */
    val replacementDataProvider = SubscriptionReplacementDataProvider(purchaseFetcher, logger)

    suspend fun getProducts(productList: List<ProductInfo>): ProductResult {
        waitForConnection()
        return productFetcher.getProducts(productList)
    }

    suspend fun purchase(activity: Activity, params: PurchaseParams): PurchaseLaunchResult {
        waitForConnection()
        // This runs after the connection wait, because the provider is built over purchaseFetcher,
        // which uses the same client.
        val replacementData = replacementDataProvider.getReplacementData(params)
        val result = billingLauncher.launchBillingFlow(
            billingClient,
            activity,
            params,
            replacementData,
        )
        // Only the Replace case is tracked; any other replacement data returns the result without
        // analytics.
        if (replacementData is SubscriptionReplacementData.Replace) {
            BillingClientAnalytics.track(result)
        }
        return result
    }

    suspend fun purchases(type: ProductType): PurchaseFetchResult {
        waitForConnection()
        return purchaseFetcher.fetchPurchases(type)
    }

    // Reconnects first when the last disconnect allows a retry, then waits (up to 5 s) for a connected state.
    internal suspend fun waitForConnection() {
        // This takes a snapshot of the current state before the timeout starts, and the reconnect
        // decision rests only on it.
        val currentState = connector.connectionState
            .first()
        // The 5000 ms limit covers both the reconnect and the wait; on expiry, withTimeout throws
        // a cancellation exception to the caller. If the snapshot is Disconnected with shouldRetry
        // false, no reconnect starts, and the call still waits for Connected.
        withTimeout(5000L) {
            if (currentState is ConnectionState.Disconnected) {
                if (currentState.shouldRetry)
                    connector.reconnect()
            }
            connector.connectionState
                .first { it is ConnectionState.Connected }
        }
    }
}
