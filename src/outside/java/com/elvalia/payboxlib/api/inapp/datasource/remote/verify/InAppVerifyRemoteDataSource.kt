/*
 * Builds a verification request from an InAppVerifyInput, sends it through the API's suspend call
 * and maps the HTTP reply into an InAppVerifyResult. The checks run in order: a failed HTTP status
 * first, then a missing body, and only then is the body turned into a Success.
 */
package com.elvalia.payboxlib.api.inapp.datasource.remote.verify

import com.elvalia.payboxlib.api.inapp.datasource.remote.retrofit.model.InAppProductVerifyDataResponse
import com.elvalia.payboxlib.api.inapp.datasource.remote.retrofit.model.InAppProductVerifyRequest
import inappapi.InAppProductApi
import retrofit2.Response

internal class InAppVerifyRemoteDataSource(private val inAppProductAPI: InAppProductApi) {

    suspend fun verify(inAppVerifyInput: InAppVerifyInput): InAppVerifyResult {
        // The arguments are positional, so their order must match the request constructor's
        // parameter order.
        val inAppProductVerifyRequest = InAppProductVerifyRequest(
            inAppVerifyInput.packageName,
            inAppVerifyInput.productId,
            inAppVerifyInput.purchaseToken,
            inAppVerifyInput.orderId,
            inAppVerifyInput.price,
            inAppVerifyInput.currency,
            inAppVerifyInput.developerPayload
        )

        val response: Response<InAppProductVerifyDataResponse> =
            inAppProductAPI.verifyPurchase(inAppProductVerifyRequest)

        // A non-2xx status returns a Failure that carries the raw HTTP status message, without
        // reading the body.
        if (!response.isSuccessful) return InAppVerifyResult.Failure(IllegalStateException(response.raw().message))

        // A successful status with no body still counts as a Failure.
        val body =
            response.body() ?: return InAppVerifyResult.Failure(IllegalStateException("Empty Body."))

        val credit = body.data.credit

        return InAppVerifyResult.Success(
            invoiceToken = body.data.invoice_token,
            orderId = body.data.transaction_id,
            productId = body.data.product_id,
            inUseCredit = credit?.in_use ?: 0,
            remainingCredit = credit?.remaining ?: 0,
            totalCredit = credit?.total ?: 0
        )
    }
}
