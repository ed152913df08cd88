/*
 * On a PURCHASED result, stores the purchased flag through PurchasePrefs before notifying the
 * owner; any other result is ignored.
 */
package com.elvalia.billinglib

import util.PurchasePrefs

internal class PurchaseGrantHandler(
    private val owner: KasaPurchaseOwner
) : (Resource<PurchaseData?>) -> Unit {
    override fun invoke(resource: Resource<PurchaseData?>) {
        if (resource.data?.purchaseResult == PurchaseResult.PURCHASED) {
            PurchasePrefs.setPurchased(owner.context, true)
            owner.onPurchaseCompleted()
        }
    }
}
