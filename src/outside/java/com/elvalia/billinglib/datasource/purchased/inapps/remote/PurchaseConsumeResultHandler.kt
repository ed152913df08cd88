/*
 * Turns a consume result into a final Resource on the data source's subject. An OK response code
 * emits SUCCESS with the purchase marked PURCHASED, and any other code emits ERROR with no
 * purchase. Both paths then complete the subject.
 */
package com.elvalia.billinglib.datasource.purchased.inapps.remote

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.elvalia.billinglib.PurchaseData
import com.elvalia.billinglib.PurchaseResult
import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status

private class PurchaseConsumeResultHandler(
  private val dataSource: InAppPurchasedRemoteDataSource,
  private val purchase: Purchase
) : (BillingResult, Throwable?) -> Unit {
  /**
   * The Throwable argument is never read, and only the response code decides the outcome.
   */
  override fun invoke(purchaseStatusResult: BillingResult, error: Throwable?) {

    val responseNumber = purchaseStatusResult.responseCode

    @Suppress("LiftReturnOrAssignment")
    if (responseNumber == BillingClient.BillingResponseCode.OK) {
      // The subject is nullable, so when it is null both the emission and the completion are
      // skipped without any error.
      dataSource.subject?.onNext(
        Resource(
          Status.SUCCESS, PurchaseData(
            purchase = purchase,
            purchaseResult = PurchaseResult.PURCHASED
          ), null
        )
      )
      // Once the subject completes, later onNext calls on it are not delivered, so this ends the
      // purchase stream.
      dataSource.subject?.onComplete()
    } else {
      dataSource.subject?.onNext(
        Resource(
          Status.ERROR, PurchaseData(
            purchase = null,
            purchaseResult = PurchaseResult.ERROR
          ), IllegalStateException("Can not consume product")
        )
      )
      dataSource.subject?.onComplete()
    }
  }
}
