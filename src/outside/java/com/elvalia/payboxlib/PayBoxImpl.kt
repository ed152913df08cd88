/*
 * Wires a billing client, subscription and in-app product repositories, their purchase and sync
 * controllers, a health check and a network checker onto one coroutine scope, one purchase cache
 * and one preference store. A purchase first runs the billing launch, then goes to the
 * subscription or in-app process controller by product type. Sync restarts the health check when
 * it is not already healthy or running, then runs the chosen kind of sync. On construction it
 * streams the stored subscription and in-app data into analytics user properties and a pro-status
 * flag, and it registers a lifecycle callback that syncs and refetches product details.
 */
package com.elvalia.payboxlib

import android.app.Activity
import android.content.Context
import androidx.activity.v_2
import androidx.appcompat.widget.i_2
import androidx.appcompat.widget.m1_2
import androidx.lifecycle.ProcessLifecycleOwner
import cache.PurchaseCache
import callback.ErrorCallback
import com.google.android.gms.internal.ads.wp2
import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProductData
import com.elvalia.payboxlib.api.inapp.datasource.local.InAppProductLocalDataSource
import com.elvalia.payboxlib.api.inapp.datasource.remote.status.InAppStatusRemoteDataSource
import com.elvalia.payboxlib.api.inapp.datasource.remote.verify.InAppVerifyRemoteDataSource
import com.elvalia.payboxlib.api.inapp.repository.InAppProductRepository
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionData
import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionLocalDataSource
import com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusRemoteDataSource
import com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyRemoteDataSource
import com.elvalia.payboxlib.api.subs.repository.SubscriptionRepository
import com.elvalia.payboxlib.client.BillingClientController
import com.elvalia.payboxlib.client.product.ProductInfo
import com.elvalia.payboxlib.client.purchase.launcher.PurchaseParams
import com.elvalia.payboxlib.controller.purchase.inapp.InAppProductPurchaseProcessController
import com.elvalia.payboxlib.controller.purchase.subs.SubscriptionPurchaseProcessController
import com.elvalia.payboxlib.controller.sync.InAppProductSyncController
import com.elvalia.payboxlib.controller.sync.SubscriptionSyncController
import com.elvalia.payboxlib.controller.sync.SyncController
import com.elvalia.payboxlib.healthcheck.HealthCheckController
import com.elvalia.payboxlib.healthcheck.HealthCheckState
import com.elvalia.payboxlib.healthcheck.datasource.HealthCheckRemoteDataSource
import com.elvalia.payboxlib.lifecycle.AppOnResumeCallback
import com.elvalia.payboxlib.utils.network.NetworkConnectionChecker
import com.elvalia.payboxlib.utils.network.NetworkConnectionCheckerController
import config.Config
import config.Logger
import converter.ConverterFactoryProvider
import country.CountryInfoProvider
import errors.Errors
import health.HealthCheckApi
import history.InAppProductHistoryController
import inapp.InAppProductApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.elvalia.analyticslib.eventbox.EventBox
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import preferences.PreferenceStore
import retrofit2.Retrofit
import subscription.SubscriptionApi
import java.util.concurrent.TimeUnit

/**
 * The environment only picks the subscription base URL, debug only feeds the combined Config, and
 * products is the list whose details are fetched each time the lifecycle callback runs.
 */
