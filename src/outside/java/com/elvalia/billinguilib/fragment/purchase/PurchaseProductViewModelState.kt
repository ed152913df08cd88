/*
 * Holds the purchase screen's model-side state: the selected subscription id, a fetching flag, up
 * to two loaded subscription items and a fetch error that defaults to NONE.
 */
package com.elvalia.billinguilib.fragment.purchase

import subscription.SubscriptionItem

internal data class PurchaseProductViewModelState(
    val selectedSubscriptionId: String? = null,
    val isFetchingSubscriptions: Boolean = false,
    val subscriptionOne: SubscriptionItem? = null,
    val subscriptionTwo: SubscriptionItem? = null,
    val error: FetchingSubscriptionsError = FetchingSubscriptionsError.NONE
) {

    enum class FetchingSubscriptionsError {
        NONE,
        CONNECTION_ERROR,
        BILLING_NOT_AVAILABLE
    }
}
