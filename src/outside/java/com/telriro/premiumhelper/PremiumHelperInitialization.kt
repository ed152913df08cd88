/*
 * Runs startup: the Toto config, remote config, Testy and purchases loads start together on IO
 * while a startup step runs on Default, and the code waits on them before handing the ad manager
 * its flag. It then runs the ads, install-data, finish and completion steps in turn and sets the
 * initialized flag last.
 */
package com.telriro.premiumhelper

import androidx.work.multiprocess.q
import com.telriro.premiumhelper.configuration.testy.Testy
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.FacebookInstallData
import com.telriro.premiumhelper.util.WorkManagerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runInitialization(helper: PremiumHelper) {
    async(Dispatchers.Default) {
        startupStep(helper)
    }
    val remoteConfigTask = async(Dispatchers.IO) {
        initRemoteConfig(helper)
    }

    val totoConfigTask = async(Dispatchers.IO) {
        helper.initTotoConfig()
    }

    val testyConfigTask = async(Dispatchers.IO) {
        helper.initTesty()
    }

    val getPurchasesTask = async(Dispatchers.IO) {
        helper.initPurchases()
    }

    // When the wait is skipped, remote config keeps running and is joined only if Toto fails;
    // either way Toto stays first, so results[0] is always its result.
    val allActions = if (helper.configuration.skipRemoteConfigWait()) {
        listOf(totoConfigTask, testyConfigTask, getPurchasesTask)
    } else {
        listOf(totoConfigTask, remoteConfigTask, testyConfigTask, getPurchasesTask)
    }

    val results = allActions.awaitAll()

    // The first result is always the toto config task's
    if (results[0] == false) {
        // Toto Config failed, wait for the RemoteConfigTask
        gg.a.b("Failed to initialize toto config. Waiting to RemoteConfig")
        remoteConfigTask.await()
    }

    gg.a.a( "Configuration is ready")

    // The flag is set before configurationReady flips, so code reacting to readiness reads the new
    // flag.
    helper.adManager.apply {
        configFlag = helper.configuration.adManagerFlag()
        configurationReady.value = true
    }
    System.currentTimeMillis()
    val adsInitDeferred = async(Dispatchers.IO) {
        adsReadyStep(helper)
    }

    adsInitDeferred.await()
    helper.eventTracker.onConfigured()

    //Setup Workmanager callback
    WorkManagerUtils.withWorkManager(q.d(helper.application), workManagerCallback)

    // A failed install-data fetch is reported and swallowed so startup still finishes.
    try {
        FacebookInstallData(helper.application).fetch()
    } catch (e: Exception) {
        e.printStackTrace()
        x6.e.a().c(e)
    }

    withContext(Dispatchers.Main) {
        finishStep(helper)
    }
    withContext(Dispatchers.Default) {
        completionStep(helper)
    }


    StartupPerformanceTracker.instance().startupData?.apply {
        launchedByUser = isSplashScreenShown
    }
    StartupPerformanceTracker.instance().startupData?.apply {
        phEndTimestamp = System.currentTimeMillis()
    }
    // Set after every step above, so observers only see a fully started helper.
    helper.initialized.value = true
}

/**
 * Release builds on non-Testy devices pass the bd.b value and return; debug builds and Testy
 * devices fall through to the other call.
 */
internal suspend fun initLogger(helper: PremiumHelper) {
    if (!helper.configuration.isDebugMode()) {
        val isTesty = Testy.isTestyDevice(helper.application)
        if (!isTesty) {
            gg.a.d(
               bd.b(helper.application)
            )
            return
        }
    }
    gg.a.d( gg.a.b())
}
