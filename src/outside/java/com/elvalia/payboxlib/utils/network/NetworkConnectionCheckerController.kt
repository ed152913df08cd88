/*
 * Holds a network connection state that starts as Loading and is refreshed by a polling loop over
 * the checker. A collector launched at construction logs each state the flow emits through the
 * logger, when one is given. This collector and the polling job both run in the supplied scope.
 * Each call to checkNetworkConnection cancels and awaits the previous loop before launching a new
 * one.
 */
package com.elvalia.payboxlib.utils.network

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pb.LogMessage
import pb.Logger

internal class NetworkConnectionCheckerController(
    private val scope: CoroutineScope,
    private val logger: Logger?,
    private val checker: NetworkConnectionChecker
) {

    private val state: MutableStateFlow<NetworkConnectionState> =
        MutableStateFlow(NetworkConnectionState.Loading())

    private var checkJob: Job? = null

    init {
        scope.launch {
            state.collect { connectionState ->
                logger?.let {
                    val stateText = when (connectionState) {
                        is NetworkConnectionState.Loading -> "Loading"
                        is NetworkConnectionState.Connected -> "Connected"
                        is NetworkConnectionState.NotConnected -> "Not Connected"
                    }

                    logger.log(
                        LogMessage.Info("Network Connection state: $stateText")
                    )
                }
            }
        }
    }

    /**
     * Cancels the running check job, then starts a new one that updates the
     * `NetworkConnectionState` every ten minutes.
     */
    suspend fun checkNetworkConnection() {
        // Joining the old job first keeps two loops from writing the state at once.
        checkJob?.cancelAndJoin()

        checkJob = scope.launch {
            while (isActive) {
                val connectionResult = checker.hasInternetConnection()

                state.value = if (connectionResult) {
                    NetworkConnectionState.Connected()
                } else {
                    NetworkConnectionState.NotConnected()
                }

                // The first check runs at once, then every ten minutes (600,000 ms) until the job
                // is cancelled.
                delay(TimeUnit.MINUTES.toMillis(10L))
            }
        }
    }
}
