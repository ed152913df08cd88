/*
 * Calls the health-check service once and turns the outcome into a HealthCheckResult: Success for
 * a successful response, or ServerError when the call throws.
 */
package com.elvalia.payboxlib.healthcheck.datasource

import ob.HealthCheckApi

internal class HealthCheckRemoteDataSource(
    private val service: HealthCheckApi
) {

    suspend fun healthCheck(): HealthCheckResult {
        return try {
            val response = service.healthCheck()

            if (response.isSuccessful) {
                HealthCheckResult.Success
            } else {
                // A non-success response gives ExceptionError with its status code, and a null
                // message falls back to fixed text.
                HealthCheckResult.ExceptionError(
                    errorCode = response.code(),
                    errorThrowable = IllegalStateException(
                        response.message() ?: "Empty error message."
                    )
                )
            }
        } catch (exception: Exception) {
            HealthCheckResult.ServerError(throwable = exception)
        }
    }
}
