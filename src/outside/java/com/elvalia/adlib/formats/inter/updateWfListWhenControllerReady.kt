package com.elvalia.adlib.formats.inter

import kotlinx.coroutines.delay

// Waits until the controller is set, then passes the list on to it.
suspend fun AdInterstitial.updateWfListWhenControllerReady(wfList: IntArray) {
    var controller = getWfController()
    // Polls every 300 ms with no timeout; only cancelling the coroutine stops it.
    while (controller == null) {
        delay(300)
        controller = getWfController()
    }
    controller.updateWfList(wfList)
}
