/*
 * Turns the outcome of a billing purchase launch into a PurchaseResult. A Purchased outcome goes
 * through generateVerifyRequest, which builds a VerifyRequest from the newest purchase, and then
 * sendVerifyRequest, which waits on the repository's verify flow. Other outcomes map straight to
 * matching results. process runs all of this on the IO dispatcher.
 */
package com.elvalia.payboxlib.controller.purchase.inapp

import userinfo.UserInfoProvider
import com.android.billingclient.api.Purchase
import com.elvalia.payboxlib.PurchaseResult
import com.elvalia.payboxlib.api.inapp.repository.InAppProductRepository
import com.elvalia.payboxlib.api.inapp.repository.InAppProductRepositoryVerifyCallerType
import com.elvalia.payboxlib.api.inapp.repository.VerifyRequest
import com.elvalia.payboxlib.api.inapp.repository.VerifyState
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseLaunchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import net.elvalia.analyticslib.eventbox.EventBox

class InAppProductPurchaseProcessController(
    private val inAppProductRepository: InAppProductRepository,
    private val userInfoProvider: UserInfoProvider
) {

    /**
     * Suspends until EventBox's user id flow emits its first value. The product id is the first
     * sku, so an empty sku list makes the !! throw NullPointerException.
     */
    private suspend fun generateVerifyRequest(purchase: Purchase): VerifyRequest {
        val userId = EventBox.getUserIdFlow().first()
        val packageName = purchase.packageName
        val productId = purchase.skus.firstOrNull()
        val purchaseToken = purchase.purchaseToken
        return VerifyRequest(userId, packageName, productId!!, purchaseToken, InAppProductRepositoryVerifyCallerType.PURCHASE)
    }

    private suspend fun sendVerifyRequest(verifyRequest: VerifyRequest): PurchaseResult {
        // mapNotNull drops every state other than error or success, so first() waits for the first
        // of those two. Both become Verify.Data, with an error carrying its throwable. If the flow
        // completes without either, first() throws NoSuchElementException.
        return inAppProductRepository.verify(verifyRequest).mapNotNull { verifyState ->
            when (verifyState) {
                is VerifyState.VerifyStateError -> {
                    PurchaseResult.Verify.Data(verifyState.throwable)
                }
                is VerifyState.VerifyStateSuccess -> {
                    PurchaseResult.Verify.Data(verifyState.inAppUserStatus)
                }
                else -> null
            }
        }.first()
    }

    suspend fun process(purchaseResult: PurchaseLaunchResult): PurchaseResult {
        return withContext(Dispatchers.IO) {
            when (purchaseResult) {
                is PurchaseLaunchResult.Purchased -> {
                    // Verify the most recent purchase.
                    val purchase = purchaseResult.purchases.sortedByDescending { purchase ->
                        purchase.purchaseTime
                    }.first()
                    // For purchase times 100, 300 and 200, the sort above picks 300. An empty
                    // purchases list makes that first() throw NoSuchElementException.
                    val verifyRequest = generateVerifyRequest(purchase)
                    sendVerifyRequest(verifyRequest)
                }
                is PurchaseLaunchResult.Canceled -> {
                    PurchaseResult.Canceled()
                }
                is PurchaseLaunchResult.Error -> {
                    // The billing message is wrapped in a new Throwable behind a fixed prefix.
                    PurchaseResult.Error(
                        Throwable(
                            "Billing Purchase Failed: ${purchaseResult.message}"
                        )
                    )
                }
                is PurchaseLaunchResult.Pending -> {
                    PurchaseResult.Pending
                }
                is PurchaseLaunchResult.Unspecified -> {
                    PurchaseResult.Unspecified
                }
            }
        }
    }

}