internal class PayBoxImpl(
    private val appContext: Context,
    environment: PayBoxEnvironment?,
    private val defaultSyncType: SyncType,
    private val errorReporter: CountryInfoProvider,
    errorCallback: ErrorCallback,
    private val config: Logger,
    private val products: List<ProductInfo>?,
    debug: Boolean
) {
    /**
     * SupervisorJob keeps one failed child, such as a sync or a collector, from cancelling the
     * others, and every controller and init collector runs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Combines the debug flag with the logger; the billing, subscription and network parts get
     * this object, while the in-app parts are given the raw logger instead.
     */
    private val payBoxConfig = Config(debug, config)
    /**
     * Shared by both purchase process controllers and both sync controllers, so results from a
     * purchase and from a sync meet in one cache.
     */
    private val purchaseCache = PurchaseCache()
    private val preferenceStore = PreferenceStore(appContext)

    // clients
    private val billingController = BillingClientController(
        context = appContext,
        scope = scope,
        errorCallback = errorCallback,
        config = payBoxConfig
    )

    /**
     * Kotlin's default lazy is synchronized, so the client and Retrofit service are built once, on
     * first use, and the verify and status data sources both read this same instance.
     */
    private val inAppProductAPI = lazy {
        OkHttpClient.Builder()
            .connectTimeout(1L, TimeUnit.MINUTES)
            .readTimeout(1L, TimeUnit.MINUTES)
            .writeTimeout(1L, TimeUnit.MINUTES)
            .addInterceptor(HttpLoggingInterceptor().apply {
                // The same flag that turns on full body logging also selects the dev base URL
                // below.
                level =
                    if (v_2.c.a) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            })
            .build()
            .let { httpClient ->
                Retrofit.Builder()
                    .addConverterFactory(ConverterFactoryProvider.create())
                    .baseUrl(if (v_2.c.a) "https://purchase-api-dev.example/" else "https://purchase-api.example/")
                    .client(httpClient)
                    .build()
            }.create(InAppProductApi::class.java)
    }

    // repositories
    private val subscriptionRepository: SubscriptionRepository = let {

        // Built eagerly, because the subscription purchase and sync controllers below are created
        // at construction and need the repository right away.
        val api =
            OkHttpClient.Builder()
                .connectTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level =
                        if (v_2.c.a) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                })
                .build()
                .let { httpClient ->
                    Retrofit.Builder().addConverterFactory(ConverterFactoryProvider.create())
                        .baseUrl(
                            when (environment) {
                                // With no environment given, the flag decides between the dev and
                                // production hosts.
                                null -> if (v_2.c.a) "https://subscription-api-dev.example/" else "https://subscription-api.example/"
                                // An explicit environment overrides the flag; for example,
                                // PRODUCTION with the flag set still uses the production host.
                                PayBoxEnvironment.PRODUCTION -> "https://subscription-api.example/"
                                PayBoxEnvironment.TESTING -> "https://subscription-api-dev.example/"
                            }
                        )
                        .client(httpClient)
                        .build()
                }.create(SubscriptionApi::class.java)

        // Verify and status data sources share the one api instance, and each has its own mapper
        // for its responses.
        SubscriptionRepository(
            SubsVerifyRemoteDataSource(api),
            com.elvalia.payboxlib.api.subs.datasource.remote.verify.SubsVerifyMapper(),
            SubsStatusRemoteDataSource(api),
            com.elvalia.payboxlib.api.subs.datasource.remote.status.SubsStatusMapper(),
            SubscriptionLocalDataSource(appContext, scope, errorCallback),
            payBoxConfig,
            scope
        )
    }

    /**
     * Reads the lazy API, so the first use of this source also builds the HTTP client.
     */
    private val inAppVerifyRemoteDataSource = lazy {
        InAppVerifyRemoteDataSource(inAppProductAPI.value)
    }

    private val inAppStatusRemoteDataSource = lazy {
        InAppStatusRemoteDataSource(inAppProductAPI.value)
    }

    /**
     * The in-app repository gets the billing controller, the raw logger and the error callback,
     * and a fresh local data source on the app context.
     */
    private val inAppProductRepository = lazy {
        InAppProductRepository(
            scope,
            billingController,
            errorReporter,
            inAppVerifyRemoteDataSource.value,
            inAppStatusRemoteDataSource.value,
            InAppProductLocalDataSource(appContext),
            config,
            errorCallback
        )
    }

    // controllers
    private val subscriptionPurchaseProcessController = SubscriptionPurchaseProcessController(
        subscriptionRepository,
        purchaseCache
    )

    /**
     * Reading value here also creates the in-app repository and, through it, the in-app API.
     */
    private val inAppPurchaseProcessController = lazy {
        InAppProductPurchaseProcessController(
            inAppProductRepository.value,
            purchaseCache
        )
    }

    /**
     * Both sync controllers share the billing controller, the purchase cache and the preference
     * store with the purchase path.
     */
    private val subscriptionSyncController = SubscriptionSyncController(
        billingController,
        subscriptionRepository,
        purchaseCache,
        preferenceStore,
        payBoxConfig
    )

    private val inAppProductSyncController = lazy {
        InAppProductSyncController(
            billingController,
            inAppProductRepository.value,
            purchaseCache,
            preferenceStore,
            config
        )
    }

    private val inAppProductHistoryController = lazy {
        InAppProductHistoryController(
            inAppStatusRemoteDataSource.value,
            preferenceStore
        )
    }

    private val syncController = SyncController()

    private val eventTracker = i_2()

    /**
     * Built eagerly with the same one-minute timeouts and logging rule; its base URL depends only
     * on the flag.
     */
    private val healthCheckController = run {

        val healthCheckApi =
            OkHttpClient.Builder()
                .connectTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level =
                        if (v_2.c.a) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                })
                .build()
                .let {
                    Retrofit.Builder().addConverterFactory(ConverterFactoryProvider.create())
                        .baseUrl(if (v_2.c.a) "https://subscription-api-dev.example/" else "https://subscription-api.example/")
                        .client(it)
                        .build()
                }.create(HealthCheckApi::class.java)

        HealthCheckController(HealthCheckRemoteDataSource(healthCheckApi), scope, errorCallback)
    }

    /**
     * Its check is started once from init in the shared scope.
     */
    private val networkConnectionCheckerController = NetworkConnectionCheckerController(
        scope,
        payBoxConfig,
        NetworkConnectionChecker()
    )

    /**
     * Subscription purchases pass both the params and the launch result onward, while in-app
     * purchases pass only the launch result.
     */
    suspend fun purchase(activity: Activity, purchaseParams: PurchaseParams): PurchaseResult {
        val launchResult = billingController.purchase(activity, purchaseParams)
        return when (purchaseParams.productInfo.productType) {
            ProductType.SUBS -> {
                subscriptionPurchaseProcessController.process(
                    purchaseParams,
                    launchResult
                )
            }

            ProductType.IN_APP -> {
                // The first in-app purchase triggers the lazy chain of process controller,
                // repository, data sources and API.
                inAppPurchaseProcessController.value.process(
                    launchResult
                )
            }
        }
    }

    suspend fun reconnect() {
        // Switches to the default dispatcher so a caller on the main thread is not blocked while
        // the connection reconnects.
        withContext(Dispatchers.Default) {
            billingController.connection.reconnect()
        }
    }

    /**
     * The health check runs before the sync call and is not awaited by anything in this method.
     */
    private suspend fun sync(syncType: SyncType): SyncResult {
        return withContext(Dispatchers.Default) {
            // Any state other than Healthy, Loading or Retrying counts as finished or failed, so
            // only then is a new check started, which avoids running two checks at once.
            if (healthCheckController.state.value != HealthCheckState.Healthy &&
                healthCheckController.state.value != HealthCheckState.Loading &&
                healthCheckController.state.value != HealthCheckState.Retrying
            ) {
                // The count is reset first so a restarted check begins with its full number of
                // retries instead of continuing from an earlier run.
                healthCheckController.retryCount = 0
                healthCheckController.healthCheckInternally()
            }

            when (syncType) {
                SyncType.PRODUCTS -> syncController.syncInAppProducts(inAppProductSyncController.value)
                SyncType.SUBSCRIPTIONS -> syncController.syncSubscriptions(subscriptionSyncController)
                // ALL hands both controllers to one call, so the sync controller decides their
                // order.
                SyncType.ALL -> syncController.syncAll(
                    inAppProductSyncController.value,
                    subscriptionSyncController
                )
            }
        }
    }

    init {
        scope.launch {
            // collectLatest cancels the block for an older value when a newer one arrives, so only
            // the newest subscription data finishes its updates.
            with(subscriptionRepository.localDataSource) { appContext.dataStore.data }.collectLatest {
                val isActive = it.isActive()

                // Stores the pro state in the shared pro-status store, created on first use.
                if (v_2.b == null) {
                    v_2.b = wp2(appContext)
                }
                val proStatusStore = v_2.b
                try {
                    val proPreferences = proStatusStore.b
                    // Locking on the shared preferences object keeps concurrent writers from
                    // interleaving; apply then writes to disk asynchronously.
                    synchronized(proPreferences) {
                        proPreferences.preferences.edit().putBoolean("KEY_APP_PRO_DATA_NO_ENCRYPT", isActive).apply()
                    }
                    proStatusStore.c.f(isActive)
                } catch (e: Exception) {
                    m1_2.c(proStatusStore.a)
                }

                // A null user id skips this step; when EventBox has no client,
                // Errors.notInitialized() is called instead.
                it.userId?.let { userId ->
                    EventBox.client?.setUserId(userId) ?: Errors.notInitialized()
                }

                // Unverified data reports a null proState, and verified data reports its main
                // status code.
                val proState = when (it) {
                    is SubscriptionData.NotVerified -> null
                    is SubscriptionData.Verified -> it.mainStatusCode
                }

                EventBox.updateUserProperties(
                    mapOf(
                        "proState" to proState,
                        "proProduct" to it.getProductId()
                    )
                )
            }
        }

        scope.launch {
            // Reading value here creates the in-app repository during construction, since its
            // local data is collected at once.
            with(inAppProductRepository.value.localDataSource) { appContext.dataStore.data }
                .collectLatest {
                    // Both data variants carry a product id, so the property is set whether or not
                    // the purchase was verified.
                    val productId = when (it) {
                        is InAppProductData.NotVerified -> it.productId
                        is InAppProductData.Verified -> it.inAppProduct.productId
                    }

                    EventBox.updateUserProperties(
                        mapOf("in_app_product_id" to productId)
                    )
                }
        }

        scope.launch { networkConnectionCheckerController.checkNetworkConnection() }

        // Each time this callback runs it starts two separate coroutines, so a slow or failing
        // sync does not hold back the product fetch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppOnResumeCallback {
                scope.launch { sync(defaultSyncType) }
                scope.launch {
                    // A null or empty product list skips the fetch, so getProducts is only called
                    // with at least one product.
                    products?.let {
                        if (products.isNotEmpty()) {
                            billingController.getProducts(products)
                        }
                    }
                }
            }
        )
    }
}
