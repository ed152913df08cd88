/*
 * Fetches the purchases of one product type from the billing client and turns the reply into a
 * PurchaseFetchResult. fetchPurchases maps the ProductType to "inapp" or "subs" and wraps a
 * CompletableDeferred in a c_2 listener. It then either hands g a query built from that listener
 * or, when no query can start, passes a result to the listener directly. In every case it then
 * suspends on the deferred.
 */
package com.elvalia.payboxlib.client.purchase.fetcher

import android.text.TextUtils
import com.android.billingclient.api.b_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.j0_2
import com.android.billingclient.api.k_2
import com.android.billingclient.api.s_2
import com.android.billingclient.api.w_2
import com.google.android.gms.internal.measurement.y0_2
import com.google.android.gms.internal.play_billing.d_2
import com.google.android.gms.internal.play_billing.zzaf
import com.elvalia.payboxlib.client.product.ProductType
import kotlinx.coroutines.CompletableDeferred

internal class ClientPurchaseFetcher(
    private val billingClient: b_2
) {

    suspend fun fetchPurchases(productType: ProductType): PurchaseFetchResult {
        // The when covers both ProductType values, so skuType is always one of these two strings.
        val skuType = when (productType) {
            ProductType.INAPP -> "inapp"
            ProductType.SUBSCRIPTION -> "subs"
        }
        val deferredClientProducts = CompletableDeferred<k_2>()
        val productsResponseListener =
            c_2(
                deferredClientProducts
            )
        // Every path that cannot start the query reports its result straight to the listener
        if (!billingClient.a()) {
            val billingResult = w_2.j
            billingClient.f.a(y0_2.o(2, 9, billingResult))
            productsResponseListener.a(billingResult, zzaf.n())
        } else if (TextUtils.isEmpty(skuType)) {
            d_2.f("BillingClient", "Please provide a valid product type.")
            val billingResult = w_2.f
            billingClient.f.a(y0_2.o(50, 9, billingResult))
            productsResponseListener.a(billingResult, zzaf.n())
        } else if (billingClient.g(
                s_2(billingClient, skuType, productsResponseListener),
                30000L,
                j0_2(0, billingClient, productsResponseListener),
                billingClient.c()
            ) == null
        ) {
            val billingResult = billingClient.e()
            billingClient.f.a(y0_2.o(25, 9, billingResult))
            productsResponseListener.a(billingResult, zzaf.n())
        }
        // Suspends until the deferred passed to c_2 is completed.
        val result = deferredClientProducts.await()
        // A code of 0 in result.a counts as success; any other value, say 3, yields a Failure
        // whose message reads "Can not fetch purchases: 3".
        val isSuccess = result.a.a == 0
        return if (isSuccess) {
            PurchaseFetchResult.Success(
                purchases = result.b
            )
        } else {
            PurchaseFetchResult.Failure(
                Throwable("Can not fetch purchases: ${result.a.a}")
            )
        }
    }

}
