/*
 * Turns the outcome of a billing purchase launch into a PurchaseResult. Only a successful launch
 * goes on to server verification. process picks the latest purchase and builds a VerifyRequest
 * from it, the current user id and any purchase extras, then waits for the repository's first
 * Success or Error emission. Every other launch outcome maps straight to a result without any
 * network call.
 */
package com.elvalia.payboxlib.controller.purchase.subs

import androidx.appcompat.app.b0_2
import com.android.billingclient.api.Purchase
import com.elvalia.payboxlib.PurchaseResult
import com.elvalia.payboxlib.api.subs.datasource.remote.retrofit.model.SubscriptionSubDetail
import com.elvalia.payboxlib.api.subs.repository.SubscriptionRepository
import com.elvalia.payboxlib.api.subs.repository.SubscriptionRepositoryVerifyCallerType
import com.elvalia.payboxlib.api.subs.repository.VerifyRequest
import com.elvalia.payboxlib.api.subs.repository.VerifyResult
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseExtras
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseLaunchResult
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import net.elvalia.analyticslib.eventbox.EventBox
import userid.UserIdProvider

class SubscriptionPurchaseProcessController(
    private val subscriptionRepository: SubscriptionRepository,
    private val userIdProvider: UserIdProvider
) {

    private suspend fun generateVerifyRequest(
        purchase: Purchase,
        purchaseExtras: PurchaseExtras?
    ): VerifyRequest {
        // Suspends until the EventBox user id flow emits, and uses only its first value.
        val userId = EventBox.getUserIdFlow().first()

        val packageName = purchase.packageName
        // Only the first SKU is verified; first() throws if the purchase lists none.
        val sku = purchase.skus.first()

        val purchaseToken = purchase.purchaseToken
        val orderId = purchase.orderId ?: ""

        val purchaseTime = purchase.purchaseTime

        // When purchaseExtras is null, each extra becomes null, but a SubscriptionSubDetail is
        // still built with all-null fields.
        val identifier = purchaseExtras?.identifier
        val subDetailName = purchaseExtras?.subDetailName
        val subDetailCount = purchaseExtras?.subDetailCount
        val subDetailType = purchaseExtras?.subDetailType
        val subDetailGroup =
            purchaseExtras?.subDetailGroup

        val subscriptionSubDetail =
            SubscriptionSubDetail(
                subDetailName = subDetailName,
                subDetailCount = subDetailCount,
                subDetailType = subDetailType,
                subDetailGroup = subDetailGroup
            )

        // Builds the A/B test info from the (possibly missing) purchase extras
        val subscriptionABTest = b0_2.m(purchaseExtras)

        return VerifyRequest(
            userId = userId,
            packageName = packageName,
            sku = sku,
            purchaseToken = purchaseToken,
            orderId = orderId,
            purchaseTime = purchaseTime,
            identifier = identifier,
            subscriptionSubDetail = subscriptionSubDetail,
            subscriptionABTest = subscriptionABTest,
            subscriptionRepositoryVerifyCallerType = SubscriptionRepositoryVerifyCallerType.PURCHASE
        )
    }

    private suspend fun sendVerifyRequest(
        verifyRequest: VerifyRequest
    ): PurchaseResult {
        // mapNotNull drops any emission that is neither Success nor Error, so first() waits for a
        // final verdict. If the flow completes without one, first() throws NoSuchElementException.
        return subscriptionRepository.verify(verifyRequest).mapNotNull {
            // Success and Error both map to a Verification.Result carrying the repository's
            // result, so callers tell them apart by that result.
            when (it) {
                is VerifyResult.Success -> {
                    PurchaseResult.Verification.Result(it.result)
                }

                is VerifyResult.Error -> {
                    PurchaseResult.Verification.Result(it.result)
                }

                else -> null
            }
        }.first()
    }

    suspend fun process(
        request: PurchaseParams,
        purchaseLaunchResult: PurchaseLaunchResult
    ): PurchaseResult = withContext(Dispatchers.IO) {
        when (purchaseLaunchResult) {
            is PurchaseLaunchResult.Success -> {
                // Picks the purchase with the largest purchaseTime; with times 100 and 250 it
                // verifies the one at 250. maxBy throws if the list is empty.
                val purchase =
                    purchaseLaunchResult.purchases.maxBy { it.purchaseTime }


                val verifyRequest = generateVerifyRequest(
                    purchase,
                    request.purchaseExtras
                )

                sendVerifyRequest(verifyRequest)
            }

            is PurchaseLaunchResult.Canceled -> {
                PurchaseResult.Canceled()
            }

            is PurchaseLaunchResult.Failed -> {
                // The billing message is kept in the Throwable's text.
                PurchaseResult.Error(Throwable("Billing Purchase Failed: ${purchaseLaunchResult.message}"))
            }

            is PurchaseLaunchResult.Purchased -> {
                // A Purchased launch result is reported as Pending without any verification
                // request.
                PurchaseResult.Pending
            }

            is PurchaseLaunchResult.Dismissed -> {
                PurchaseResult.Dismissed
            }
        }
    }
}
