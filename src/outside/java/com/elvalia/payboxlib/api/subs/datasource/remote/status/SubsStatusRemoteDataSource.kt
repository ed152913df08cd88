/*
 * Fetches a subscription's status for a purchase token and product id, and returns a
 * SubscriptionStatusResult for a successful reply, an HTTP failure or a thrown exception instead
 * of throwing.
 */
package com.elvalia.payboxlib.api.subs.datasource.remote.status

import subscriptionapi.SubscriptionApi

class SubsStatusRemoteDataSource(
    val service: SubscriptionApi
) {

    suspend fun status(
        params: SubscriptionStatusParams
    ): SubscriptionStatusResult {
        return try {
            val response = service.status(params.purchaseToken, params.productId)

            // isSuccessful covers 2xx codes only, and the body may still be null when it is passed
            // on.
            if (response.isSuccessful) {
                // Converts the response body into a status result
                mapToStatusResult(response.body())
            } else {
                SubscriptionStatusResult.Error(
                    source = IllegalStateException(response.message())
                )
            }
        } catch (exception: Exception) {
            SubscriptionStatusResult.Error(exception)
        }
    }
}
