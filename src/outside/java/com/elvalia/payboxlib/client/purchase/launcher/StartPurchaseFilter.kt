/*
 * Returns true for every launch result except PurchaseLaunchResult.Purchased.
 */
package com.elvalia.payboxlib.client.purchase.launcher

internal class StartPurchaseFilter {
    suspend operator fun invoke(launchResult: PurchaseLaunchResult): Boolean {
        return launchResult !is PurchaseLaunchResult.Purchased
    }
}
