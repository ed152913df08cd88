/*
 * Renders the server-driven screen by branching on the UI state: a centered progress indicator
 * while loading, finishing the host activity when there is no layout, and otherwise passing the
 * layout state, event and cancel callbacks and product id to ae.c_2.a.
 */
package com.telriro.premiumhelper.serverdriven.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.b_2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
public fun ContentView(uiState: ServerDrivenUiState) {
    when (uiState) {
        ServerDrivenUiState.Loading -> {
            Box(b_2.a(Modifier), contentAlignment = Alignment.e) {
                CircularProgressIndicator()
            }
        }

        ServerDrivenUiState.NoLayout -> {
            val activity = LocalActivity.current
            // Keyed on the activity, so the log and finish run once when this branch enters
            // composition, not on every recomposition; with no activity, nothing happens.
            LaunchedEffect(activity) {
                activity?.also { activity ->
                    wq.a_2.a.c("[SERVER_DRIVEN] No layout found for SDU, finishing")
                    activity.finish()
                }
            }
        }

        is ServerDrivenUiState.Content -> {
            ae.c_2.a(uiState.layoutState, uiState.onEventHandled, uiState.id, uiState.onCancel)
        }
    }
}
