package com.elvalia.payboxlib.controller.sync

import androidx.appcompat.app.b0_2

import com.android.billingclient.api.Purchase
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionData
import com.elvalia.payboxlib.api.subs.datasource.remote.retrofit.model.SubscriptionSubDetail
import com.elvalia.payboxlib.api.subs.repository.StatusRequest
import com.elvalia.payboxlib.api.subs.repository.StatusResult
import com.elvalia.payboxlib.api.subs.repository.SubscriptionRepository
import com.elvalia.payboxlib.api.subs.repository.SubscriptionRepositoryVerifyCallerType
import com.elvalia.payboxlib.api.subs.repository.VerifyRequest
import com.elvalia.payboxlib.api.subs.repository.VerifyResult
import com.elvalia.payboxlib.client.BillingClientController
import com.elvalia.payboxlib.client.product.ProductType
import com.elvalia.payboxlib.client.purchase.fetcher.PurchaseFetchResult
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseLaunchData

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

import net.elvalia.analyticslib.eventbox.EventBox

import logging.LogMessage
import logging.Logger

import context.ContextHolder

import analytics.Analytics

/**
 * Syncs only the newest subscription purchase from billing with the backend, and reports every
 * start and outcome to the sync logger.
 */
internal class SubscriptionSyncController(
    private val billingClientController: BillingClientController,
    private val subscriptionRepository: SubscriptionRepository,
    private val analytics: Analytics,
    private val contextHolder: ContextHolder,
    private val syncEventLogger: Logger
) {

    /** Sends a sync request to the backend by using a purchase.
     * @return the result of the sync request as a [SyncResult] */
    suspend fun sync(): SyncResult {

        // log to observer sync events
        logEvent(LogMessage.Info("Sync started."))

        // get subscription purchases from billing, pick most recent one then send to the backend.
        return when (val subPurchaseFetchResult = billingClientController.purchases(ProductType.SUBSCRIPTION)) {
            is PurchaseFetchResult.Failure -> {
                // log billing failed sync events to observer
                logEvent(LogMessage.Error("Billing product fetch failed.", subPurchaseFetchResult.throwable))
                // A billing failure returns before the repository is touched, so stored
                // subscriptions stay as they were.
                SyncResult.Failure(subPurchaseFetchResult.throwable, SyncFailReason.BILLING_CLIENT_ERROR)
            }
            is PurchaseFetchResult.Success -> {
                // The purchase with the largest purchaseTime wins, and on a tie the first one in
                // the list is kept. An empty list gives null.
                val purchase = subPurchaseFetchResult.purchases.maxByOrNull { it.purchaseTime }
                // The stored verified state for this token decides the call: a known token needs
                // only a status check, and an unknown one needs a full verify.
                if (purchase != null) {
                    // check if purchase is already verified, if it is send status request, otherwise send verify request.
                    if (subscriptionRepository.isVerified(purchase.purchaseToken)) sendStatusRequest(purchase)
                    else sendVerifyRequest(purchase)
                } else {
                    // no subscription purchase exists at the billing,
                    // clear stored subscriptions and return a not verified subscription
                    logEvent(LogMessage.Info("Synced Success. Billing purchase list is empty."))
                    // Billing has no subscription, so stored subscriptions are dropped to keep
                    // local state in line with billing before reporting not verified.
                    subscriptionRepository.clearSubscriptions()
                    SyncResult.Success(SubscriptionData.createNotVerified())
                }
            }
        }
    }

    /**
     * Sends a verify request to the backend by using a purchase.
     * This method is used for not verified purchases.
     * @return the result of the sync request as a [SyncResult] */
    private suspend fun sendVerifyRequest(purchase: Purchase): SyncResult {
        // Sync passes no launch data, so the invoice token, plan, trial, price and offer fields go
        // out as null. mapNotNull skips results that are neither Success nor Failure, and first()
        // suspends until one arrives. If the flow ends without one, first() throws
        // NoSuchElementException.
        return subscriptionRepository.verify(
            request = generateVerifyRequest(purchase, null)
        ).mapNotNull { verifyResult ->
            when (verifyResult) {
                is VerifyResult.Failure -> {
                    // log sync event to observer
                    logEvent(LogMessage.Error("Sync Failed.", verifyResult.throwable))
                    // propagate sync result to further steps
                    SyncResult.Failure(verifyResult.throwable, SyncFailReason.BACKEND_SERVICE_ERROR)
                }
                is VerifyResult.Success -> {
                    // log sync event to observer
                    logEvent(LogMessage.Info("Sync Success."))
                    // propagate sync result to further steps
                    SyncResult.Success(verifyResult.subscription)
                }
                else -> null
            }
        }.first()
    }

    /**
     * Sends a status sync request to the backend by using a purchase.
     * This method is used for verified purchases.
     * @return the result of the sync request as a [SyncResult] */
    private suspend fun sendStatusRequest(purchase: Purchase): SyncResult {

        // A status check sends only the purchase token, with no user id or product.
        val statusRequest = StatusRequest(
            purchaseToken = purchase.purchaseToken
        )

        // As with verify, only a Success or Failure ends the wait. If the flow completes without
        // either, first() throws NoSuchElementException.
        return subscriptionRepository.status(
            request = statusRequest
        ).mapNotNull { statusResult ->
            when (statusResult) {
                is StatusResult.Failure -> {
                    // log sync event to observer
                    logEvent(LogMessage.Error("Sync Failed.", statusResult.throwable))
                    // propagate sync result to further steps
                    SyncResult.Failure(statusResult.throwable, SyncFailReason.BACKEND_SERVICE_ERROR)
                }
                is StatusResult.Success -> {
                    // log sync event to observer
                    logEvent(LogMessage.Info("Sync Success."))
                    // propagate sync result to further steps
                    SyncResult.Success(statusResult.subscription)
                }
                else -> null
            }
        }.first()
    }

    /** Generates a verify request by using a [Purchase], [PurchaseLaunchData] and generated data standard for all verify requests
     * @return the generated verify request [VerifyRequest] */
    private suspend fun generateVerifyRequest(purchase: Purchase, purchaseLaunchData: PurchaseLaunchData?): VerifyRequest {

        // get eventbox user id flow
        val userIdFlow = EventBox.userIdFlow

        // build the verify request
        return VerifyRequest(
            userId = userIdFlow.first(),
            packageName = contextHolder.context.packageName,
            productId = purchase.a().first(),
            purchaseToken = purchase.purchaseToken,
            orderId = purchase.orderId ?: "",
            purchaseTime = purchase.purchaseTime,
            invoiceToken = purchaseLaunchData?.invoiceToken,
            subDetail = SubscriptionSubDetail(
                planId = purchaseLaunchData?.planId,
                trialDays = purchaseLaunchData?.trialDays,
                priceId = purchaseLaunchData?.priceId,
                offerToken = purchaseLaunchData?.offerToken
            ),
            abTest = b0_2.m(purchaseLaunchData),
            callerType = SubscriptionRepositoryVerifyCallerType.SYNC
        )
    }

    /** Logs the sync event to the observer
     * @param message generated log event to observe */
    fun logEvent(message: LogMessage) {
        syncEventLogger.log(message)
    }
}
