/*
 * Asks the remote API for a purchase's status by product id, purchase token and order id, and
 * turns the HTTP reply into a StatusResponse: either Success with invoice, transaction and credit
 * figures, or Error wrapping an IllegalStateException.
 */
package com.elvalia.payboxlib.api.inapp.datasource.remote.status

import api.InAppProductApi

internal class InAppStatusRemoteDataSource(private val inAppProductAPI: InAppProductApi) {

    suspend fun status(request: StatusRequest): StatusResponse {
        val response = inAppProductAPI.getStatus(
            productId = request.productId,
            purchaseToken = request.purchaseToken,
            orderId = request.orderId
        )

        return if (response.isSuccessful) {
            response.body().let {
                // A successful response can still arrive without a body, and that case is reported
                // as an Error.
                if (it == null) {
                    StatusResponse.Error(
                        error = IllegalStateException("Empty Body.")
                    )
                } else {
                    // Missing credit data becomes zeros, so a body with no credit gives inUse,
                    // remaining and total all 0.
                    StatusResponse.Success(
                        invoiceToken = it.data.invoice_token,
                        transactionId = it.data.transaction_id,
                        productId = it.data.product_id,
                        inUse = it.data.credit?.in_use ?: 0,
                        remaining = it.data.credit?.remaining ?: 0,
                        total = it.data.credit?.total ?: 0
                    )
                }
            }
        } else {
            // Non-2xx responses use the HTTP status message as the error text.
            StatusResponse.Error(
                error = IllegalStateException(response.message())
            )
        }
    }
}
