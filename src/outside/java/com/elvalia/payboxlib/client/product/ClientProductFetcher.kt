/*
 * Fetches product details through the billing library's product details query, falling back to the
 * legacy fetcher in two cases: when the client reports that feature as unsupported, or when the
 * query yields an error result that still carries an OK response code. The asynchronous query is
 * wrapped in a suspending call that resumes through a result listener.
 */
package com.elvalia.payboxlib.client.product

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import kotlin.coroutines.suspendCoroutine
import logging.LogMessage
import logging.Logger

internal class ClientProductFetcher(
    private val legacyFetcher: LegacyProductFetcher,
    private val billingHolder: BillingClientHolder,
    private val billingClient: BillingClient,
    private val logger: Logger
) {
    
    suspend fun getProducts(productInfo: List<ProductInfo>): ProductResult {
        
        logger.log(LogMessage.Text("Product list is fetching : ${productInfo.joinToString { it.productId }}"))

        // Only a FEATURE_NOT_SUPPORTED code diverts to the legacy path; isReady is logged but does
        // not stop the query.
        val featureSupportResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)

        val isReady = billingClient.isReady

        val clientStatusText =
            "isFeatureSupported: $featureSupportResult , isReady: $isReady"
        logger.log(LogMessage.Text(clientStatusText))

        if (featureSupportResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            logger.log(LogMessage.Text("New billing is not supported. Old methods will be called."))
            return legacyFetcher.getProducts(productInfo)
        }
        
        // Suspends until ProductDetailsResultListener resumes the continuation, and whatever
        // result it passes becomes this value.
        val result: ProductResult = suspendCoroutine { continuation ->
            val products = productInfo.map {
                // Maps the lib's product type to the billing library's type string
                val productType = when (it.productType) {
                    // These strings are the billing library's product type values; the when has no
                    // else, so any new ProductType needs its own branch here.
                    ProductType.INAPP -> "inapp"
                    ProductType.SUBS -> "subs"
                }
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.productId)
                    .setProductType(productType)
                    .build()
            }
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
            // The query goes through the holder's client, while the feature check above used the
            // injected billingClient.
            billingHolder.billingClient.queryProductDetailsAsync(
                params,
                ProductDetailsResultListener(billingHolder, continuation)
            )
        }

        // Only an error result with an OK code is retried through the legacy fetcher. An error
        // with any other code, such as SERVICE_UNAVAILABLE, and every non-error result are
        // returned unchanged.
        return when (result) {
            is ProductResult.ProductResultError -> {
                if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    logger.log(LogMessage.Text("New API return empty product list with OK response. Trying old API instead."))
                    legacyFetcher.getProducts(productInfo)
                } else {
                    result
                }
            }
            else -> result
        }
    }
}
