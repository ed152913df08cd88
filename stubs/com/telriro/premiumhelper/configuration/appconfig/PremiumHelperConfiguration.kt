// Stand-in for the PremiumHelper SDK's app configuration and its builder
// (com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration).
package com.telriro.premiumhelper.configuration.appconfig

import android.app.Activity
import android.os.Bundle
import com.telriro.premiumhelper.configuration.ConfigParam
import rate.RateDialogStyle

/** Only the start-like-pro layouts and the values are kept: the stand-in uses no other option. */
@Suppress("UNUSED_PARAMETER")
class PremiumHelperConfiguration(
    mainActivityClass: Class<out Activity>,
    option2: Any?,
    option3: Any?,
    option4: Any?,
    val startLikeProLayouts: IntArray,
    option6: Any?,
    option7: Any?,
    relaunchPremiumLayouts: IntArray,
    relaunchOneTimeLayouts: IntArray,
    debugMode: Boolean,
    option11: Boolean,
    layoutsOptional: Boolean,
    rateDialogStyle: RateDialogStyle?,
    adManagerExtras: Bundle,
    val values: Map<String, String>
) {

    /** Builder: every value is stored as a string under its parameter key in [b]. */
    class a_2(@Suppress("UNUSED_PARAMETER") flags: Int) {
        @JvmField val b: HashMap<String, String> = HashMap()
        @JvmField var c: Any? = null
        @JvmField var d: IntArray = IntArray(0)
        @JvmField var g: IntArray = IntArray(0)
        @JvmField var h: IntArray = IntArray(0)
        @JvmField var i: Class<out Activity>? = null
        @JvmField var k: Boolean = false
        @JvmField var l: Boolean = false
        @JvmField var m: RateDialogStyle? = null
        @JvmField val n: Bundle = Bundle()

        fun <T> a(param: ConfigParam<T>, value: T): a_2 {
            b[param.a] = value.toString()
            return this
        }
    }
}
