/*
 * Fetches the log list and builds its adapter on the caller's dispatcher, then on the main thread
 * attaches the adapter to the recycler view and makes the close button hide the fragment's root
 * view.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.telriro.premiumhelper.ui.settings.secret.PhLogsHelper
import adapters.LogsAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LogsFragment.setupLogs(context: Context) {
    val logs = PhLogsHelper.getLogs(context)
    val adapter = LogsAdapter(logs, LogItemSelectionHandler(this))
    withContext(Dispatchers.Main) {
        with(binding.logsRecyclerView) {
            layoutManager = LinearLayoutManager(this.context)
            this.adapter = adapter
        }

        with(binding) {
            closeButton.setOnClickListener {
                root.visibility = View.GONE
            }
        }
    }
}
