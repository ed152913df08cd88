/*
 * A compile-time constant, so callers get the value 1 inlined.
 */
package com.elvalia.sticker_maker

/** Build values of the app (the manifest's versionCode). */
object BuildConfig {
    const val VERSION_CODE = 1
}
