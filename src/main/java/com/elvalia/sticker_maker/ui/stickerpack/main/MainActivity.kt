package com.elvalia.sticker_maker.ui.stickerpack.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.elvalia.adlib.AdInterstitial
import com.elvalia.adlib.AdNativeDialog
import com.elvalia.adlib.AdUtil
import com.elvalia.dialogslib.basic.BasicActionDialogConfig
import com.elvalia.dialogslib.nativeadbasic.BasicNativeAdActionBottomDialogFragment
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.sticker.StickerPackActionType
import com.elvalia.sticker_maker.ui.stickerpack.StickerPackDialog
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import com.mod.dlg
import java.util.UUID
import lib.base.log.ExceptionLogger
import lib.modules.ads.BannerAd
import lib.modules.common.nativead.NativeAdViewModel
import lib.modules.sticker.databinding.ActivityPackListBinding
import lib.modules.sticker.databinding.LayoutAboutMenuBinding
import lib.modules.sticker.model.StickerPack
import lib.modules.sticker.ui.RatingDialog
import lib.modules.sticker.ui.pack.list.ActionButtonClickListener
import lib.modules.sticker.ui.pack.list.CancelClickListener
import lib.modules.sticker.ui.pack.list.DeletePackClickListener
import lib.modules.sticker.ui.pack.list.ExitDialogListener
import lib.modules.sticker.ui.pack.list.RenamePackListener
import lib.modules.sticker.ui.pack.list.StickerPackAdapter
import lib.modules.sticker.ui.pack.list.StickerPackHomeViewModel
import lib.modules.sticker.ui.pack.list.StickerPackListObserver
import lib.modules.sticker.util.ContactHelper
import lib.modules.sticker.util.RateUsListener
import lib.modules.sticker.viewmodel.StickerViewModelFactory
import net.elvalia.analyticslib.EventType
import o.e.b.b.h.a.sy2
import tracking.event.model.Event
import tracking.event.model.EventData
import tracking.event.model.EventSender

/**
 * The pack list screen. It implements StickerSubmitListener so the ADD dialog can hand a new name
 * and author back through submit.
 */
