/*
 * Runs premiumRepository.load for the product through premiumDelegate and hands its result to
 * onPremiumResult.
 */
package com.telriro.premiumhelper.serverdriven.ui

// Starts loading the premium state when the UI state flow is first collected.
internal fun ServerDrivenViewModel.loadPremiumState() {
    premiumDelegate.execute(
        { premiumRepository.load(false, product) },
        { result -> onPremiumResult(result) },
        null
    )
}
