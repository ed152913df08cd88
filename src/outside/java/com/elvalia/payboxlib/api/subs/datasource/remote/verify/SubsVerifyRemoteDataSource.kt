/*
 * Sends a subscription purchase to the verify endpoint and maps the outcome to a
 * SubscriptionVerifyResult. verify copies the params into a request body and calls the service. It
 * returns the mapped body on a 2xx reply, an Error holding the HTTP message otherwise, or an Error
 * wrapping any thrown exception.
 */
package com.elvalia.payboxlib.api.subs.datasource.remote.verify

import com.elvalia.payboxlib.api.subs.datasource.remote.retrofit.model.SubscriptionVerifyRequest
import subscriptionapi.SubscriptionApi

class SubsVerifyRemoteDataSource(
    val service: SubscriptionApi
) {

    suspend fun verify(
        params: SubscriptionVerifyParams
    ): SubscriptionVerifyResult {
        return try {
            val request = SubscriptionVerifyRequest(
                purchaseTime = params.purchaseTime,
                purchaseToken = params.purchaseToken,
                productId = params.productId,
                packageName = params.packageName,
                userIdResult = params.userIdResult,
                appContent = params.appContent,
                configContent = params.configContent
            )

            val response = service.verify(request = request)

            if (response.isSuccessful) {
                // Converts the response body into a verify result
                mapToVerifyResult(response.body())
            } else {
                SubscriptionVerifyResult.Error(
                    source = IllegalStateException(response.message())
                )
            }
        } catch (exception: Exception) {
            // Exceptions from the request, the network call or mapToVerifyResult all end up here
            // as an Error result.
            SubscriptionVerifyResult.Error(exception)
        }
    }
}
