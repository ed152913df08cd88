/*
 * Checks and verifies subscriptions against remote sources, turns each result into a
 * SubscriptionData record saved locally, and reports progress through two state flows. The public
 * verify and status methods set their flow to Loading, launch the remote work on the injected
 * scope and return the flow at once, so callers collect it to see Success or Error. A call made
 * while its flow is still Loading starts no work and returns that same flow, and its request is
 * ignored. When status fails, it falls back to the stored record; when verify fails, it stores a
 * NotVerified record built from the request.
 */
package com.elvalia.payboxlib.api.subs.repository

import com.elvalia.payboxlib.api.subs.datasource.local.StatusType
import com.elvalia.payboxlib.api.subs.datasource.local.SubStatusType
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionData
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionLocalDataSource
import com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusMapper
import com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusRemoteDataSource
import com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusRequest
import com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusResult
import com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyMapper
import com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyRemoteDataSource
import com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyRequest
import com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyResult
import logger.LogMessage
import logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Work started by verify and status runs in coroutineScope. If that scope is cancelled
 * mid-request, the flow stays at Loading, so later calls return it without launching anything.
 */
internal class SubscriptionRepository(
    private val verifyRemoteDataSource: SubsVerifyRemoteDataSource,
    private val verifyRemoteMapper: SubsVerifyMapper,
    private val statusRemoteDataSource: SubsStatusRemoteDataSource,
    private val statusRemoteMapper: SubsStatusMapper,
    private val localDataSource: SubscriptionLocalDataSource,
    private val logger: Logger,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Shared by every verify caller; Loading here is the only guard against running two
     * verifications at once.
     */
    private val verifyState = MutableStateFlow<VerifyState>(VerifyState.Initial)
    /**
     * Same role as verifyState, for status requests.
     */
    private val statusState = MutableStateFlow<StatusState>(StatusState.Initial)

    private suspend fun statusInternally(statusRequest: StatusRequest) {
        when (val result = statusRemoteDataSource.status(
            request = SubsStatusRequest(
                userId = statusRequest.userId,
                productId = statusRequest.productId
            )
        )) {
            is SubsStatusResult.Success -> {
                // StatusType is matched by numeric code: the code is converted to Float and then
                // truncated to Int, so 2.7 matches the entry with code 2. A null code or no match
                // leaves statusType null.
                val subscriptionData = SubscriptionData.Verified(
                    invoiceToken = result.invoiceToken,
                    productId = result.productId,
                    userId = result.userId,
                    transactionId = result.transactionId,
                    mainStatusCode = result.mainStatusCode,
                    statusType = StatusType.values()
                        .firstOrNull { it.code == result.statusCode?.code?.toFloat()?.toInt() },
                    subStatusType = result.subStatusCode?.code?.toFloat()?.let { code ->
                        SubStatusType.values().firstOrNull {
                            // Both sides go through their string forms into BigDecimal, whose
                            // equals also compares scale. So 1.5 matches 1.5, but 1 does not match
                            // 1.0.
                            BigDecimal(it.code.toString()) == BigDecimal(code.toString())
                        }
                    },
                    startDate = result.startDate,
                    endDate = result.endDate
                )

                // Saved before the flow is updated, so a collector that reacts to Success and
                // reads local data sees this record.
                localDataSource.saveSubscriptionData(subscriptionData)
                logger.log(LogMessage.Info("Status: $result"))

                statusState.value = StatusState.Success(
                    subscriptionData = subscriptionData
                )
            }
            is SubsStatusResult.Error -> {
                // Fall back to the locally stored subscription when the remote status call fails
                val subscriptionData = localDataSource.getSubscriptionData.first()
                // The Error state carries whatever record was last saved, which may be a
                // NotVerified or placeholder record rather than a verified one.
                logger.log(LogMessage.Error("Status:", result.errorMessage))
                statusState.value = StatusState.Error(
                    subscriptionData = subscriptionData,
                    errorMessage = result.errorMessage
                )
            }
        }
    }

    /**
     * Wall-clock start time, used only to report how long verification took to analytics.
     */
    private suspend fun verifyInternally(verifyRequest: VerifyRequest) {
        val start = System.currentTimeMillis()

        when (val result = verifyRemoteDataSource.verify(
            request = SubsVerifyRequest(
                userId = verifyRequest.userId,
                appId = verifyRequest.appId,
                productId = verifyRequest.productId,
                invoiceToken = verifyRequest.invoiceToken,
                orderId = verifyRequest.purchaseToken,
                signature = verifyRequest.signature,
                deviceId = verifyRequest.deviceId
            )
        )) {
            is SubsVerifyResult.Success -> {
                // Unlike the status path, status and sub-status are matched here by enum name,
                // ignoring case. An unknown or null name gives null.
                val subscriptionData = SubscriptionData.Verified(
                    invoiceToken = result.invoiceToken,
                    productId = result.productId,
                    userId = result.userId,
                    transactionId = result.transactionId,
                    mainStatusCode = result.mainStatusCode,
                    statusType = result.statusType?.let { type ->
                        StatusType.values().firstOrNull {
                            it.name.lowercase() == type.lowercase()
                        }
                    },
                    subStatusType = result.subStatusType?.let { type ->
                        SubStatusType.values().firstOrNull {
                            it.name.lowercase() == type.lowercase()
                        }
                    },
                    startDate = result.startDate,
                    endDate = result.endDate
                )

                localDataSource.saveSubscriptionData(subscriptionData)
                // Runs only after the full record is saved, and marks the invoice token from the
                // request, not the one returned by the server.
                localDataSource.verifySubscription(verifyRequest.invoiceToken)

                logger.log(LogMessage.Info("Verify: $result"))

                // Truncated to whole seconds, so 1999 ms reports as 1 and anything under a second
                // reports as 0.
                val verifyTookInSec = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis() - start
                ).toInt()

                SubscriptionRepositoryAnalytics.sendVerifySuccessEvent(
                    verifyTookInSec, verifyRequest.callerType
                )

                verifyState.value = VerifyState.Success(subscriptionData)
            }
            is SubsVerifyResult.Error -> {
                // Built only from the request, so the purchase can be kept and retried later even
                // though the server rejected or failed it.
                val subscriptionData = SubscriptionData.NotVerified(
                    invoiceToken = verifyRequest.invoiceToken,
                    productId = verifyRequest.productId,
                    userId = verifyRequest.userId,
                    orderId = verifyRequest.orderId,
                    purchaseTime = verifyRequest.purchaseTime
                )

                localDataSource.saveSubscriptionData(subscriptionData)
                logger.log(LogMessage.Error("Verify", result.errorMessage))

                val verifyTookInSec = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis() - start
                ).toInt()

                SubscriptionRepositoryAnalytics.sendVerifyFailedEvent(
                    verifyTookInSec, verifyRequest.callerType
                )

                verifyState.value = VerifyState.Error(subscriptionData, result.errorMessage)
            }
        }
    }

    /**
     * Replaces the stored record with an empty NotVerified one. It leaves verifyState and
     * statusState as they are, so their last Success or Error values are still visible.
     */
    suspend fun clearSubscriptions() {
        localDataSource.saveSubscriptionData(SubscriptionData.createNotVerified())
        logger.log(LogMessage.Info("Subscription cleared."))
    }

    suspend fun status(statusRequest: StatusRequest): StateFlow<StatusState> {
        // A status request is already running; share its state instead of starting another
        if (statusState.value is StatusState.Loading) {
            return statusState
        }

        // Set before launching so that a second caller arriving before the coroutine starts
        // already sees Loading and does not launch again.
        statusState.value = StatusState.Loading

        coroutineScope.launch {
            statusInternally(statusRequest = statusRequest)
        }

        return statusState
    }

    suspend fun verify(verifyRequest: VerifyRequest): StateFlow<VerifyState> {
        // A verification is already running; share its state instead of starting another
        if (verifyState.value is VerifyState.Loading) {
            return verifyState
        }

        // Set before launching for the same reason; any previous Success or Error is replaced, so
        // new collectors never see the old result.
        verifyState.value = VerifyState.Loading

        coroutineScope.launch {
            verifyInternally(verifyRequest = verifyRequest)
        }

        return verifyState
    }
}
