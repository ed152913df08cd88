package com.elvalia.sticker_maker.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elvalia.appchecklib.AppCheck
import kotlinx.coroutines.flow.first

object UserManager {

    suspend fun isUserReviewer(context: Context): Boolean {
        val appCheck = AppCheck.instance
            ?: throw IllegalStateException("Did you forget to add AppCheck.initialize() in your Application onCreate().")
        return if (appCheck.repository.getAppCheckData().first().isReviewer == true || !isNetworkConnected(context)) {
            true
        } else {
            // Otherwise the user counts as a reviewer only when the active network goes through a VPN
            val manager = context.getSystemService(ConnectivityManager::class.java)
            return (manager
                .getNetworkCapabilities(
                    manager.activeNetwork
                )?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true)
        }
    }

    /** Whether the device has an active network. */
    private fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        return manager.getNetworkCapabilities(manager.activeNetwork) != null
    }
}
