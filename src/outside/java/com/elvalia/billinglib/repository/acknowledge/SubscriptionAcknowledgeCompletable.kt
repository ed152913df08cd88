/*
 * Acknowledges the subscription purchases in a list whose acknowledged flag is false by giving
 * each its own Completable. The result completes once every one of them has completed.
 */
package com.elvalia.billinglib.repository.acknowledge

import io.reactivex.Completable
import io.reactivex.Observable
import subscriptions.SubscriptionPurchaseEntity

internal class SubscriptionAcknowledgeCompletable(
    private val repository: AcknowledgeRepository
) : (List<SubscriptionPurchaseEntity>) -> Completable {
    override fun invoke(it: List<SubscriptionPurchaseEntity>): Completable {
        val unAcknowledgedSubscriptionPurchaseEntities = it.filter { entity ->
            !entity.acknowledged
        }

        // With nothing left to acknowledge, it completes immediately.
        return if (unAcknowledgedSubscriptionPurchaseEntities.isEmpty()) {
            Completable.complete()
        } else {
            // flatMapCompletable runs the inner Completables concurrently and errors on the first
            // failure.
            Observable.fromIterable(unAcknowledgedSubscriptionPurchaseEntities)
                .flatMapCompletable(SubscriptionAcknowledgeMapper(repository = repository))
        }
    }
}
