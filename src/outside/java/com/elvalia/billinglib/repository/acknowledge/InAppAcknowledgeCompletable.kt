/*
 * Acknowledges the in-app purchases in a list whose acknowledged flag is false by giving each its
 * own Completable. The result completes once all of them have completed.
 */
package com.elvalia.billinglib.repository.acknowledge

import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchaseEntity
import io.reactivex.Completable
import io.reactivex.Observable

internal class InAppAcknowledgeCompletable(
    private val repository: AcknowledgeRepository
) : (List<InAppPurchaseEntity>) -> Completable {
    override fun invoke(it: List<InAppPurchaseEntity>): Completable {
        val unAcknowledgedInAppPurchaseEntities = it.filter { entity ->
            !entity.acknowledged
        }

        // With nothing left to acknowledge, it completes at once.
        return if (unAcknowledgedInAppPurchaseEntities.isEmpty()) {
            Completable.complete()
        } else {
            // flatMapCompletable runs the inner Completables concurrently and errors on the first
            // failure.
            Observable.fromIterable(unAcknowledgedInAppPurchaseEntities)
                .flatMapCompletable(InAppAcknowledgeMapper(repository))
        }
    }
}
