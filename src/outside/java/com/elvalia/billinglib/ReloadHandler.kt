/*
 * Writes whatever purchased flag it receives, true or false, straight to PurchasePrefs.
 */
package com.elvalia.billinglib

import util.PurchasePrefs

internal class ReloadHandler(
    private val owner: KasaPurchaseOwner
) : (Boolean) -> Unit {
    override fun invoke(purchased: Boolean) {
        PurchasePrefs.setPurchased(owner.context, purchased)
    }
}
