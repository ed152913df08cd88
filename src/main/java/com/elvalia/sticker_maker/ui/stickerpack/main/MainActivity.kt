/*
 * Runs the pack list screen: the list comes from MainViewModel.stickerPacks, and every card,
 * button and adapter event goes into handleStickerPackAction. A new pack goes from
 * StickerPackDialog to submit, then MainViewModel.insert, then the detail screen once it is
 * stored. Drawer and about-menu entries call action objects and post analytics events through
 * EventBox. Ad setup runs in a lifecycle coroutine gated by sy2.H0 and consent, and onDestroy
 * releases the banner it may create. A back press opens an exit sheet whose result, under the key
 * exit, reaches ExitDialogListener.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elvalia.adlib.AdBanner
import com.elvalia.adlib.AdNativeDialog
import com.elvalia.adlib.AdUtil
import androidx.core.os.bundleOf
import com.elvalia.dialogslib.actionbottomsheet.ActionBottomSheetData
import com.elvalia.dialogslib.actionbottomsheet.ActionBottomSheetDialog
import com.elvalia.dialogslib.rate.noreward.RateDialogNoRewardFragment
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.data.sticker.StickerPackActionType
import com.elvalia.sticker_maker.ui.stickerpack.StickerPackDialog
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import app.ui2.StickerPackDialogs
import com.elvalia.sticker_maker.ui.NoOpClickListener
import com.elvalia.sticker_maker.util.showAd
import com.elvalia.sticker_maker.util.showConsent
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sticker.databinding.MainActivityBinding
import net.elvalia.analyticslib.EventType
import o.e.b.b.h.a.sy2
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

/**
 * The pack list screen. It implements StickerSubmitListener so the ADD dialog can hand a new name
 * and author back through submit.
 */
