/*
 * Handles picking a log from the list by revealing the share button and title, wiring share to
 * display that log, and loading its contents into the web view.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import android.view.View
import androidx.lifecycle.lifecycleScope
import models.LogItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogItemSelectionHandler(private val fragment: LogsFragment) {
    fun onLogSelected(model: LogItem) {
        with(fragment.binding) {
            shareButton.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE

            shareButton.setOnClickListener {
                fragment.displayContent(model)
            }
        }
        // openLog reads the file on IO and switches to Main itself for the web view.
        fragment.lifecycleScope.launch(Dispatchers.IO) { fragment.openLog(model) }
    }
}
