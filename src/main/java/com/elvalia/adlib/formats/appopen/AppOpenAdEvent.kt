/*
 * Loaded is a class, so each load emits a fresh instance; the other events are singletons compared
 * by identity.
 */
package com.elvalia.adlib.formats.appopen

/**
 * What happened to the app-open ad, as the ad manager reports it on its event flow.
 */
sealed class AppOpenAdEvent {
    class Loaded : AppOpenAdEvent()
    object FailedToLoad : AppOpenAdEvent()
    object FailedToShow : AppOpenAdEvent()
    object Disabled : AppOpenAdEvent()
}
