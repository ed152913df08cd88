/*
 * Fetches the current Firebase Messaging token and saves it to UserDataSource when one arrives. It
 * always returns the data source's token flow, so callers still get a previously stored token when
 * the fetch fails. retrievePushToken bridges the token Task into a suspend call and yields a null
 * token on failure.
 */
package net.elvalia.analyticslib.eventbox.internal.push

import callbacks.ErrorCallback
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import net.elvalia.analyticslib.eventbox.internal.user.UserDataSource

internal class PushTokenProvider(
    private val userDataSource: UserDataSource,
    private val errorCallback: ErrorCallback?,
) {
    suspend fun getPushToken(): Flow<String> {
        // runCatching swallows any exception from the fetch. A null token skips saving but the
        // stored flow is still returned.
        runCatching { retrievePushToken() }
            .getOrNull()
            ?.token
            ?.also { token -> userDataSource.saveToken(token) }
        return userDataSource.getPushToken()
    }

    private suspend fun retrievePushToken(): Result {
        return suspendCancellableCoroutine { continuation ->
            try {
                val pushClient = FirebaseMessaging.getInstance()
                val pushTask = pushClient.token
                pushTask.addOnCompleteListener {
                    if (it.isSuccessful) {
                        // The empty lambda is the onCancellation handler, so nothing runs if the
                        // coroutine is cancelled after this resume.
                        continuation.resume(Result(it.result)) {
                        }
                    } else {
                        continuation.resume(Result(null)) {}
                    }
                }
            } catch (exception: Exception) {
                // Only exceptions thrown while starting the request reach errorCallback. An
                // unsuccessful task resumes with null without reporting anything.
                errorCallback?.onError(exception)
                // The token request never started, so complete without a token
                if (continuation.isActive) continuation.resume(Result(null)) {}
            }
            continuation.invokeOnCancellation {
            }
        }
    }

    private data class Result(val token: String?)
}
