/*
 * Reacts to a SkuDetails lookup for a subscription. On SUCCESS it launches the billing flow
 * through the data source's billing client. ERROR and LOADING are passed to the data source's
 * subject as PurchaseData with a null purchase. The result of the launched flow itself is not
 * emitted by this handler.
 */
package com.elvalia.billinglib.datasource.purchased.subscriptions.remote

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.elvalia.billinglib.PurchaseData
import com.elvalia.billinglib.PurchaseResult
import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status

private class SubscriptionPurchaseFlowHandler(
  private val dataSource: SubscriptionPurchasedRemoteDataSource,
  private val activity: Activity
) : (Resource<SkuDetails>) -> Unit {

  override fun invoke(skuDetailsResource: Resource<SkuDetails>) {

    when (skuDetailsResource.status) {

      Status.SUCCESS -> {

        // SUCCESS is expected to carry data, and a null value here throws NullPointerException.
        val skuDetails = skuDetailsResource.data!!
        val purchaseParams = BillingFlowParams.newBuilder()
          .setSkuDetails(skuDetails)
          .build()

        dataSource.billingClient.client.launchBillingFlow(activity, purchaseParams)
      }
      // The error from the lookup is forwarded as is, and it must be non-null or the double-bang
      // throws. The subject is not completed.
      Status.ERROR -> {
        dataSource.subject?.onNext(
          Resource(
            Status.ERROR, PurchaseData(
              purchase = null,
              purchaseResult = PurchaseResult.ERROR
            ), skuDetailsResource.error!!
          )
        )
      }
      // This reports progress only, and the subject stays open.
      Status.LOADING -> {
        dataSource.subject?.onNext(
          Resource(
            Status.LOADING, PurchaseData(
              purchase = null,
              purchaseResult = PurchaseResult.LOADING
            ), null
          )
        )
      }
    }
  }
}
