/*
 * Shows the user's sticker packs as a vertical list and lets them create, open, rename and delete
 * packs, with ads, rating prompts and an about menu around it. onCreate wires it all: it observes
 * the view model's pack list, which switches between the empty and list containers and refills the
 * adapter, and routes adapter clicks to dialogs or the detail screen. New and renamed packs both
 * go through StickerPackDialog. For a new pack its submitPack callback is this activity; for a
 * rename it is a one-off listener. A back press first reveals the exit ad screen, and only that
 * screen's ok button reaches the real back handling through superOnBackPressed.
 */
package com.elvalia.sticker_maker.ui

import analytics.tracking.events.AnalyticsEvent
import analytics.tracking.events.AnalyticsTracker
import analytics.tracking.events.EventParams
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.adlib.AdBanner
import com.elvalia.adlib.AdUtil
import com.elvalia.adlib.ExitAdProvider
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.dialog.RateDialog
import com.elvalia.sticker_maker.dialog.StickerPackDialog
import com.elvalia.sticker_maker.model.StickerPackInfo
import com.elvalia.sticker_maker.rate.RateAction
import com.elvalia.sticker_maker.viewmodel.StickerPackListViewModel
import crash.reporting.core.ErrorReporter
import net.elvalia.analyticslib.EventType
import java.util.HashMap
import java.util.UUID

class StickerPackListActivity : AppCompatActivity(), StickerPackDialog.StickerPackListener {

    /**
     * Created lazily by findViewCached. It maps view ids to views found once, so the repeated
     * lookups in the pack observer skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null

    private var viewModel: StickerPackListViewModel? = null

    /**
     * Created with the activity, so the observer, the RecyclerView and the click listener set
     * later in onCreate all share this one instance.
     */
    private var adapter = StickerPackListAdapter()

    override fun submitPack(name: String, author: String) {
        // A random UUID string becomes the pack id. The same value goes to the detail screen, so
        // it opens the pack just inserted.
        val id = UUID.randomUUID().toString()
        val stickerPack = StickerPackInfo(id, name, author)
        // The detail screen starts only inside the insert callback, after the view model has taken
        // the pack. Nothing starts if viewModel is still null.
        viewModel?.insert(stickerPack) {
            val intent = Intent(this, StickerPackDetailActivity::class.java)
            intent.putExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID", id)
            startActivity(intent)
        }
    }

    // Looks a view up once and keeps it by id for later calls.
    fun findViewCached(@IdRes id: Int): View? {
        // The map is created on the first call, and the same map is kept afterwards.
        viewCache = viewCache ?: HashMap()
        viewCache?.get(id)?.run {
            return this
        }
        // On a miss, the result of findViewById is stored under the id and then read back from the
        // map.
        viewCache?.put(id, findViewById(id))
        return viewCache?.get(id)
    }


