/*
 * Converts a resource holding billing library Purchase objects into InAppPurchaseEntity records,
 * copying order id, token, acknowledgement, time and state one to one.
 */
package com.elvalia.billinglib.repository.purchased.inapps

import com.android.billingclient.api.Purchase
import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchaseEntity

internal class InAppPurchaseListMapper : (Resource<*>) -> List<InAppPurchaseEntity> {
    override fun invoke(it: Resource<*>): List<InAppPurchaseEntity> {
        // Expects data to be a non-null List, and a null or non-list value makes the cast throw.
        // Only the first product id becomes the sku, with "unknown" for an empty product list.
        return (it.data as List<Purchase>).map { purchase ->
            InAppPurchaseEntity(
                orderId = purchase.orderId,
                sku = purchase.products.firstOrNull() ?: "unknown",
                purchaseToken = purchase.purchaseToken,
                acknowledged = purchase.isAcknowledged,
                purchaseTime = purchase.purchaseTime,
                purchaseState = purchase.purchaseState
            )
        }
    }
}
