/*
 * Forwards three event names from the analytics reporter to AppsFlyer. proView and proContinue are
 * logged with no parameters. proSuccess is logged at once with a USD revenue value; then a
 * coroutine reads the first in-app product data and logs iap_direct_charge with the same
 * parameters only when that data is Verified with STANDARD status.
 */
package com.elvalia.initlib.initializers.optional.eventbox

import androidx.lifecycle.k0_2
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.internal.ads.u0_2
import com.elvalia.payboxlib.PayBoxInstance
import com.elvalia.payboxlib.api.subs.datasource.local.SubStatusType
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.elvalia.analyticslib.eventbox.EventRequest
import net.elvalia.analyticslib.eventbox.ReporterData

class ReporterDataListener(private val provider: EventBoxAppsFlyerTrackerProvider) :
    ReporterData.Reporter.Custom.Tracker {
    override fun track(eventRequest: EventRequest) {
        // There is no else branch, so any other event name does nothing.
        when (eventRequest.eventName) {
            "proSuccess" -> {
                // The revenue value is read once here, and both the proSuccess and
                // iap_direct_charge events reuse this map.
                val params = mapOf(
                    "af_currency" to "USD",
                    "af_revenue" to u0_2.k.a()
                )

                AppsFlyerLib.getInstance().logEvent(
                    provider.appCtx,
                    "proSuccess",
                    params
                )

                // launch returns immediately, so track finishes before the subscription check; the
                // second event depends on provider.coroutineScope still running.
                provider.coroutineScope.launch {
                    // first suspends until the flow gives a value; a null value ends the coroutine
                    // without logging.
                    val inAppProductData = PayBoxInstance.getInAppProductDataFlow().first() ?: return@launch

                    when (inAppProductData) {
                        is SubscriptionData.NotVerified -> {
                            // NotVerified data sends an exception to k0_2.g instead of logging the
                            // charge.
                            k0_2.g(IllegalStateException("Appsflyer event payment not verified"))
                            return@launch
                        }
                        is SubscriptionData.Verified -> {
                            // Verified data with any other status type logs nothing further.
                            if (inAppProductData.subStatusType == SubStatusType.STANDARD) {

                                AppsFlyerLib.getInstance().logEvent(
                                    provider.appCtx,
                                    "iap_direct_charge",
                                    params
                                )
                            }
                        }
                        else -> Unit
                    }
                }
            }
            "proView" -> {
                AppsFlyerLib.getInstance().logEvent(
                    provider.appCtx,
                    "proView",
                    emptyMap()
                )
            }
            "proContinue" -> {
                AppsFlyerLib.getInstance().logEvent(
                    provider.appCtx,
                    "proContinue",
                    emptyMap()
                )
            }
        }
    }
}
