/*
 * The layout alone picks the state. Any non-null layout gives Content, whatever the premium
 * result. Null gives NoLayout, and ContentView then finishes the activity.
 */
package com.telriro.premiumhelper.serverdriven.ui

import com.utsman.composeremote.component.t_2
import com.telriro.premium.base.PremiumInfo
import com.telriro.premium.base.ResultState

// Combines the premium state and the remote layout state into the screen's UI state.
internal fun ServerDrivenViewModel.toUiState(
    layoutReadyState: ResultState<PremiumInfo>,
    layoutState: t_2?
): ServerDrivenUiState {
    wq.a_2.a.a("[SERVER_DRIVEN] uiState: $layoutReadyState, layoutState.variables: ${layoutState?.a}",)
    return if (layoutState != null) {
        // Only a successful premium result supplies the product id; any other result gives an
        // empty id while the layout still shows.
        val productId = (layoutReadyState as? ResultState.Success<PremiumInfo>)?.data?.productId ?: ""
        // Cancel and event-handled both call closeLayout, so either one closes the screen the same
        // way.
        ServerDrivenUiState.Content(
            layoutState = layoutState,
            id = productId,
            onCancel = { closeLayout() },
            onEventHandled = { closeLayout() }
        )
    } else {
        wq.a_2.a.m("[SERVER_DRIVEN] layoutState is null")
        ServerDrivenUiState.NoLayout
    }
}
