/*
 * Each start of the observed lifecycle checks off the main thread whether the secret activity is
 * allowed. Then, on the main thread, it either sets up or tears down the debug overlay held by the
 * shared DebugOverlayManager. Setup registers the manager for activity lifecycle callbacks and
 * builds a hidden DebugModeDialog once. Teardown undoes both and marks the data manager as not
 * showing.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telriro.premiumhelper.configuration.testy.TestyConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DebugOverlayInitObserver(
    private val scope: CoroutineScope,
    private val manager: DebugOverlayManager,
    private val application: Application
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // Launching on Main keeps the dialog creation and view removal below on the UI thread;
        // only the permission check moves to IO.
        scope.launch(Dispatchers.Main) {  // Start on Main thread
            // Perform background work
            val isSecretActivityCouldBeOpened = withContext(Dispatchers.IO) {
                TestyConfiguration.isSecretActivityAllowed(application)
            }

            if (isSecretActivityCouldBeOpened) {
                // The isRegistered flag stops repeated starts from registering the manager twice,
                // so it must change together with each register or unregister call.
                if (!manager.isRegistered) {
                    application.registerActivityLifecycleCallbacks(manager)
                    manager.isRegistered = true
                }

                if (manager.dialog == null) {
                    manager.dialog = DebugModeDialog(application.applicationContext, null).apply {
                        // Set initial size and position on the Main thread
                        val screenWidth = application.applicationContext.resources.displayMetrics.widthPixels
                        val screenHeight = application.applicationContext.resources.displayMetrics.heightPixels
                        // The dialog is two thirds of the screen and sits 16 dp from the right and
                        // top edges: a 1080x1920 screen at density 3 gives 720x1280 at x = 1080 -
                        // 720 - 48 = 312, y = 48.
                        val initialWidth = (screenWidth * 2) / 3
                        val initialHeight = (screenHeight * 2) / 3
                        val initialX = screenWidth - initialWidth - (16 * resources.displayMetrics.density).toInt()
                        val initialY = (16 * resources.displayMetrics.density).toInt()

                        setInitialPositionAndSize(initialWidth, initialHeight, initialX, initialY)
                        // The dialog is created hidden, and shown stays false until other code
                        // reveals it.
                        visibility = View.GONE
                        shown = false
                    }
                    // The dialog and the manager share one debugDataManager instance.
                    manager.dialog?.debugDataManager = manager.debugDataManager
                }
            } else {
                if (manager.isRegistered) {
                    application.unregisterActivityLifecycleCallbacks(manager)
                    manager.isRegistered = false
                }
                manager.dialog?.let { dialog ->
                    // Detach the overlay from the current activity's window, if attached
                    val activityDecorView = manager.activityRef?.get()?.window?.decorView
                    // The dialog is removed only when it is attached directly to the tracked
                    // activity's decor view; the activity reference may yield null.
                    if (activityDecorView != null && dialog.parent == activityDecorView) {
                        (activityDecorView as? ViewGroup)?.removeView(dialog)
                    }
                    // Clearing the dialog makes the next allowed start build a fresh one.
                    manager.dialog = null
                }
                manager.debugDataManager.isShowing = false
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) = Unit
    override fun onCreate(owner: LifecycleOwner) = Unit
    override fun onResume(owner: LifecycleOwner) = Unit
    override fun onPause(owner: LifecycleOwner) = Unit
    override fun onDestroy(owner: LifecycleOwner) = Unit
}
