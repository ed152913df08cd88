package com.elvalia.payboxlib.utils.network

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * This class provides a utility method for checking an active internet connection.
 */
internal class NetworkConnectionChecker {
    /**
     * Tries to connect to a public DNS server within a timeout.
     *
     * @return true when there is a connection, otherwise false.
     */
    suspend fun hasInternetConnection(): Boolean {
        // Caps the whole check at 5 s; on timeout the null result becomes false, so slow networks
        // never throw here.
        return withTimeoutOrNull(5 * 1000L) {
            withContext(Dispatchers.IO) {
                try {
                    val socket = Socket()
                    val socketAddress = InetSocketAddress("8.8.8.8", 53)

                    // The 1500 ms connect timeout fits within the 5 s cap. Any failure, including
                    // this timeout, counts as no connection.
                    socket.connect(socketAddress, 1500)
                    socket.close()

                    true
                } catch (exception: Exception) {
                    false
                }
            }
        } ?: false
    }
}
