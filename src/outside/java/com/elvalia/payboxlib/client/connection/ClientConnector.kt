/*
 * Keeps a BillingClient connected and publishes its connection state through a StateFlow, retrying
 * failed connections with a growing delay. Creating the connector launches startConnection in the
 * given scope. startConnectionAndObserve wraps the client's listener in a callbackFlow of response
 * codes, and each code is handled in a new coroutine that sets the state and may store a
 * retryConnection coroutine in retryJob. The state, retryCount and retryJob are shared by these
 * coroutines; only reconnect takes the mutex.
 */
package com.elvalia.payboxlib.client.connection

import callbacks.ErrorCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.LogMessage
import logging.Logger
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class ClientConnector(
    private val billingClient: BillingClient,
    private val scope: CoroutineScope,
    private val errorCallback: ErrorCallback?,
    private val logger: Logger
) {
    private val mutex = Mutex()

    private val maxRetryCount = 5
    /**
     * Counts retries since the last startConnection or successful connection; codes 0 and 3 reset
     * it to 0.
     */
    private var retryCount = 0

    /**
     * Each newly received response code cancels this job before handling the code.
     */
    private var retryJob: Job? = null
    private val state = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    /**
     * Exposes the same flow object as state.
     */
    val connectionState = state

    /**
     * Starts connecting as soon as the connector is created
     */
    init {
        scope.launch {
            startConnection()
        }
    }

    /**
     *  Reconnect the startConnection to play services
     *  Max retry count: 5
     */
    private suspend fun retryConnection() {
        // Do not allow reconnect if the state is reconnecting or connecting
        if (state.value is ConnectionState.Retrying || state.value is ConnectionState.Connecting) {
            return
        }
        log(LogMessage.Info("Billing client retrying. Retry Count: $retryCount"))
        // Example: after the first failure the count goes from 0 to 1, the state becomes
        // Retrying(1) and the wait is 1 s; the fifth call reaches 5 and sets Failed(-99) instead
        // of waiting.
        retryCount++
        state.value = ConnectionState.Retrying(retryCount)
        if (retryCount >= maxRetryCount) {
            state.value = createErrorState(-99)
            val error = ClientConnectionError()
            log(LogMessage.Error(error.message, error))
            errorCallback?.onError(error)
            cancelRetryJob()
        } else {
            // Retry in 1, 4, 9, 16 seconds
            val backoff = TimeUnit.SECONDS.toMillis(retryCount.toDouble().pow(2.0).toLong())
            delay(backoff)
            // Calls the observer directly rather than startConnection, so retryCount keeps growing
            // and the state stays Retrying until a new code arrives.
            startConnectionAndObserve()
        }
    }

    private fun createErrorState(responseCode: Int): ConnectionState.Failed {
        // The second argument becomes true once retries are exhausted, including when a start
        // failure forces retryCount to the maximum.
        return ConnectionState.Failed(responseCode, retryCount >= maxRetryCount)
    }

    private fun log(message: LogMessage) {
        logger.log(message)
    }

    /**
     * Reconnect to service
     */
    suspend fun reconnect() {
        mutex.withLock {
            val currentState = state.value
            // A running retry already schedules its own reconnection
            if (currentState is ConnectionState.Retrying) {
                return@withLock
            }
            // Example: Failed after five retries connects, and so does Disconnected from code 3;
            // Failed with retryCount 2, Connected or Idle does nothing.
            val shouldConnect = currentState !is ConnectionState.Connecting &&
                ((currentState is ConnectionState.Failed && retryCount >= maxRetryCount)
                        || currentState is ConnectionState.Disconnected)

            if (shouldConnect) {
                startConnection()
            }
        }
    }

    private suspend fun cancelRetryJob() {
        retryJob?.let {
            // Joining waits for the old retry coroutine to finish, so two retry sequences do not
            // run at once.
            if (it.isActive) it.cancelAndJoin()
        }
        retryJob = null
    }

    private suspend fun startConnection() {
        cancelRetryJob()
        // Resetting means a fresh sequence of backoffs starts again at 1 s.
        retryCount = 0
        state.value = ConnectionState.Connecting
        startConnectionAndObserve()
    }

    private suspend fun startConnectionAndObserve() {
        // Collection returns only after the producer is cancelled, so startConnection, and
        // reconnect holding the mutex, stay suspended while a connection lasts.
        callbackFlow {
            val listener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode
                    runCatching { trySend(responseCode) }
                    // Code 0 leaves the flow open so a later disconnect can still be reported; any
                    // other code ends it after being sent.
                    if (responseCode != 0) {
                        cancel(CancellationException("onBillingSetupFinished failed with responseCode=$responseCode"))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // The collector maps -1 to Failed(-100) and schedules a retry.
                    runCatching { trySend(-1) }
                    cancel(CancellationException("onBillingServiceDisconnected"))
                }
            }
            try {
                billingClient.startConnection(listener)
            } catch (exception: IllegalStateException) {
                errorCallback?.onError(exception)
                runCatching {
                    // Forcing the count to the maximum makes -101 yield a terminal Failed state;
                    // the scheduled retryConnection then raises the count to 6 and reports
                    // Failed(-99) at once, without a delay.
                    retryCount =
                        maxRetryCount // Define flag which retry error occur to avoid retrying again
                    trySend(-101)
                }
                cancel(CancellationException(exception.message.toString()))
            }
            // The empty block keeps the producer alive until cancellation without unregistering
            // anything.
            awaitClose { }
        }.collectLatest {
            // Handling runs in a separate coroutine, so collectLatest does not cancel a handler
            // when the next code arrives.
            scope.launch {
                cancelRetryJob()
                when (it) {
                    0 -> {
                        state.value = ConnectionState.Connected
                        retryCount = 0
                        log(LogMessage.Info("Billing client connected."))
                    }
                    -1 -> {
                        state.value =
                            createErrorState(-100)
                        log(LogMessage.Info("Billing client disconnected. -100"))
                        retryJob = scope.launch {
                            retryConnection()
                        }
                    }
                    3 -> {
                        // No retry is scheduled for this response code
                        state.value = ConnectionState.Disconnected(it)
                        // reconnect treats this Disconnected state as eligible for a new
                        // connection.
                        retryCount = 0
                        log(LogMessage.Info("Billing client service unavailable: BILLING."))
                    }
                    else -> {
                        state.value = createErrorState(it)
                        log(LogMessage.Info("Billing client disconnected. $it"))
                        retryJob = scope.launch {
                            retryConnection()
                        }
                    }
                }
            }
        }
    }
}
