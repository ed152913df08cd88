/*
 * An adapter that forwards each purchase-list Resource it receives to an RxJava ObservableEmitter,
 * so that a callback-based fetch can feed an Observable.
 */
package com.elvalia.billinglib.datasource.purchased.inapps.remote

import com.android.billingclient.api.Purchase
import com.elvalia.billinglib.Resource
import io.reactivex.ObservableEmitter

private class FetchInAppPurchasesCallback(private val emitter: ObservableEmitter<Resource<List<Purchase>>>) :
  (Resource<List<Purchase>>) -> Unit {
  override fun invoke(purchaseListResource: Resource<List<Purchase>>) {
    // This only calls onNext, so the emitter is never completed or errored from here.
    emitter.onNext(purchaseListResource)
  }
}
