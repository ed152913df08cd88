/*
 * Verifies in-app purchases and checks their status. Verification looks up the product's billing
 * details and country, then sends the purchase to a remote verifier. A status check asks a remote
 * service for the purchase's current state. Each outcome is saved to the local data source and
 * published through one of two state flows. The public verify and status calls set a loading
 * state, launch the work in the injected scope and return the flow at once, so results arrive
 * later as success or error states. A call made while its flow is loading returns the same flow
 * without starting new work.
 */
package com.elvalia.payboxlib.api.inapp.repository

import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProduct
import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProductData
import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProductLocalDataSource
import com.elvalia.payboxlib.api.inapp.datasource.remote.status.InAppStatusInput
import com.elvalia.payboxlib.api.inapp.datasource.remote.status.InAppStatusRemoteDataSource
import com.elvalia.payboxlib.api.inapp.datasource.remote.status.StatusResponse
import com.elvalia.payboxlib.api.inapp.datasource.remote.verify.InAppVerifyInput
import com.elvalia.payboxlib.api.inapp.datasource.remote.verify.InAppVerifyRemoteDataSource
import com.elvalia.payboxlib.api.inapp.datasource.remote.verify.InAppVerifyResult
import com.elvalia.payboxlib.client.BillingClientController
import com.elvalia.payboxlib.client.product.ProductDetails
import com.elvalia.payboxlib.client.product.ProductInfo
import com.elvalia.payboxlib.client.product.ProductResult
import countryinfo.CountryInfoProvider
import errorcallback.ErrorCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.LogMessage
import logging.Logger
import java.util.concurrent.TimeUnit

/**
 * The country provider, logger and error callback are optional; when one is null, that lookup, log
 * line or error report is skipped.
 */
