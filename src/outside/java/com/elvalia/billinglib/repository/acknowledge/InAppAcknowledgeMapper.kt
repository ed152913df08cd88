/*
 * Wraps the acknowledgement of one in-app purchase in a Completable. It hands the entity and the
 * repository's acknowledgeDataSource to InAppAcknowledgeOnSubscribe.
 */
package com.elvalia.billinglib.repository.acknowledge

import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchaseEntity
import io.reactivex.Completable

internal class InAppAcknowledgeMapper(
    private val repository: AcknowledgeRepository
) : (InAppPurchaseEntity) -> Completable {
    override fun invoke(it: InAppPurchaseEntity): Completable {
        // Completable.create defers the work until subscription, and each new subscription runs it
        // again.
        return Completable.create(
            InAppAcknowledgeOnSubscribe(
                inAppPurchaseEntity = it,
                acknowledgeDataSource = repository.acknowledgeDataSource
            )
        )
    }
}
