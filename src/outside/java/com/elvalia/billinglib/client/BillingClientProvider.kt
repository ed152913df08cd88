/*
 * Wraps a Play Billing client, tracks its connection as a stream of states, and reconnects with
 * growing delays. Building the provider creates the client, with this object as the purchase and
 * setup listener, and starts connecting at once. Setup and disconnect callbacks push states into
 * connectionState, and every result other than CONNECTED schedules a retry. isServiceAvailable and
 * connect let callers wait on that shared state, while purchase updates are passed on to the
 * listeners list.
 */
package com.elvalia.billinglib.client

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BillingClientProvider(
    context: Context
) : BillingClientStateListener, PurchasesUpdatedListener {

    private val billingClient: BillingClient
    private val listeners = ArrayList<PurchasesUpdatedListener>()

    /**
     * A BehaviorSubject replays its latest state to each new subscriber, so connect completes at
     * once if the client is already CONNECTED.
     */
    private val connectionState = BehaviorSubject.create<ClientConnectionState>()
    /**
     * Starts at one second and grows only inside the retry coroutine, so waits run 1s, 2s, 4s and
     * so on.
     */
    private var retryDelay = 1.seconds
    private var retryJob: Job? = null

    init {
        billingClient = BillingClient.newBuilder(context.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
            .also { client ->
                connectionState.onNext(ClientConnectionState.CONNECTING)
                client.startConnection(this)
            }
    }

    fun isServiceAvailable(): Observable<Boolean> {
        return Observable.create { emitter ->
            connectionState.onNext(ClientConnectionState.CONNECTING)
            billingClient.startConnection(this)
            // The replayed CONNECTING state is filtered out, so the first settled state decides
            // the answer; only BILLING_UNAVAILABLE yields false, while ERROR or DISCONNECTED still
            // yield true.
            connectionState
                .filter { it != ClientConnectionState.CONNECTING }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    emitter.onNext(ClientConnectionState.SERVICE_UNAVAILABLE != it)
                    emitter.onComplete()
                }
        }
    }

    /**
     * Never errors; it completes only once a CONNECTED state appears and otherwise waits through
     * retries.
     */
    fun connect(): Completable {
        return Completable.create { emitter ->
            connectionState
                .filter { it == ClientConnectionState.CONNECTED }
                .subscribeOn(Schedulers.io())
                .subscribe { emitter.onComplete() }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        listeners.forEach { listener ->
            listener.onPurchasesUpdated(result, purchases)
        }
    }

    /**
     * Any failure code (DISCONNECTED, SERVICE_UNAVAILABLE or ERROR) falls through to a retry, so a
     * setup failure keeps the client trying to reconnect.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        val state = when (result.responseCode) {
            BillingResponseCode.OK -> ClientConnectionState.CONNECTED
            BillingResponseCode.BILLING_UNAVAILABLE -> ClientConnectionState.SERVICE_UNAVAILABLE
            BillingResponseCode.SERVICE_DISCONNECTED -> ClientConnectionState.DISCONNECTED
            else -> ClientConnectionState.ERROR
        }
        connectionState.onNext(state)
        if (state != ClientConnectionState.CONNECTED) {
            scheduleRetryConnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        connectionState.onNext(ClientConnectionState.DISCONNECTED)
        scheduleRetryConnection()
    }

    private fun scheduleRetryConnection() {
        // Keeps at most one pending retry, so repeated failure callbacks while a retry is waiting
        // do not stack extra connection attempts.
        if (retryJob?.isActive == true) {
            return
        }
        retryJob = GlobalScope.launch {
            // Retry delay doubles after each attempt, waiting at most 15 minutes
            val reconnectDelay = retryDelay.coerceAtMost(15.minutes)
            delay(reconnectDelay)
            connectionState.onNext(ClientConnectionState.CONNECTING)
            billingClient.startConnection(this@BillingClientProvider)
            retryDelay *= 2
        }
    }
}
