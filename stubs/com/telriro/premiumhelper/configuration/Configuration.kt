// Stand-in for the PremiumHelper SDK's configuration (com.telriro.premiumhelper.configuration.Configuration):
// its parameter keys and a reader of the app's configured values.
package com.telriro.premiumhelper.configuration

import com.telriro.premiumhelper.ui.rate.RateHelper

/** A configuration parameter: key [a] and default value [b]. */
class ConfigParam<T>(@JvmField val a: String, @JvmField val b: T)

class Configuration(private val values: Map<String, String>) {

    /** The configured value of [param], or its default. */
    fun f(param: ConfigParam<String>): String = values[param.a] ?: param.b

    enum class RateDialogType { STARS, THUMBSUP }

    enum class CappingType { SESSION }

    companion object {
        @JvmField val k = ConfigParam("main_sku", "")
        @JvmField val l = ConfigParam("onetime_offer_sku", "")
        @JvmField val m = ConfigParam("onetime_offer_strikethrough_sku", "")
        @JvmField val n = ConfigParam("banner_ad_id", "")
        @JvmField val o = ConfigParam("interstitial_ad_id", "")
        @JvmField val p = ConfigParam("native_ad_id", "")
        @JvmField val q = ConfigParam("rewarded_ad_id", "")
        @JvmField val r = ConfigParam("exit_banner_ad_id", "")
        @JvmField val s = ConfigParam("exit_native_ad_id", "")
        @JvmField val v = ConfigParam("rate_session_limit", 0L)
        @JvmField val w = ConfigParam("rate_mode", RateHelper.RateMode.VALIDATE_INTENT)
        @JvmField val y = ConfigParam("terms_url", "")
        @JvmField val z = ConfigParam("privacy_url", "")
        @JvmField val C = ConfigParam("show_ad_on_app_exit", false)
        @JvmField val D = ConfigParam("interstitial_capping_seconds", 0L)
        @JvmField val E = ConfigParam("interstitial_capping_type", CappingType.SESSION)
        @JvmField val G = ConfigParam("app_open_capping_seconds", 0L)
        @JvmField val J = ConfigParam("app_open_capping_type", CappingType.SESSION)
        @JvmField val N = ConfigParam("show_relaunch_on_resume", false)
        @JvmField val X = ConfigParam("show_interstitial_on_start", false)
        @JvmField val b0 = ConfigParam("ads_provider", "ADMOB")
        @JvmField val d0 = ConfigParam("applovin_mrec_ad_id", "")
        @JvmField val o0 = ConfigParam("rate_dialog_type", RateDialogType.STARS)
        @JvmField val p0 = ConfigParam("support_email", "")
        @JvmField val q0 = ConfigParam("support_email_vip", "")
    }
}
