/*
 * Reacts to a SkuDetails lookup for an in-app product. On SUCCESS it launches the billing flow
 * through the data source's billing client. ERROR and LOADING are relayed to the data source's
 * subject as PurchaseData with a null purchase. The outcome of the launched flow is not emitted
 * here.
 */
package com.elvalia.billinglib.datasource.purchased.inapps.remote

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.elvalia.billinglib.PurchaseData
import com.elvalia.billinglib.PurchaseResult
import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status

private class PurchaseFlowHandler(
  private val dataSource: InAppPurchasedRemoteDataSource,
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
      // The subject is not completed on this path, so it stays open for further emissions.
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
      // This reports progress only and keeps the subject open.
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
