/*
 * Notifies the owner only when a resource carries a PURCHASED result; null data or any other
 * result does nothing.
 */
package com.elvalia.billinglib

internal class PurchaseCompletionHandler(
    private val owner: KasaPurchaseOwner
) : (Resource<PurchaseData?>) -> Unit {
    override fun invoke(resource: Resource<PurchaseData?>) {
        if (resource.data?.purchaseResult == PurchaseResult.PURCHASED) {
            owner.onPurchaseCompleted()
        }
    }
}