class MainActivity : AppCompatActivity(),
    StickerPackDialog.StickerSubmitListener {

    /**
     * Assigned in onCreate before anything reads it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: MainActivityBinding

    /**
     * Stays null unless the consent coroutine in onCreate gets as far as creating the banner.
     */
    private var bannerAd: AdBanner? = null

    /**
     * Lazy, so the ViewModel is fetched only on first use, after the activity is attached and the
     * application object is available.
     */
    val viewModel: MainViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MainViewModel::class.java
        )
    }

    /**
     * NewInstanceFactory builds it through its no-argument constructor; like viewModel, the same
     * instance survives configuration changes.
     */
    private val nativeAdViewModel: NativeAdViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            NativeAdViewModel::class.java
        )
    }

    /**
     * Every adapter action is routed to handleStickerPackAction. For ADD the pack argument may be
     * null.
     */
    val adapter by lazy {
        // Created when onCreate hands it to the binding, so its listener is in place before any
        // item is bound.
        StickerPackAdapter().apply {
            listener = { type, stickerPack ->
                handleStickerPackAction(type, stickerPack)
            }
        }
    }

    /**
     * A new pack gets a random UUID as its id, so two packs with the same name and author still
     * never collide.
     */
    override fun submit(name: String, author: String) {
        // randomUUID gives a 36-character string of hex digits and hyphens.
        val packId = UUID.randomUUID().toString()
        // Only these three fields are set; the others take the StickerPack constructor's defaults.
        val pack = StickerPack(
            identifier = packId,
            name = name,
            publisher = author
        )

        viewModel.insert(
            pack
        ) {

            // The detail screen opens only inside the insert callback, so it looks up a pack that
            // has already been stored.
            val intent = Intent(
                this@MainActivity,
                StickerPackDetailActivity::class.java
            )
            // This key must match the one used for PACK_SELECTED and the one the detail screen
            // reads.
            intent.putExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID", packId)
            startActivity(intent)
        }
    }

    /**
     * super.onBackPressed is never called, so the screen closes only through ExitDialogListener
     * after confirmation.
     */
    override fun onBackPressed() {

        // The sheet gets exit as its requestKey, the same key ExitDialogListener is registered
        // under below.
        val config = ActionBottomSheetData(
            titleRes = R.string.eye_really_exit,
            subtitleRes = 0,
            primaryButtonTextRes = R.string.yes,
            secondaryButtonTextRes = R.string.delete_cancel,
            showNativeAd = true,
            requestKey = "exit"
        )

        val dialogHandler = ActionBottomSheetDialog()
        dialogHandler.arguments = bundleOf("ActionBottomSheetDialogBundle" to config)

        // Registered with the activity as lifecycle owner, so the result is delivered only while
        // the activity is at least started, and the listener is dropped on destroy; registering
        // again on a later back press replaces the earlier listener for the same key.
        supportFragmentManager.setFragmentResultListener("exit", this, ExitDialogListener(this))
        dialogHandler.show(supportFragmentManager, "")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is attached here, before the stickerPacks observer is registered at the end
        // of onCreate.
        binding = DataBindingUtil.setContentView<MainActivityBinding>(
            this,
            R.layout.main_activity
        ).apply {
            setAdapter(this@MainActivity.adapter)
            // A fixed size lets the RecyclerView skip a full relayout when items change, which
            // holds only if its own size does not depend on the adapter's contents.
            stickerPackRecyclerView.setHasFixedSize(true)
        }

        // Ads are set up only when sy2.H0 returns false. Otherwise bannerAd stays null, which is
        // why onDestroy uses a safe call.
        if (!sy2.H0(this)) {
            // lifecycleScope cancels this coroutine on destroy, so if the activity goes away
            // before the consent answer arrives, no ad is set up.
            lifecycleScope.launch {
                // Ads are set up once the consent answer allows them.
                if (showConsent(this@MainActivity).canRequestAds) {

                    // AdUtil is initialised before either ad object is built.
                    AdUtil.initialize(this@MainActivity)

                    nativeAdViewModel.setAdNativeDialog(
                        AdNativeDialog(
                            this@MainActivity,
                            -1
                        )
                    )

                    // This is the only assignment of bannerAd; R.id.banner names the layout slot
                    // the banner uses.
                    bannerAd = AdBanner(
                        this@MainActivity,
                        R.id.banner
                    )
                }
            }
        }

        // Both create buttons take the same path as the adapter's ADD, with no pack.
        binding.createPackSticker.setOnClickListener { handleStickerPackAction(StickerPackActionType.ADD, null) }
        binding.createNewPack.setOnClickListener { handleStickerPackAction(StickerPackActionType.ADD, null) }

        binding.hamburgerImage.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        // Each action object is built and invoked in one expression, so nothing is kept between
        // clicks.
        binding.ctaImage.setOnClickListener { OpenPremiumAction(this)() }
        // The drawer closes first, then the item's action runs; ids that match no branch run
        // nothing, and returning true in every case marks the item as handled.
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {
                R.id.nav_settings -> OpenSettingsAction(this)()
                R.id.nav_support -> SendSupportEmailAction(this)()
                R.id.nav_terms -> OpenConfigurationAction(this)()
                R.id.nav_privacy -> OpenSecondaryConfigurationAction(this)()
                R.id.nav_premium -> OpenPremiumAction(this)()
                R.id.nav_rate -> ShowOfferDialogAction(this)()
            }
            true
        }

        // Runs after binding is set, because it reads popupAboutMenu from it.
        setupAboutMenu()

        // The public IP line; an empty answer leaves it empty
        lifecycleScope.launch {
            // fetchIpAddress runs on the IO dispatcher; the assignments after it run back on the
            // main thread, because lifecycleScope dispatches there.
            val ipAddress = withContext(Dispatchers.IO) { fetchIpAddress() }
            binding.tvIpv4.text = ipAddress
            binding.tvIpv4NoPack.text = ipAddress
        }

        // Registered last, after the adapter and all listeners are in place; the bound reference
        // creates StickerPackListStateObserver once, not once per update.
        viewModel.stickerPacks.observe(this, StickerPackListStateObserver(this)::invoke
        )
    }

    /**
     * The about menu at the foot of the drawer: share the app, contact us, rate us.
     */
    private fun setupAboutMenu() {
        run {

            val binding = this@MainActivity.binding.popupAboutMenu

            run {
                binding.shareAppButton.setOnClickListener {

                    // The analytics event is posted before the share is tried, so it is counted
                    // even when sharing fails.
                    EventBox.post(
                        Event(
                            EventType.CUSTOM,
                            "main_share_app_clicked",
                            EventData(),
                            null
                        )
                    )

                    val context = this@MainActivity
                    // If no app handles the share intent, the exception is logged and the drawer is
                    // still closed below.
                    try {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND

                        sendIntent.type = "text/plain"

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                        // The shared text is the store page link built from this app's package
                        // name.
                        sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + context.packageName
                        )
                        // The chooser lets the user pick the receiving app each time; its title is
                        // the literal choose one.
                        context.startActivity(Intent.createChooser(sendIntent, "choose one"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs whether or not the share started, because the catch above swallows the
                    // failure.
                    this@MainActivity.binding.drawerLayout.closeDrawer(GravityCompat.START)
                }

                binding.contactUsButton.setOnClickListener {
                    EventBox.post(
                        Event(
                            EventType.CUSTOM,
                            "main_contactus_clicked",
                            EventData(),
                            null
                        )
                    )
                    // This is the same action the drawer's support entry uses.
                    SendSupportEmailAction(
                        this@MainActivity
                    )()
                    this@MainActivity.binding.drawerLayout.closeDrawer(GravityCompat.START)
                }

                binding.rateUsButton.setOnClickListener {
                    EventBox.post(
                        Event(
                            EventType.CUSTOM,
                            "main_rate_us_clicked",
                            EventData(),
                            null
                        )
                    )

                    val packageName = this@MainActivity.packageName
                    // The rating dialog opens with five stars preset; closing it opens the store
                    // page.
                    RateDialogNoRewardFragment().run {
                        // Set before show, so the callback is in place for any dismissal.
                        onDismissCallback = RateUsListener(this@MainActivity, packageName)
                        show(supportFragmentManager, "rate")
                        // Forces the show transaction to run now, so the fragment is added before
                        // submitRating is called on it.
                        supportFragmentManager.executePendingTransactions()
                        submitRating(5)
                    }
                    this@MainActivity.binding.drawerLayout.closeDrawer(GravityCompat.START)
                }
            }
        }
    }

    override fun onDestroy() {
        // The banner is released before the superclass tears the activity down.
        bannerAd?.onDestroy()
        super.onDestroy()
    }

    /**
     * Every branch except ADD needs a pack and does nothing when stickerPack is null.
     */
    private fun handleStickerPackAction(
        type: StickerPackActionType,
        stickerPack: StickerPack?
    ) {

        // Every event posted from this method is a CUSTOM event.
        val eventType = EventType.CUSTOM

        when (type) {

            StickerPackActionType.DELETE -> {

                stickerPack?.let { stickerPack ->

                    EventBox.post(
                        Event(
                            eventType,
                            "newpack_delete_clicked",
                            EventData(),
                            null
                        )
                    )

                    // Nothing is deleted until the positive button is pressed. Cancel only closes
                    // the dialog.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.delete_sure)
                    builder.setMessage(R.string.delete_message)
                    builder.setPositiveButton(
                        R.string.delete_ok
                    ) { _, _ -> viewModel.deleteStickerPack(stickerPack) }
                    builder.setNegativeButton(R.string.delete_cancel, NoOpClickListener)

                    builder.create().show()
                }
            }

            StickerPackActionType.RENAME -> {

                // A null name or publisher is passed on as an empty string.
                stickerPack?.let { stickerPack ->

                    EventBox.post(
                        Event(
                            eventType,
                            "newpack_renamepack_clicked",
                            EventData(),
                            null
                        )
                    )

                    // The dialog opens pre-filled with the current name and author. The rename result
                    // goes to RenameStickerPackAction, so renaming never creates a new pack.
                    StickerPackDialogs.showUpdateDialog(
                        this,
                        stickerPack.name ?: "",
                        stickerPack.publisher ?: "",
                        RenameStickerPackDismissAction.instance,
                        RenameStickerPackAction(stickerPack, this)
                    )
                }
            }

            StickerPackActionType.ADD -> {
                // No arguments are set, so the dialog starts empty and its result arrives in
                // submit as a new pack.
                val dialog = StickerPackDialog()
                // Setting the listener routes the dialog's result to submit.
                dialog.listener = this
                dialog.show(
                    supportFragmentManager,
                    "sticker_dialog"
                )
            }

            StickerPackActionType.PACK_SELECTED -> {

                stickerPack?.let { stickerPack ->

                    val packDetailIntent =
                        Intent(
                            this,
                            StickerPackDetailActivity::class.java
                        )

                    // Uses the same extra key as submit, so the detail screen reads the id the
                    // same way whichever path opened it.
                    packDetailIntent.putExtra(
                        "com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID",
                        stickerPack.identifier
                    )

                    // The interstitial uses the same sy2.H0 check as the ad setup in onCreate and
                    // is requested before the detail screen starts.
                    if (!sy2.H0(this)) {
                        showAd()
                    }

                    // Starts right after showAd returns; nothing here waits for the ad.
                    startActivity(packDetailIntent)
                }
            }

        }
    }
}