internal class InAppProductRepository(
    private val scope: CoroutineScope,
    private val billingClientController: BillingClientController,
    private val countryInfoProvider: CountryInfoProvider?,
    private val verifyRemoteDataSource: InAppVerifyRemoteDataSource,
    private val statusRemoteDataSource: InAppStatusRemoteDataSource,
    private val localDataSource: InAppProductLocalDataSource,
    private val logger: Logger?,
    private val errorCallback: ErrorCallback?
) {
    //region API
    private val verifyState = MutableStateFlow<VerifyState>(VerifyState.VerifyStateInitial)
    /**
     * Both flows are shared between the public entry points and the launched workers. Each keeps
     * its last success or error value until the next call sets it back to loading.
     */
    private val statusState = MutableStateFlow<StatusState>(StatusState.StatusStateInitial)

    /**
     * The time is taken before any waiting, so the reported duration includes the product query,
     * the country lookup and the remote call.
     */
    private suspend fun verifyInternally(request: VerifyRequest) {
        val verifyStartInMs = System.currentTimeMillis()

        // Only one product is queried, and only the first returned detail is used.
        val productInfoQuery = arrayListOf(ProductInfo(request.productId))

        // null when the product query does not finish within the timeout
        var productResult: ProductResult? = withTimeoutOrNull(5_000L) {
            billingClientController.getProducts(productInfoQuery)
        }

        // Details exist only for a successful, non-empty result. In every other case the price and
        // currency sent to the verifier are null.
        val productDetails: ProductDetails? =
            (productResult as? ProductResult.ProductResultSuccess)
                ?.productDetailsList
                ?.productDetails
                ?.firstOrNull()

        // Each failed product lookup becomes an exception passed to the error callback, but
        // verification goes on without price data. For example, a success with an empty list
        // reports "product list is empty" and leaves productDetails null.
        when {
            productResult == null -> {
                IllegalStateException(
                    "InApp Verify Error: " + "Product result couldn't fetch in given time."
                )
            }

            productResult is ProductResult.ProductResultError -> {
                IllegalStateException(
                    "InApp Verify Error: " +
                            "code: " + productResult.billingResult.responseCode + " " +
                            ", " +
                            "message: " + productResult.billingResult.debugMessage
                )
            }

            productResult is ProductResult.ProductResultSuccess -> {
                if (productResult.productDetailsList.productDetails.isEmpty()) {
                    IllegalStateException("InApp Verify Error: product list is empty")
                } else null
            }

            else -> null
        }?.let { throwable ->
            errorCallback?.onError(throwable)
        }

        // This can add up to five more seconds, so the remote call may start about ten seconds
        // after the method began.
        val countryInfo = getCountryInfo()

        when (val result = verifyRemoteDataSource.verify(
            InAppVerifyInput(
                packageName = request.packageName,
                orderId = request.orderId,
                productId = request.productId,
                purchaseToken = request.purchaseToken,
                price = productDetails?.price,
                priceCurrencyCode = productDetails?.currencyCode,
                priceCountryCode = countryInfo
            )
        )) {
            is InAppVerifyResult.Success -> {
                // The stored product is built from the fields of the verifier's response, not from
                // the request.
                val inAppProductVerified = InAppProductData.Verified(
                    product = InAppProduct(
                        packageName = result.packageName,
                        productId = result.productId,
                        purchaseToken = result.purchaseToken,
                        purchaseState = result.purchaseState,
                        purchaseTime = result.purchaseTime,
                        quantity = result.quantity,
                    )
                )
                // Both local writes finish before the flow turns to success, so anyone collecting
                // the flow can read the saved data.
                localDataSource.saveInAppProductData(inAppProductVerified)

                localDataSource.verifyInAppProduct(inAppProductVerified)

                // Truncates to whole seconds: 2,900 ms gives 2.
                val verifyTookInSec = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis() - verifyStartInMs
                ).toInt()
                InAppProductRepositoryAnalytics.sendVerifySuccessEvent(
                    verifyTookInSec,
                    request.callerType
                )

                verifyState.value = VerifyState.VerifyStateSuccess(inAppProductVerified)
            }
            is InAppVerifyResult.Failure -> {
                // A failure carries no product, so the not-verified record is built from the
                // request's token and product id.
                val inAppProductNotVerified = InAppProductData.NotVerified(
                    purchaseToken = request.purchaseToken,
                    productId = request.productId
                )
                localDataSource.saveInAppProductData(inAppProductNotVerified)

                val verifyTookInSec = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis() - verifyStartInMs
                ).toInt()
                InAppProductRepositoryAnalytics.sendVerifyFailedEvent(
                    verifyTookInSec,
                    request.callerType
                )

                // The error state carries both the stored not-verified record and the verifier's
                // error.
                verifyState.value =
                    VerifyState.VerifyStateError(inAppProductNotVerified, result.error)
            }
        }
    }

    /**
     * Unlike verification, there is no timeout here, so the flow stays loading until the status
     * call returns.
     */
    private suspend fun statusInternally(request: StatusRequest) {
        when (val result = statusRemoteDataSource.status(
            InAppStatusInput(
                packageName = request.packageName,
                productId = request.productId,
                purchaseToken = request.purchaseToken,
            )
        )) {

            is StatusResponse.StatusResponseSuccess -> {
                val inAppProductData = InAppProductData.Verified(
                    product = InAppProduct(
                        packageName = result.packageName,
                        productId = result.productId,
                        purchaseToken = result.purchaseToken,
                        purchaseState = result.purchaseState,
                        purchaseTime = result.purchaseTime,
                        quantity = result.quantity,
                    )
                )

                // The response overwrites whatever local record came before it.
                localDataSource.saveInAppProductData(inAppProductData)
                statusState.value = StatusState.StatusStateSuccess(inAppProductData = inAppProductData)
            }

            is StatusResponse.StatusResponseError -> {
                // first() takes the value the local flow holds at this moment. That may be an
                // earlier verified or not-verified record, or the empty record left by
                // clearInAppProduct.
                statusState.value = StatusState.StatusStateError(
                    inAppProductData = localDataSource.getInAppProductDataStateFlow().first(),
                    inAppStatusError = result.error
                )
            }
        }
    }

    suspend fun clearInAppProduct() {
        // Only local storage is reset; the verify and status flows keep their last values.
        localDataSource.saveInAppProductData(InAppProductData.empty())
        logger?.log(LogMessage.Info("In App Product cleared."))
    }

    /**
     * Returns null when no provider was given or when it does not answer within five seconds, and
     * each case is logged. The verifier then receives a null country code.
     */
    suspend fun getCountryInfo(): String? {
        if (countryInfoProvider == null) {
            logger?.log(LogMessage.Error(
                message = "Did you forgot to provide CountryInfoProvider to PayBox?",
                throwable = IllegalStateException()
            ))
            return null
        }
        return withTimeoutOrNull(5_000L) {
            countryInfoProvider.getCountryInfo()
        }.also {
            if (it == null) {
                logger?.log(LogMessage.Error(
                    message = "CountryInfoProvider takes longer than " +
                            "expected.",
                    throwable = IllegalStateException()
                ))
            }
        }
    }

    suspend fun status(request: StatusRequest): StateFlow<StatusState> {
        // The guard applies only while work is running. Once the flow holds success or error, a
        // new call starts another request.
        if (statusState.value is StatusState.StatusStateLoading) return statusState

        statusState.value = StatusState.StatusStateLoading
        // The launched job outlives this call, and its lifetime is tied to the injected scope.
        scope.launch {
            statusInternally(request)
        }

        return statusState
    }

    /**
     * Follows the same pattern as status: set loading, launch verifyInternally, and return the
     * shared flow, which the caller collects for the result.
     */
    suspend fun verify(request: VerifyRequest): StateFlow<VerifyState> {
        //todo we should not send multiple verify call. this check is not
        // enough. second call still can be done after network call is
        // returned
        if (verifyState.value is VerifyState.VerifyStateLoading) return verifyState

        verifyState.value = VerifyState.VerifyStateLoading
        scope.launch {
            verifyInternally(request)
        }

        return verifyState
    }
    //endregion
}
