/*
 * Builds a Completable that hands the whole subscription list at once to
 * SubscriptionSaveOnSubscribe, together with the repository's localDataSource.
 */
package com.elvalia.billinglib.repository.purchased.subscriptions

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import subscriptions.SubscriptionPurchaseEntity

/**
 * Saves the subscription purchases.
 */
internal class SubscriptionPurchaseSaver(
    private val repository: SubscriptionsPurchasedRepository
) : (List<SubscriptionPurchaseEntity>) -> Completable {
    override fun invoke(it: List<SubscriptionPurchaseEntity>): Completable {
        // Nothing is written until subscription, and subscribeOn(Schedulers.io()) runs the work on
        // the IO pool whatever thread subscribes.
        return Completable.create(
            SubscriptionSaveOnSubscribe(
                subscriptionsPurchasedLocalDataSource = repository.localDataSource,
                purchases = it
            )
        ).subscribeOn(Schedulers.io())
    }
}
