/*
 * Entry point of the app check. initialize() wires a repository from the remote API, a local store
 * and the config, publishes it as instance, and starts the fetch on a background coroutine before
 * returning.
 */
package com.elvalia.appchecklib

import android.content.Context
import android.util.Log
import com.elvalia.appchecklib.datasource.local.AppCheckLocalDataSource
import com.elvalia.appchecklib.datasource.remote.AppCheckApi
import com.elvalia.appchecklib.datasource.remote.AppCheckRemoteDataSource
import com.elvalia.appchecklib.repository.AppCheckRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app-check library: started once in Application.onCreate, it fetches the app-check data from
 * the server into the local store, where the repository reads it.
 */
class AppCheck private constructor(internal val repository: AppCheckRepository) {

    companion object {
        /**
         * Volatile, so an instance set on one thread is seen by the others; each initialize() call
         * replaces it.
         */
        @Volatile
        @JvmStatic
        var instance: AppCheck? = null
            private set

        @JvmStatic
        @JvmOverloads
        fun initialize(
            context: Context,
            config: AppCheckConfig,
            api: AppCheckApi,
            onError: (Throwable) -> Unit = { Log.e("AppCheck", "app check failed", it) }
        ): AppCheck {
            // The local store gets the application context, so it never holds an activity.
            val repository = AppCheckRepository(
                AppCheckRemoteDataSource(api),
                AppCheckLocalDataSource(context.applicationContext),
                config,
                onError
            )
            val appCheck = AppCheck(repository)
            instance = appCheck
            // A new scope on each call, tied to no lifecycle; its supervisor job keeps one failed
            // child from cancelling the scope, and initialize() returns before the fetch finishes.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { repository.fetchAppCheckData() }
            return appCheck
        }
    }
}
