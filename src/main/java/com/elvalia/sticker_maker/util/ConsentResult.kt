package com.elvalia.sticker_maker.util

/** The outcome of showConsent. */
data class ConsentResult(val canRequestAds: Boolean)
