/*
 * Serializable in-app purchase state: either an unverified purchase token and product id pair, or
 * a verified InAppProduct.
 */
package com.elvalia.payboxlib.api.inapp.datasource.local

import kotlinx.serialization.Serializable

@Serializable
internal sealed class InAppProductData {
    @Serializable
    data class NotVerified(
        val purchaseToken: String?,
        val productId: String?
    ) : InAppProductData()

    @Serializable
    data class Verified(
        val inAppProduct: InAppProduct
    ) : InAppProductData()

    companion object {
        /**
         * Default value: an unverified entry whose token and product id are both null.
         */
        fun empty() = NotVerified(null, null)
    }
}
