/*
 * Floating, draggable debug panel that lists entries from PremiumHelper's debugLogsState, split
 * into analytics, network and ads sections and narrowed by a text filter. Each refresh goes
 * through applyFilter, which reads the current state, keeps the chosen section's matching entries
 * and submits them to the adapter. Refreshes come from the section buttons, filter changes through
 * filterFlow, DebugDataManager callbacks and expanding the panel. The coroutine scope and listener
 * registration last only from attach to detach.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.e_2
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ok.t_2

@SuppressLint("ClickableViewAccessibility")
class DebugModeDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), DebugDataListener {

    /**
     * While attached, this view registers itself here, so a manager assigned after attachment is
     * only used from the next attach.
     */
    internal var debugDataManager: DebugDataManager? = null
    private var scope: CoroutineScope? = null
    private val views: DebugViews
    private val logsAdapter = DebugLogsAdapter()
    /**
     * Changes only through the three radio buttons' click listeners.
     */
    private var section: DebugSection = DebugSection.ANALYTICS
    /**
     * The collector started in onAttachedToWindow reacts to each new value; setting text equal to
     * the current value emits nothing.
     */
    private val filterFlow = MutableStateFlow("")
    /**
     * Reset after every applied move, so each move adds only the distance since the previous
     * event.
     */
    private var downX = 0f
    private var downY = 0f
    private var downInHeader = false
    private var minimized = false
    /**
     * Recorded by setInitialPositionAndSize and restored on expand; both stay 0 until that call.
     */
    private var initialWidth = 0
    private var initialHeight = 0
    internal var shown = false

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_debug_mode, this, false)
        addView(root)
        val btnAds = root.requireChild<RadioButton>(R.id.btnAds)
        val btnAnalytic = root.requireChild<RadioButton>(R.id.btnAnalytic)
        val btnClearAll = root.requireChild<Button>(R.id.btnClearAll)
        val btnExportAll = root.requireChild<Button>(R.id.btnExportAll)
        val btnNetwork = root.requireChild<RadioButton>(R.id.btnNetwork)
        val collapseExpandButton = root.requireChild<Button>(R.id.collapse_expand_button)
        val content = root.requireChild<ConstraintLayout>(R.id.content)
        val edtFilter = root.requireChild<EditText>(R.id.edtFilter)
        val headerRow = root.requireChild<LinearLayout>(R.id.header_row)
        val logsList = root.requireChild<RecyclerView>(R.id.logsList)
        root.requireChild<RadioGroup>(R.id.sections)

        views = DebugViews(
            headerRow = headerRow,
            analyticButton = btnAnalytic,
            networkButton = btnNetwork,
            adsButton = btnAds,
            clearAllButton = btnClearAll,
            exportAllButton = btnExportAll,
            collapseExpandButton = collapseExpandButton,
            content = content,
            edtFilter = edtFilter,
            logsList = logsList
        )

        // Alpha 200 of 255 gives translucent black; minimizing swaps in translucent blue and
        // expanding restores this.
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        isClickable = true
        isFocusable = true

        logsList.layoutManager = LinearLayoutManager(context)
        logsList.adapter = logsAdapter

        collapseExpandButton.setOnClickListener { toggleMinimized() }
        // Clears only the selected section's entries.
        btnClearAll.setOnClickListener {
            when (section) {
                DebugSection.ANALYTICS -> PremiumHelper.dataCollector.clearAllAnalyticsEvents()
                DebugSection.NETWORK -> PremiumHelper.dataCollector.clearAllNetworkCalls()
                DebugSection.ADS -> PremiumHelper.dataCollector.clearAllAdsEvents()
            }
        }
        // Exports every section's entries, unfiltered, one "type: message" line each.
        btnExportAll.setOnClickListener {
            val log = PremiumHelper.getInstance().debugLogsState.value.all.joinToString("\n") {
                "${it.type}: ${it.message}"
            }
            val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, log)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // and a view's context may be one.
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Switching section refreshes at once and keeps the filter text.
        btnAnalytic.setOnClickListener { section = DebugSection.ANALYTICS; applyFilter() }
        btnNetwork.setOnClickListener { section = DebugSection.NETWORK; applyFilter() }
        btnAds.setOnClickListener { section = DebugSection.ADS; applyFilter() }
        edtFilter.addTextChangedListener { filterFlow.value = it.toString() }

        // drag-to-move like a floating panel
        setOnTouchListener { _, ev ->
            val dragAreaHeight = views.headerRow?.bottom?.toFloat() ?: (100 * resources.displayMetrics.density)
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true lets this view receive the following MOVE events; the header
                    // test uses view-relative y, while deltas use raw screen coordinates.
                    downX = ev.rawX; downY = ev.rawY; downInHeader = ev.y <= dragAreaHeight; true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!minimized && downInHeader) {
                        val lp = layoutParams as LayoutParams
                        // Example: down at rawX 100, move to 130 adds 30 to leftMargin, then downX
                        // becomes 130. Moves are ignored while minimized or when the gesture began
                        // below the header.
                        lp.leftMargin += (ev.rawX - downX).toInt()
                        lp.topMargin += (ev.rawY - downY).toInt()
                        layoutParams = lp
                        downX = ev.rawX; downY = ev.rawY
                    }
                    true
                }
                else -> false
            }
        }
    }

    // Looks up a view of the inflated layout, failing when the layout lacks it
    private fun <T : View> View.requireChild(id: Int): T =
        findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    private fun toggleMinimized() { setMinimized(!minimized) }
    /**
     * With no layout params yet, only the flag changes and no refresh runs.
     */
    private fun setMinimized(min: Boolean) {
        minimized = min
        layoutParams?.let { lp ->
            if (minimized) {
                views.content?.visibility = GONE
                views.collapseExpandButton?.text = "Expand"
                lp.width = LayoutParams.WRAP_CONTENT
                lp.height = LayoutParams.WRAP_CONTENT
                setBackgroundColor(Color.argb(200, 63, 81, 181))
            } else {
                views.content?.visibility = VISIBLE
                views.collapseExpandButton?.text = "Collapse"
                lp.width = initialWidth
                lp.height = initialHeight
                setBackgroundColor(Color.argb(200, 0, 0, 0))
                applyFilter()
            }
            layoutParams = lp
        }
    }

    fun show() {
        visibility = VISIBLE
        shown = true
        setMinimized(false)
        // setMinimized(false) always leaves minimized false, so this runs; it matters when
        // layoutParams is null, since setMinimized then skips its refresh.
        if (!minimized) applyFilter()
    }

    /**
     * Reads the query from the text field itself, not from filterFlow.
     */
    fun applyFilter() {
        val logsState = PremiumHelper.getInstance().debugLogsState.value
        val sectionItems = when (section) {
            DebugSection.ANALYTICS -> t_2.A0(logsState.all.filter { it.type == LogEntryType.ANALYTICS })
            DebugSection.NETWORK -> t_2.A0(logsState.all.filter { it.type == LogEntryType.NETWORK })
            DebugSection.ADS -> t_2.A0(logsState.all.filter { it.type == LogEntryType.ADS })
        }
        // An empty query matches every message, since every string contains the empty string.
        val query = views.edtFilter?.text?.toString()?.trim().orEmpty()
        // Case-sensitive: "Error" does not match a message containing only "error".
        val filtered = sectionItems.filter { it.message.contains(query, ignoreCase = false) }
        logsAdapter.submitList(filtered)
        // Posted so the scroll to the last entry runs on a later pass of the UI thread.
        views.logsList?.post {
            views.logsList?.scrollToPosition(filtered.size - 1)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh scope per attach; SupervisorJob keeps one failing child from cancelling the
        // scope, and Dispatchers.Main keeps applyFilter on the UI thread.
        val newScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope = newScope
        newScope.launch {
            // Every trimmed filter value re-runs applyFilter.
            e_2.f(e_2.e(filterFlow))
                .map { it.trim() }
                .collectLatest { applyFilter() }
        }
        debugDataManager?.addListener(this)
        // Catches up on data that changed while detached.
        if (!minimized) applyFilter()
    }

    /**
     * Stops the filter collector and data callbacks so neither refreshes a detached view; the next
     * attach starts both again.
     */
    override fun onDetachedFromWindow() {
        scope?.cancel()
        scope = null
        debugDataManager?.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onDataChanged() {
        // post defers the refresh to the UI thread whatever thread the callback arrives on.
        post { applyFilter() }
    }

    /**
     * Margins are offsets within the parent; the width and height become the size that expanding
     * restores.
     */
    internal fun setInitialPositionAndSize(width: Int, height: Int, x: Int, y: Int) {
        initialWidth = width
        initialHeight = height
        val lp = LayoutParams(width, height)
        lp.leftMargin = x
        lp.topMargin = y
        layoutParams = lp
    }

    /**
     * Every field is filled through requireChild, which throws rather than yielding null.
     */
    private class DebugViews(
        val headerRow: LinearLayout?,
        val analyticButton: RadioButton?,
        val networkButton: RadioButton?,
        val adsButton: RadioButton?,
        val clearAllButton: Button?,
        val exportAllButton: Button?,
        val collapseExpandButton: Button?,
        val content: ConstraintLayout?,
        val edtFilter: EditText?,
        val logsList: RecyclerView?
    )
}
