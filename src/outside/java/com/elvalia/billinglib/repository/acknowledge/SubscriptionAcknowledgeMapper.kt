/*
 * Wraps the acknowledgement of one subscription purchase in a Completable. It hands the entity and
 * the repository's acknowledgeDataSource to SubscriptionAcknowledgeOnSubscribe.
 */
package com.elvalia.billinglib.repository.acknowledge

import io.reactivex.Completable
import subscriptions.SubscriptionPurchaseEntity

internal class SubscriptionAcknowledgeMapper(
    private val repository: AcknowledgeRepository
) : (SubscriptionPurchaseEntity) -> Completable {
    override fun invoke(it: SubscriptionPurchaseEntity): Completable {
        // Completable.create defers the work until subscription, and each new subscription runs it
        // again.
        return Completable.create(
            SubscriptionAcknowledgeOnSubscribe(
                subscriptionPurchaseEntity = it,
                acknowledgeDataSource = repository.acknowledgeDataSource
            )
        )
    }
}
