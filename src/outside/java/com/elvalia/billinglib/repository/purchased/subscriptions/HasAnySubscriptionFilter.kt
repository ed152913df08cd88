package com.elvalia.billinglib.repository.purchased.subscriptions

import subscriptions.SubscriptionPurchaseEntity

/**
 * Returns true if the list contains any subscription.
 */
internal object HasAnySubscriptionFilter : (List<SubscriptionPurchaseEntity>) -> Boolean {
    override fun invoke(it: List<SubscriptionPurchaseEntity>): Boolean {
        // Empty lists are filtered out, so later steps only ever receive at least one
        // subscription.
        return it.isNotEmpty()
    }
}
