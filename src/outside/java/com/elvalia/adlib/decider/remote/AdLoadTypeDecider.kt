/*
 * Picks an ad loading type, either bidding or waterfall, from a resource flag, a Firebase Realtime
 * Database value and a locally stored fallback. When the resource flag is false the decision is
 * bidding at once. Otherwise three coroutines start together. One reads the database into
 * remoteTypeState, one waits up to five seconds for that value and publishes the final choice to
 * adLoadTypeState, and one saves any valid remote answer to shared preferences for later timeouts.
 * Consumers should collect adLoadTypeFlow and wait while it still holds NOT_DECIDED.
 */
package com.elvalia.adlib.decider.remote

import android.content.Context
import android.util.Log
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.elvalia.adlib.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

internal class AdLoadTypeDecider(
    appContext: Context
) {

    /**
     * Lazy, so the preferences file is opened only on the remote path, when a fallback is read or
     * a remote answer is saved.
     */
    private val sharedPrefs by lazy {
        appContext.getSharedPreferences("lyre_ad_load_type3", Context.MODE_PRIVATE)
    }

    /**
     * Holds the raw remote outcome and stays NOT_DECIDED until a listener or the exception handler
     * sets it, so waiters filter out that starting value.
     */
    private val remoteTypeState = MutableStateFlow(AdLoadType.NOT_DECIDED)

    /**
     * The published decision, which only BIDDING or WATERFALL ever replaces.
     */
    private val adLoadTypeState = MutableStateFlow(AdLoadType.NOT_DECIDED)
    val adLoadTypeFlow = adLoadTypeState.asStateFlow()

    init {
        val useDbToDecideAdLoadType = appContext.resources.getBoolean(R.bool.use_db_to_decide_ad_load_type)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        if (!useDbToDecideAdLoadType) {
            adLoadTypeState.value = AdLoadType.BIDDING
        } else {
            // GET REMOTE VALUE NON-BLOCKING
            scope.launch {
                // Catches only exceptions thrown while starting the read. Success and failure
                // inside the listeners set the state themselves.
                runCatching {
                    Firebase.database.reference.get().addOnSuccessListener {
                        // A root value that is missing or not a Long becomes -1.
                        val typeValue: Long = (it.value as? Long) ?: -1
                        // For example, 1 gives BIDDING, 0 gives RETURNS_WRONGLY and 3 gives
                        // REMOTE_FAILED.
                        val type = when (typeValue) {
                            1L -> AdLoadType.BIDDING
                            2L -> AdLoadType.WATERFALL
                            0L, -1L -> AdLoadType.NOT_DECIDED_SINCE_REMOTE_RETURNS_WRONGLY
                            else -> {
                                AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED
                            }
                        }
                        remoteTypeState.value = type
                    }.addOnFailureListener {
                        remoteTypeState.value = AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED
                    }
                }.exceptionOrNull()?.let {
                    remoteTypeState.value = AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED
                    // With no reporter registered the exception is only logged here.
                    if (LyrebirdErrorReporter.errorReporterListener == null) {
                        Log.e(
                            "LyrebirdErrorReporter",
                            "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?"
                        )
                    }
                    LyrebirdErrorReporter.errorReporterListener?.report(it)
                }
            }

            // WAIT FOR REMOTE VALUE, ON TIMEOUT FALL BACK TO LOCAL
            scope.launch {
                adLoadTypeState.value = provideAdLoadType()
            }

            // IN BACKGROUND, STORE REMOTE VALUE IN LOCAL SO THAT IF WE TIME OUT WE WILL USE THE LATEST REMOTE VALUE
            scope.launch {
                // This wait has no timeout. A late remote answer is still saved after
                // provideAdLoadType has given up, so the next instance can use it.
                val remoteType = remoteTypeState.filter { it != AdLoadType.NOT_DECIDED }
                    .first()
                if (remoteType == AdLoadType.BIDDING || remoteType == AdLoadType.WATERFALL) {
                    sharedPrefs.edit().putInt("type", remoteType.id).apply()
                }
            }
        }
    }

    private suspend fun provideAdLoadType(): AdLoadType {
        // Null means no remote outcome within 5000 ms.
        val remoteType = withTimeoutOrNull(5000) {
            remoteTypeState.filter { it != AdLoadType.NOT_DECIDED }.first()
        }
        if (remoteType == null || remoteType == AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED || remoteType == AdLoadType.NOT_DECIDED_SINCE_REMOTE_RETURNS_WRONGLY) {
            val localType = sharedPrefs.getInt("type", AdLoadType.NOT_DECIDED.id).run {
                when (this) {
                    AdLoadType.BIDDING.id -> AdLoadType.BIDDING
                    AdLoadType.WATERFALL.id -> AdLoadType.WATERFALL
                    else -> null
                }
            }
            return when (localType) {
                null -> AdLoadType.BIDDING
                AdLoadType.BIDDING, AdLoadType.WATERFALL -> {
                    // Here remoteType is null, FAILED or RETURNS_WRONGLY. Null matches none of the
                    // listed constants, so only a timeout returns the stored type. For example, a
                    // timeout with WATERFALL stored gives WATERFALL, while a failure with
                    // WATERFALL stored gives BIDDING.
                    when (remoteType) {
                        AdLoadType.NOT_DECIDED_SINCE_REMOTE_RETURNS_WRONGLY,
                        AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED,
                        AdLoadType.NOT_DECIDED -> {
                            AdLoadType.BIDDING
                        }

                        else -> {
                            localType
                        }
                    }
                }

                AdLoadType.NOT_DECIDED -> {
                    AdLoadType.BIDDING
                }

                AdLoadType.NOT_DECIDED_SINCE_REMOTE_FAILED -> {
                    AdLoadType.BIDDING
                }

                AdLoadType.NOT_DECIDED_SINCE_REMOTE_RETURNS_WRONGLY -> {
                    AdLoadType.BIDDING
                }
            }
        } else {
            return remoteType
        }
    }

}
