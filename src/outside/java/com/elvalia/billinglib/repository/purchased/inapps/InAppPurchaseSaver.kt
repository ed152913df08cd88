/*
 * Builds a Completable that hands the whole list at once to InAppSaveOnSubscribe, together with
 * the repository's localDataSource.
 */
package com.elvalia.billinglib.repository.purchased.inapps

import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchaseEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Saves the in app purchases.
 */
internal class InAppPurchaseSaver(
    private val repository: InAppPurchasedRepository
) : (List<InAppPurchaseEntity>) -> Completable {
    override fun invoke(it: List<InAppPurchaseEntity>): Completable {
        // Nothing is written until subscription, and subscribeOn(Schedulers.io()) runs the work on
        // the IO pool whatever thread subscribes.
        return Completable.create(
            InAppSaveOnSubscribe(
                inAppPurchasedLocalDataSource = repository.localDataSource,
                purchases = it
            )
        ).subscribeOn(Schedulers.io())
    }
}
