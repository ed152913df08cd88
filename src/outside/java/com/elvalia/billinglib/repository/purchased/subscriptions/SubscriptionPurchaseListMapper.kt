/*
 * Converts a resource holding billing library Purchase objects into SubscriptionPurchaseEntity
 * records. It copies order id, token, acknowledgement, time, state and the auto-renewing flag one
 * to one.
 */
package com.elvalia.billinglib.repository.purchased.subscriptions

import com.android.billingclient.api.Purchase
import com.elvalia.billinglib.Resource
import subscriptions.SubscriptionPurchaseEntity

internal class SubscriptionPurchaseListMapper : (Resource<*>) -> List<SubscriptionPurchaseEntity> {
    override fun invoke(it: Resource<*>): List<SubscriptionPurchaseEntity> {
        // Expects data to be a non-null List, and a null or non-list value makes the cast throw.
        // Only the first product id becomes the sku, with "unknown" when the product list is
        // empty.
        return (it.data as List<Purchase>).map { purchase ->
            SubscriptionPurchaseEntity(
                orderId = purchase.orderId,
                sku = purchase.products.firstOrNull() ?: "unknown",
                purchaseToken = purchase.purchaseToken,
                acknowledged = purchase.isAcknowledged,
                purchaseTime = purchase.purchaseTime,
                purchaseState = purchase.purchaseState,
                autoRenewing = purchase.isAutoRenewing
            )
        }
    }
}
