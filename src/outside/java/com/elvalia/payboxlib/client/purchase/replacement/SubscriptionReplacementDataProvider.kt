/*
 * Decides whether a new purchase replaces an existing subscription, and with which purchase token.
 * Only subscription products go on to fetch current subscription purchases through
 * ClientPurchaseFetcher. A successful fetch yields Replace with the token of the purchase ranking
 * highest by b(). An empty list or a failed fetch yields DoNotReplace with a reason, and a failure
 * is also logged.
 */
package com.elvalia.payboxlib.client.purchase.replacement

import com.elvalia.payboxlib.client.product.ProductType
import com.elvalia.payboxlib.client.purchase.fetcher.ClientPurchaseFetcher
import com.elvalia.payboxlib.client.purchase.fetcher.PurchaseFetchResult
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseParams
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData.DoNotReplace
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData.DoNotReplace.Reason.BILLING_CLIENT_ERROR
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData.DoNotReplace.Reason.NO_SUBSCRIPTION_FOUND
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData.DoNotReplace.Reason.UNSUPPORTED_PURCHASE_TYPE
import com.elvalia.payboxlib.client.purchase.replacement.SubscriptionReplacementData.Replace
import logging.LogMessage
import logging.Logger

internal class SubscriptionReplacementDataProvider(
    private val purchaseFetcher: ClientPurchaseFetcher,
    private val errorReporter: Logger
) {

    suspend fun getReplacementData(params: PurchaseParams): SubscriptionReplacementData {
        val productType = params.product.productType

        // we just replace subscription purchases with subscription products
        if (productType != ProductType.SUBSCRIPTION) {
            return DoNotReplace(UNSUPPORTED_PURCHASE_TYPE)
        }
        return when (val result = purchaseFetcher.fetchPurchases(ProductType.SUBSCRIPTION)) {

            is PurchaseFetchResult.Success -> {
                // maxByOrNull returns null for an empty list, which leads to
                // NO_SUBSCRIPTION_FOUND; among purchases with equal b() values, the first is kept.
                val bestPurchase = result.purchases.maxByOrNull { it.b() }
                bestPurchase?.let {
                    Replace(
                        purchaseToken = it.purchaseToken
                    )
                } ?: DoNotReplace(NO_SUBSCRIPTION_FOUND)
            }

            is PurchaseFetchResult.Failure -> {
                val message = "Can not fetch purchases to create replacement data"
                val throwable = Throwable(message)
                val errorMessage = LogMessage.Error(msg = message, throwable = throwable)
                errorReporter.log(errorMessage)
                // A fetch failure still returns normally, so the caller gets DoNotReplace rather
                // than an exception.
                DoNotReplace(BILLING_CLIENT_ERROR)
            }
        }
    }
}
