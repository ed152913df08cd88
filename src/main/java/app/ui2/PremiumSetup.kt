/*
 * Assembles a PremiumHelper configuration from string resources and fixed values, validates it,
 * creates the PremiumHelper instance if none exists, and forces light mode. initialize fills a
 * single builder in stages: the main activity, SKU and layouts, then the rate dialog and support
 * emails, then ad units, capping and legal links. Checks then read the builder back and throw on
 * any missing or inconsistent value. The configuration is constructed only after every check
 * passes, and later calls keep the first instance.
 */
package app.ui2

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import com.telriro.ads.config.AdManagerConfiguration
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.ui.rate.RateHelper
import rate.RateDialogStyle
import rate.SupportEmails

/**
 * Builds and validates the PremiumHelper configuration, creates the PremiumHelper
 * instance once and switches the app to the light theme.
 */
object PremiumSetup {

    /**
     * Throws IllegalStateException or IllegalArgumentException when a required resource is blank,
     * and then skips both the instance creation and the theme switch.
     */
    @JvmStatic
    fun initialize(application: Application) {
        val helperCompanion = PremiumHelper.C
        // Every setting below is written into this one builder, and the configuration object is
        // built from its fields only at the end.
        val builder = PremiumHelperConfiguration.a_2(0)
        builder.i = MainActivity::class.java

        val mainSku = application.getString(R.string.ph_main_sku)
        val mainSkuParam = Configuration.k
        // Settings are stored as strings keyed by each parameter's a, and the validation block
        // reads this same map back.
        builder.b.put(mainSkuParam.a, mainSku)

        // Each activity gets exactly one layout. An empty array here would fail validation unless
        // builder.l is true.
        builder.d = intArrayOf(R.layout.activity_start_like_pro_x_to_close)
        builder.g = intArrayOf(R.layout.activity_relaunch_premium)
        builder.h = intArrayOf(R.layout.activity_relaunch_premium_one_time)

        val rateDialogType = Configuration.RateDialogType.STARS
        val rateMode = RateHelper.RateMode.VALIDATE_INTENT
        val mainButtonColor: Int? = R.color.ph_cta_color
        if (mainButtonColor == null) {
            throw IllegalStateException("Main button color is mandatory")
        }
        val rateDialogStyle = RateDialogStyle(mainButtonColor, null, null, null, null, null)
        val rateSessionLimit: Number? = 1
        val supportEmail = application.getString(R.string.ph_support_email)
        val supportEmailVip = application.getString(R.string.ph_support_email_vip)
        val supportEmails: SupportEmails?
        if (rateDialogType != Configuration.RateDialogType.THUMBSUP) {
            if (supportEmail.isBlank() || supportEmailVip.isBlank()) {
                throw IllegalStateException("Support emails are mandatory when rate type is : " + rateDialogType.name)
            }
            supportEmails = SupportEmails(supportEmail, supportEmailVip)
        } else {
            supportEmails = null
        }
        val rateDialogTypeParam = Configuration.o0
        val settings = builder.b
        // Enum names are stored as text, so the map holds "STARS" here and "VALIDATE_INTENT"
        // below. The rate-dialog check further down requires the STARS entry.
        settings.put(rateDialogTypeParam.a, rateDialogType.name)
        builder.m = rateDialogStyle
        settings.put(Configuration.w.a, rateMode.name)
        // This is skipped only when supportEmails is null, which happens only for the THUMBSUP
        // type.
        if (supportEmails != null) {
            builder.a(Configuration.p0, supportEmails.supportEmail)
            builder.a(Configuration.q0, supportEmails.supportEmailVip)
        }
        if (rateSessionLimit != null) {
            // The limit is written as text after truncation to an Int, so 1 is stored as "1".
            settings.put(Configuration.v.a, rateSessionLimit.toInt().toString())
        }

        // Each ad unit id comes from its own string resource. The ids that may be null are stored
        // as empty strings below.
        val adConfiguration = AdManagerConfiguration.Builder()
            .bannerAd(application.getString(R.string.ph_banner_ad_id))
            .interstitialAd(application.getString(R.string.ph_interstitial_ad_id))
            .rewardedAd(application.getString(R.string.ph_rewarded_ad_id))
            .nativeAd(application.getString(R.string.ph_native_ad_id))
            .exitBannerAd(application.getString(R.string.ph_exit_banner_ad_id))
            .exitNativeAd(application.getString(R.string.ph_exit_native_ad_id))
            .build()

        val bannerParam = Configuration.n
        val adSettings = builder.b
        // A null id becomes "", and the combined banner and interstitial check later treats "" the
        // same as a missing value.
        adSettings.put(bannerParam.a, adConfiguration.banner ?: "")
        val interstitialParam = Configuration.o
        adSettings.put(interstitialParam.a, adConfiguration.interstitial)
        adSettings.put(Configuration.p.a, adConfiguration.native ?: "")
        adSettings.put(Configuration.q.a, adConfiguration.rewarded ?: "")
        adSettings.put(Configuration.r.a, adConfiguration.exit_banner ?: "")
        adSettings.put(Configuration.s.a, adConfiguration.exit_native ?: "")
        val testAdvertisingIds = adConfiguration.testAdvertisingIds
        if (testAdvertisingIds != null) {
            // Test ids go into the separate builder.n under "test_advertising_ids", not into the
            // string map.
            builder.n.putStringArray("test_advertising_ids", testAdvertisingIds.toTypedArray())
        }

        // Stored as the text "false", matching the string form the map uses for its other values.
        builder.b.put(Configuration.C.a, false.toString())
        builder.a(Configuration.X, true)
        val cappingType = Configuration.CappingType.SESSION
        // Two capping pairs both use the SESSION type: G is set to 60 with J, and D is set to 120
        // with E.
        builder.a(Configuration.G, 60L)
        builder.a(Configuration.J, cappingType)
        builder.k = false
        builder.a(Configuration.N, false)
        builder.a(Configuration.D, 120L)
        builder.a(Configuration.E, cappingType)

        val termsParam = Configuration.y
        // The terms and privacy links are mandatory, and empty resources fail the checks further
        // down.
        builder.b.put(termsParam.a, application.getString(R.string.ph_terms_link))
        val privacyParam = Configuration.z
        builder.b.put(privacyParam.a, application.getString(R.string.ph_privacy_policy_link))

        // Validate the configuration before handing it to PremiumHelper
        if (builder.i == null) {
            throw IllegalArgumentException("PremiumHelper: Please configure mainActivityClass.")
        }
        // When builder.l is true, all of the layout checks are skipped.
        val layoutsOptional = builder.l
        if (!layoutsOptional && builder.d.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for StartLikePro activity.")
        }
        if (!layoutsOptional && builder.g.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchPremium activity.")
        }
        if (!layoutsOptional && builder.h.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchOneTime activity.")
        }
        val values = builder.b
        // Fails when the ph_main_sku resource is empty.
        if (values[mainSkuParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure default name for main offer SKU.")
        }
        val oneTimeParam = Configuration.l
        val oneTimeStrikethroughParam = Configuration.m
        // The one-time SKU pair must be either absent or fully set. An entry that is present but
        // empty throws here. A non-empty ONE_TIME value without a strikethrough entry fails at the
        // next check.
        if (values[oneTimeParam.a]?.isEmpty() == true || values[oneTimeStrikethroughParam.a]?.isEmpty() == true) {
            throw IllegalArgumentException("PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty")
        }
        if (values[oneTimeParam.a]?.isNotEmpty() == true && values[oneTimeStrikethroughParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view.")
        }
        // This tests whether the one-time entry is present (!= null), not whether it is empty.
        if (!layoutsOptional && values[oneTimeParam.a] != null && builder.h.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure relaunchOneTimeActivityLayout to show one-time relaunch view.")
        }
        // Only one of banner or interstitial is needed. For example, an empty banner with a
        // non-empty interstitial passes.
        if (values[bannerParam.a].isNullOrEmpty() && values[interstitialParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("Please provide ads configuration.")
        }
        if (values[termsParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Terms and Conditions url")
        }
        if (values[privacyParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Privacy url")
        }
        if (values[rateDialogTypeParam.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: RateDialog is not configured")
        }
        // The d0 entry is required only when the b0 entry equals "APPLOVIN".
        if (values[Configuration.b0.a] == "APPLOVIN" && values[Configuration.d0.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: AppLovin MREC unit ID is not defined")
        }

        // The arguments are positional: builder fields fill their slots, and null and false are
        // passed as fixed values, so the order must match the constructor's parameters.
        val configuration = PremiumHelperConfiguration(
            builder.i!!, null, null, builder.c, builder.d, null,
            null, builder.g, builder.h, false, builder.k, builder.l, builder.m, builder.n, builder.b
        )

        // Create the PremiumHelper instance only once
        if (PremiumHelper.E == null) {
            // Double-checked locking on the companion. The outer test avoids taking the lock once
            // an instance exists, and the inner test stops two threads that both passed the outer
            // test from each creating an instance.
            synchronized(helperCompanion) {
                if (PremiumHelper.E == null) {
                    // The start timestamp is recorded just before construction, and only when the
                    // tracker has startup data.
                    val startupData = StartupPerformanceTracker.a_2.a().a
                    startupData?.setPhStartTimestamp(System.currentTimeMillis())
                    val premiumHelper = PremiumHelper(application, configuration)
                    PremiumHelper.E = premiumHelper
                    // e is called after E is assigned, so E is already non-null during that call.
                    PremiumHelper.e(premiumHelper)
                }
            }
        }

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
