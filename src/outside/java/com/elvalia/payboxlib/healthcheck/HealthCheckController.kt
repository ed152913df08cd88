/*
 * Runs a remote health check as soon as the controller is built and publishes each step through
 * the state flow. Each check runs in a new job on the given scope. A server or exception result
 * sets Unhealthy or Error and schedules a retry after a growing delay, and a success sets Healthy
 * and resets the retry counter. A second coroutine watches the state and reports the Error states
 * it sees to the optional listener.
 */
package com.elvalia.payboxlib.healthcheck

import callback.ErrorCallback
import com.elvalia.payboxlib.healthcheck.datasource.HealthCheckRemoteDataSource
import com.elvalia.payboxlib.healthcheck.datasource.HealthCheckResult
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class HealthCheckController(
  private val remoteDataSource: HealthCheckRemoteDataSource,
  private val scope: CoroutineScope,
  private val errorListener: ErrorCallback?
) {
  /**
   * Counts consecutive failed checks; the success branch resets it to zero.
   */
  private var retryCount: Int = 0
  private var healthCheckJob: Job? = null

  val state = MutableStateFlow<HealthCheckState>(HealthCheckState.Loading)

  init {
    scope.launch { healthCheckInternally() }
    scope.launch {
      state.collect {
        if (it is HealthCheckState.Error) {
          errorListener?.onError(
            HealthCheckServerException(
              "${it.code ?: -1} : ${it.message}"
            )
          )
        }
      }
    }
  }

  private suspend fun retryIfNeed() {
    // After the eighth consecutive failure no retry is scheduled and the last Unhealthy or Error
    // state stays, so retries wait 1 through 49 seconds.
    retryCount++

    if (retryCount >= 8) return

    state.value = HealthCheckState.Retrying

    // Quadratic backoff in seconds: 1, 4, 9, ...
    delay(TimeUnit.SECONDS.toMillis(retryCount.toDouble().pow(2).toLong()))

    // This runs inside the still-active check job, so the next check starts before that job
    // finishes.
    healthCheckInternally()
  }

  private suspend fun healthCheckInternally() {
    // A retry runs inside the current check job, which must not cancel itself.
    healthCheckJob?.takeIf { it != coroutineContext[Job] }?.cancelAndJoin()
    healthCheckJob = scope.launch {
      state.value = HealthCheckState.Loading
      when (val result = remoteDataSource.healthCheck()) {
        is HealthCheckResult.ServerError -> {
          state.value = HealthCheckState.Unhealthy
          retryIfNeed()
        }
        is HealthCheckResult.ExceptionError -> {
          // A missing code stays null here and is shown as -1 when the listener is told.
          state.value = HealthCheckState.Error(message = result.throwable.message.orEmpty(), code = result.code)
          retryIfNeed()
        }
        HealthCheckResult.Success -> {
          state.value = HealthCheckState.Healthy
          retryCount = 0
        }
      }
    }
  }
}
