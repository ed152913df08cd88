/*
 * Exception whose message is the code-and-message text the health check controller builds.
 */
package com.elvalia.payboxlib.healthcheck

internal class HealthCheckServerException(
  private val serverErrorMessage: String
) : Exception(serverErrorMessage)