    override fun onBackPressed() {
        // Back shows the exit screen; leaving happens only through its ok button.
        if(findViewCached(R.id.admob_native_exit_screen)?.visibility == View.INVISIBLE)  {
            findViewCached(R.id.admob_native_exit_screen)?.apply {
                visibility = View.VISIBLE
                bringToFront()
                // The listeners are set again on each reveal. Cancel hides the screen, so the next
                // back press shows it once more.
                findViewById<View>(R.id.exit_screen_cancel)?.setOnClickListener {
                    visibility = View.INVISIBLE
                }
                findViewById<View>(R.id.exit_screen_ok)?.setOnClickListener {
                    superOnBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_list)

        // Ad initialisation comes before any ad view in this method is built.
        AdUtil.initialize(this)

        // Non-premium users get a banner in the pack_list_banner_layout container; premium users
        // get none.
        if(!isPremium(this)) {
            AdBanner(this, R.id.pack_list_banner_layout)
        }

        // Each of the four registrations below hands its result to a different show method of the
        // helper.
        val rateUsHelper = RateUsHelper(this, "")
        rateUsHelper.setup()
        rateUsHelper.remoteConfig.a().b(this) {
            rateUsHelper.showMinutes(this, it)
        }
        rateUsHelper.remoteConfig.a().b(this) {
            rateUsHelper.showLaunchSize(this, it)
        }
        rateUsHelper.remoteConfig.a().b(this) {
            rateUsHelper.showDateDiff(this, it)
        }
        rateUsHelper.remoteConfig.a().b(this) {
            rateUsHelper.showLaunchSizeAndMinute(this, it)
        }
        (findViewCached(R.id.create_new_pack) as TextView).setOnClickListener {
            val stickerPackDialog = StickerPackDialog()
            stickerPackDialog.listener = this
            stickerPackDialog.show(supportFragmentManager, "sticker_dialog")
        }

        // The view model is scoped to this activity, so the same instance survives configuration
        // changes for as long as that scope lives.
        viewModel = ViewModelProvider(this).get(StickerPackListViewModel::class.java)

        viewModel?.packs?.observe(this, Observer {
            // An empty list hides the list container and shows the empty-state one; any non-empty
            // list does the reverse.
            if(it.isNotEmpty()) {
                (findViewCached(R.id.no_sticker_packs_container) as LinearLayout).visibility = View.GONE
                (findViewCached(R.id.sticker_packs_container) as FrameLayout).visibility = View.VISIBLE
            } else {
                (findViewCached(R.id.sticker_packs_container) as FrameLayout).visibility = View.GONE
                (findViewCached(R.id.no_sticker_packs_container) as LinearLayout).visibility = View.VISIBLE
            }
            // The adapter's data is replaced and fully redrawn on every emission, with no diff
            // between the old and new lists.
            adapter.updatePacks(it)
            adapter.notifyDataSetChanged()
        })

        with(findViewById<RecyclerView>(R.id.sticker_packs_recycler_view)) {
            layoutManager = LinearLayoutManager(this@StickerPackListActivity, LinearLayoutManager.VERTICAL, false)
            // Tells RecyclerView that content changes don't alter its own size, so it can skip
            // relayout on updates.
            setHasFixedSize(true)
            this.adapter = this@StickerPackListActivity.adapter
        }

        // Rename and delete open dialogs, and a pack click opens its detail screen by id. Create
        // new opens the same dialog as the create_new_pack button.
        adapter.listener = object : StickerPackListAdapter.OnStickerPackClickListener {
            override fun onRenameClicked(stickerPack: StickerPackInfo) {
                showRenameDialog(stickerPack)
            }
            override fun onStickerPackClicked(stickerPack: StickerPackInfo) {
                val intent = Intent(this@StickerPackListActivity, StickerPackDetailActivity::class.java)
                intent.putExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID", stickerPack.id)
                startActivity(intent)
            }
            override fun onCreateNewClicked() {
                val stickerPackDialog = StickerPackDialog()
                stickerPackDialog.listener = this@StickerPackListActivity
                stickerPackDialog.show(supportFragmentManager, "sticker_dialog")
            }
            override fun onDeleteClicked(stickerPack: StickerPackInfo) {
                showDeleteDialog(stickerPack)
            }
        }

        findViewById<View>(R.id.iv_info).setOnClickListener {

            val view = View.inflate(it.context, R.layout.layout_about_menu, null)
            // The last argument makes the popup focusable, so it takes touches and back presses
            // while shown.
            val popupWindow = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, true)
            // One listener serves all three menu entries by matching the view id, and it dismisses
            // the popup after any of them.
            val clickListener = View.OnClickListener { clickedView ->

                when (clickedView.id) {
                    R.id.share_app -> {

                        AnalyticsTracker.track(AnalyticsEvent(EventType.CUSTOM, "main_share_app_clicked", EventParams(), null))
                        val context: Context = it.context
                        try {
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                            // The shared text is the app's store listing link, built from its
                            // package name.
                            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
                            context.startActivity(Intent.createChooser(intent, "choose one"))
                        } catch (e: Exception) {
                            ErrorReporter.report(e)
                        }
                    }
                    R.id.about_us -> {

                        AnalyticsTracker.track(AnalyticsEvent(EventType.CUSTOM, "main_about_us_clicked", EventParams(), null))
                        startActivity(Intent(this, AboutActivity::class.java))
                    }
                    R.id.rate_us -> {

                        AnalyticsTracker.track(AnalyticsEvent(EventType.CUSTOM, "main_rate_us_clicked", EventParams(), null))
                        val activity: Activity = this
                        val packageName = activity.packageName
                        val rateDialog = RateDialog(activity)
                        // The rate dialog opens with five stars preselected and no close button.
                        // RateAction receives the activity and its package name.
                        rateDialog.closeButton.visibility = View.GONE
                        rateDialog.ratingBar.progress = 5
                        rateDialog.rateListener = RateAction(activity, packageName)
                        rateDialog.showDialog()
                    }
                }
                popupWindow.dismiss()
            }
            view.findViewById<View>(R.id.share_app).setOnClickListener(clickListener)
            view.findViewById<View>(R.id.about_us).setOnClickListener(clickListener)
            view.findViewById<View>(R.id.rate_us).setOnClickListener(clickListener)

            popupWindow.isOutsideTouchable = true
            // A background drawable is set together with outside touchability, so a touch outside
            // the popup dismisses it.
            popupWindow.setBackgroundDrawable(BitmapDrawable())
            popupWindow.animationStyle = -1
            // Anchored below the info icon that was clicked.
            popupWindow.showAsDropDown(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The exit ad's text colour is set to black and the ad is refreshed on every resume.
        ExitAdProvider.textColor = Color.BLACK
        ExitAdProvider.refreshAd(this)
    }

    /**
     * Gives the exit screen's ok listener a path to the framework's back handling, which the
     * onBackPressed override itself never calls.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    private fun showDeleteDialog(stickerPack: StickerPackInfo) {

        AnalyticsTracker.track(AnalyticsEvent(EventType.CUSTOM, "newpack_delete_clicked", EventParams(), null))

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.delete_sure)
        dialogBuilder.setMessage(R.string.delete_message)
        // The pack is deleted only on the positive button; the negative button just closes the
        // dialog.
        dialogBuilder.setPositiveButton(R.string.delete_ok) { _, _ -> viewModel?.deleteStickerPack(stickerPack) }
        dialogBuilder.setNegativeButton(R.string.delete_cancel) { dialog, _ -> dialog.dismiss() }
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    private fun showRenameDialog(stickerPack: StickerPackInfo) {

        AnalyticsTracker.track(AnalyticsEvent(EventType.CUSTOM, "newpack_renamepack_clicked", EventParams(), null))

        val stickerPackDialog = StickerPackDialog()
        val bundle = Bundle()
        // The pack's current name and author go to the dialog as arguments under these keys.
        bundle.putString("com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_NAME", stickerPack.name)
        bundle.putString("com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_AUTHOR", stickerPack.author)
        stickerPackDialog.arguments = bundle
        // This separate listener makes a submit rename the given pack. Going through the
        // activity's own submitPack would insert a new pack instead.
        stickerPackDialog.listener = object : StickerPackDialog.StickerPackListener {
            override fun submitPack(name: String, author: String) {
                viewModel?.renameStickerPack(stickerPack, name, author)
            }
        }
        stickerPackDialog.show(supportFragmentManager, "sticker_dialog")
    }
}
