/*
 * Syncs the user's in-app billing purchase with local storage and the backend. sync() fetches
 * in-app purchases from the billing client and picks the newest one. If that purchase's token is
 * not verified locally, it goes to backend verification; if it is, the backend status is checked
 * using the locally stored verified token. With no purchases and no stored token, local product
 * data is cleared and an empty success is returned. sendVerifyRequest and sendStatusRequest each
 * wait for the first error or success state from the repository flow and turn it into a
 * SyncResult.
 */
package com.elvalia.payboxlib.controller.sync

import appinfo.AppInfoProvider
import com.android.billingclient.api.Purchase
import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProductData
import com.elvalia.payboxlib.api.inapp.repository.InAppProductRepository
import com.elvalia.payboxlib.api.inapp.repository.InAppProductRepositoryVerifyCallerType
import com.elvalia.payboxlib.api.inapp.repository.StatusRequest
import com.elvalia.payboxlib.api.inapp.repository.StatusState
import com.elvalia.payboxlib.api.inapp.repository.VerifyRequest
import com.elvalia.payboxlib.api.inapp.repository.VerifyState
import com.elvalia.payboxlib.client.BillingClientController
import com.elvalia.payboxlib.client.product.ProductType
import com.elvalia.payboxlib.client.purchase.fetcher.PurchaseFetchResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import logging.LogMessage
import logging.Logger
import userinfo.UserInfoProvider

/**
 * Controller which is responsible from synchronisation of user in app billing product
 */
class InAppProductSyncController(
    private val billingClientController: BillingClientController,
    private val inAppProductRepository: InAppProductRepository,
    private val userInfoProvider: UserInfoProvider,
    private val appInfoProvider: AppInfoProvider,
    private val logger: Logger?,
) {

    /**
     * Sends logs to logger
     * */
    fun log(logMessage: LogMessage) {
        // When no logger was supplied, messages are silently dropped.
        logger?.log(logMessage)
    }

    suspend fun sync(): SyncResult {
        log(LogMessage.Info("In App Product: Sync Started."))

        val purchasesResult = billingClientController.purchases(ProductType.IN_APP)

        // A billing failure stops the sync before any local data is read or cleared.
        if (purchasesResult is PurchaseFetchResult.Failure) {
            val error = purchasesResult.throwable

            log(LogMessage.Error("In App Product: Sync failed.", purchasesResult.throwable))

            return SyncResult.Failure(
                data = error,
                failReason = SyncFailReason.BILLING_CLIENT_ERROR
            )
        }

        // Any result that is not Failure is treated as Success here, and the cast throws if
        // another kind of result arrives.
        val purchaseList = (purchasesResult as PurchaseFetchResult.Success).purchases

        // The purchase with the largest purchaseTime wins; for times 1000 and 2000 the 2000 one is
        // used. An empty list gives null.
        val latestPurchase = purchaseList.maxByOrNull { it.purchaseTime }

        if (latestPurchase == null) {
            log(LogMessage.Info("In App Product: Syncing, product list is empty."))

            // An empty billing list does not clear data on its own: if a verified token is stored
            // locally, the backend status decides the result.
            val verifiedToken = inAppProductRepository
                .localDataSourceFirst
                .inAppProductVerifiedLookUpData
                .first()
                .purchaseToken

            if (verifiedToken != null) {
                log(LogMessage.Info("In App Product: Syncing, Checking status with verified token."))

                return sendStatusRequest()
            }

            log(LogMessage.Info("In App Product: Sync success, clearing local data."))
            inAppProductRepository.clearInAppProduct()

            return SyncResult.Success(
                data = InAppProductData.empty()
            )
        }

        log(LogMessage.Info("In App Product: Syncing, has unconsumed purchase"))

        // The verified check is keyed on the newest purchase's token, so a new token always
        // triggers verification first.
        val isProductVerified = inAppProductRepository
            .localDataSourceFirst
            .isInAppProductVerified(latestPurchase.purchaseToken)

        if (!isProductVerified) {
            log(LogMessage.Info("In App Product: Syncing, verifying.."))

            return sendVerifyRequest(latestPurchase)
        }

        log(LogMessage.Info("In App Product: Syncing, already verified, checking status."))

        // The status request reads its token from local verified data, not from latestPurchase.
        return sendStatusRequest()
    }

    suspend fun sendVerifyRequest(
        purchase: Purchase
    ): SyncResult {
        val verifyRequest = generateVerifyRequest(
            purchase = purchase
        )

        // first() suspends until an error or success state arrives, and states mapped to null are
        // skipped. If the flow ends without either, first() throws NoSuchElementException.
        return inAppProductRepository
            .verify(verifyRequest = verifyRequest)
            .mapNotNull { state ->
                when (state) {
                    is VerifyState.VerifyStateError -> {
                        log(LogMessage.Error("In App Product: Sync failed.", state.throwable))

                        SyncResult.Failure(
                            data = state.throwable,
                            failReason = SyncFailReason.BACKEND_SERVICE_ERROR
                        )
                    }
                    is VerifyState.VerifyStateSuccess -> {
                        log(LogMessage.Info("In App Product: Sync success."))

                        SyncResult.Success(
                            data = state.status
                        )
                    }
                    else -> null
                }
            }
            .first()
    }

    suspend fun generateVerifyRequest(
        purchase: Purchase
    ): VerifyRequest {
        return VerifyRequest(
            userId = userInfoProvider.getUserId(),
            packageName = purchase.packageName,
            productId = purchase.products.first(),
            purchaseToken = purchase.purchaseToken,
            verifyCallerType = InAppProductRepositoryVerifyCallerType.SYNC
        )
    }

    suspend fun sendStatusRequest(): SyncResult {
        val purchaseToken = inAppProductRepository
            .localDataSourceFirst
            .inAppProductVerifiedLookUpData
            .first()
            .purchaseToken

        if (purchaseToken != null) {
            val statusRequest = StatusRequest(
                purchaseToken = purchaseToken,
                packageName = appInfoProvider.context.packageName
            )

            return inAppProductRepository.status(
                statusRequest = statusRequest
            ).mapNotNull { state ->
                when (state) {
                    is StatusState.StatusStateError -> {
                        log(LogMessage.Error("In App Product: Sync failed.", state.throwable))

                        SyncResult.Failure(
                            data = state.throwable,
                            failReason = SyncFailReason.BACKEND_SERVICE_ERROR
                        )
                    }
                    is StatusState.StatusStateSuccess -> {
                        log(LogMessage.Info("In App Product: Sync success."))

                        SyncResult.Success(
                            data = state.status
                        )
                    }
                    else -> null
                }
            }.first()
        } else {
            // This branch runs when no verified token is stored, for example when sync takes its
            // verified branch without one. Local data is cleared before the ILLEGAL_STATE_ERROR
            // failure is returned.
            inAppProductRepository.clearInAppProduct()

            return SyncResult.Failure(
                data = Exception("checkStatus: Purchase token is empty"),
                failReason = SyncFailReason.ILLEGAL_STATE_ERROR
            )
        }
    }
}