class StickerPackListActivity : AppCompatActivity(),
    StickerPackDialog.StickerSubmitListener {

    private lateinit var binding: ActivityPackListBinding

    private var bannerAd: BannerAd? = null

    /**
     * Lazy, so the ViewModel is fetched only on first use, after the activity is attached and the
     * application object is available.
     */
    private val stickerPackViewModel: StickerPackHomeViewModel by lazy {
        ViewModelProvider(this, StickerViewModelFactory(application)).get(
            StickerPackHomeViewModel::class.java
        )
    }

    private val nativeAdViewModel: NativeAdViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            NativeAdViewModel::class.java
        )
    }

    /**
     * Every adapter action is routed to handleStickerPackAction. For ADD the pack argument may be
     * null.
     */
    private val adapter by lazy {
        StickerPackAdapter().apply {
            listener = { type, b1 ->
                handleStickerPackAction(type, b1)
            }
        }
    }

    /**
     * A new pack gets a random UUID as its id, so two packs with the same name and author still
     * never collide.
     */
    override fun submit(name: String, author: String) {
        val packId = UUID.randomUUID().toString()
        val pack = StickerPack(
            id = packId,
            name = name,
            author = author
        )

        stickerPackViewModel.insert(
            pack,
            applicationContext
        ) {

            // The detail screen opens only inside the insert callback, so it looks up a pack that
            // has already been stored.
            val intent = Intent(
                this@StickerPackListActivity,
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

        val config = BasicActionDialogConfig(
            titleTextRes = R.string.eye_really_exit,
            positiveButtonTextRes = R.string.yes,
            positiveButtonTextColorRes = android.R.color.black,
            closeTextRes = R.string.delete_cancel,
            closeTextColorRes = R.color.colorWhite
        )

        val dialogHandler = BasicNativeAdActionBottomDialogFragment.newInstance(config = config)

        dialogHandler.setActionListener(ExitDialogListener(this))
        dialogHandler.show(supportFragmentManager, "")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        dlg.Show(this)
        super.onCreate(savedInstanceState)

        // The adapter is attached here, before the stickerPacks observer is registered at the end
        // of onCreate.
        binding = DataBindingUtil.setContentView<ActivityPackListBinding>(
            this,
            R.layout.activity_pack_list
        ).apply {
            adapter = this@StickerPackListActivity.adapter
            list.setHasFixedSize(true)
        }

        // Ads are set up only when sy2.H0 returns false. Otherwise bannerAd stays null, which is
        // why onDestroy uses a safe call.
        if (!sy2.H0(this)) {

            AdUtil.initialize(this)

            nativeAdViewModel.setAdNativeDialog(
                AdNativeDialog(
                    this,
                    -1
                )
            )

            bannerAd = BannerAd(
                this,
                R.id.pack_list_banner_layout
            )
        }

        binding.actionButton.setOnClickListener(ActionButtonClickListener(this))

        // About menu shown as a drop-down under the menu button
        binding.aboutMenuButton.setOnClickListener {

            val layoutInflater = this@StickerPackListActivity.layoutInflater

            // No parent is given because the PopupWindow supplies its own container.
            val binding =
                LayoutAboutMenuBinding.inflate(
                    layoutInflater,
                    null,
                    false
                )

            // The final true makes the popup focusable, so it receives touches and the back key
            // closes it.
            val popupWindow = PopupWindow(
                binding.root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

            popupWindow.apply {
                binding.shareAppButton.setOnClickListener {

                    EventSender.send(
                        Event(
                            EventType.CUSTOM,
                            "main_share_app_clicked",
                            EventData(),
                            null
                        )
                    )

                    val context = this@StickerPackListActivity
                    // If no app handles the share intent, the exception is logged and the popup is
                    // still dismissed below.
                    try {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND

                        sendIntent.type = "text/plain"

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                        sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + context.packageName
                        )
                        context.startActivity(Intent.createChooser(sendIntent, "choose one"))
                    } catch (e: Exception) {
                        ExceptionLogger.logException(e)
                    }
                    popupWindow.dismiss()
                }

                binding.contactUsButton.setOnClickListener {
                    EventSender.send(
                        Event(
                            EventType.CUSTOM,
                            "main_contactus_clicked",
                            EventData(),
                            null
                        )
                    )
                    ContactHelper.contactUs(
                        this@StickerPackListActivity
                    )
                    popupWindow.dismiss()
                }

                binding.rateUsButton.setOnClickListener {
                    EventSender.send(
                        Event(
                            EventType.CUSTOM,
                            "main_rate_us_clicked",
                            EventData(),
                            null
                        )
                    )

                    val packageName = this@StickerPackListActivity.packageName
                    // The rating dialog opens with five stars preset and its secondary view
                    // hidden.
                    RatingDialog(this@StickerPackListActivity).run {
                        secondaryView.setVisibility(View.GONE)
                        ratingBar.progress = 5
                        rateListener = RateUsListener(this@StickerPackListActivity, packageName)
                        showDialog()
                    }
                    popupWindow.dismiss()
                }

                // A touch outside closes the popup. An animation style of -1 selects the platform
                // default animation.
                isOutsideTouchable = true
                animationStyle = -1
                // The popup is anchored below the tapped menu button, passed in as it.
                showAsDropDown(it)
            }
        }

        stickerPackViewModel.stickerPacks.observe(this, StickerPackListObserver(this)
        )
    }

    override fun onDestroy() {
        // The banner is released before the superclass tears the activity down.
        bannerAd?.destroy()
        super.onDestroy()
    }

    /**
     * Every branch except ADD needs a pack and does nothing when b1 is null.
     */
    private fun handleStickerPackAction(
        type: StickerPackActionType,
        b1: StickerPack?
    ) {

        val eventType = EventType.CUSTOM

        when (type) {

            StickerPackActionType.DELETE -> {

                b1?.let { b1 ->

                    EventSender.send(
                        Event(
                            eventType,
                            "newpack_delete_clicked",
                            EventData(),
                            null
                        )
                    )

                    // Nothing is deleted until the positive button runs DeletePackClickListener.
                    // Cancel only closes the dialog.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.delete_sure)
                    builder.setMessage(R.string.delete_message)
                    builder.setPositiveButton(
                        R.string.delete_ok,
                        DeletePackClickListener(
                            this,
                            b1
                        )
                    )
                    builder.setNegativeButton(R.string.delete_cancel, CancelClickListener)

                    builder.create().show()
                }
            }

            StickerPackActionType.RENAME -> {

                b1?.let { stickerPack ->

                    EventSender.send(
                        Event(
                            eventType,
                            "newpack_renamepack_clicked",
                            EventData(),
                            null
                        )
                    )

                    // The current name and author are passed as arguments so the dialog opens
                    // pre-filled. The keys must match what StickerPackDialog reads.
                    val dialog = StickerPackDialog()

                    val bundle = Bundle()
                    bundle.putString(
                        "com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_NAME",
                        stickerPack.name
                    )
                    bundle.putString(
                        "com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_AUTHOR",
                        stickerPack.author
                    )
                    dialog.setArguments(bundle)
                    // The rename result goes to RenamePackListener rather than to submit, so
                    // renaming never creates a new pack.
                    dialog.listener = RenamePackListener(
                        this,
                        stickerPack
                    )

                    dialog.show(
                        supportFragmentManager,
                        "sticker_dialog"
                    )
                }
            }

            StickerPackActionType.ADD -> {
                // No arguments are set, so the dialog starts empty and its result arrives in
                // submit as a new pack.
                val dialog = StickerPackDialog()
                dialog.listener = this
                dialog.show(
                    supportFragmentManager,
                    "sticker_dialog"
                )
            }

            StickerPackActionType.PACK_SELECTED -> {

                b1?.let { stickerPack ->

                    val packDetailActivity =
                        Intent(
                            this,
                            StickerPackDetailActivity::class.java
                        )

                    packDetailActivity.putExtra(
                        "com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID",
                        stickerPack.id
                    )

                    // The interstitial uses the same sy2.H0 check as the ad setup in onCreate and
                    // is requested before the detail screen starts.
                    if (!sy2.H0(this)) {
                        AdInterstitial.showAd(this)
                    }

                    startActivity(packDetailActivity)
                }
            }

        }
    }
}
