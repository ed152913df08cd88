/*
 * Shows a purchase screen, forwards its clicks to PurchaseViewModel and redraws itself from the
 * view model's flows. onViewCreated switches the window to edge-to-edge with dark bars, and
 * onDestroyView switches it back. A uiState collector binds each state to the layout, stops the
 * shimmer once it is hidden and attaches a ContentLayoutListener the first time content is
 * visible. A restoreState collector toggles the loading overlay and shows a result message. Both
 * collectors can call Listener.onPurchaseCompleted on the host activity or parent fragment.
 */
package com.elvalia.billinguilib.fragment.purchase

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.u_2
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.databinding.DataBindingUtil
import androidx.datastore.preferences.core.c_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.elvalia.billinguilib.R
import com.elvalia.billinguilib.analytics.PurchaseAnalyticsParams
import com.elvalia.billinguilib.databinding.FragmentPurchaseBinding
import com.elvalia.payboxlib.PurchaseResult
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

class PurchaseFragment : Fragment() {

    private lateinit var binding: FragmentPurchaseBinding

    private val viewModel by viewModels<PurchaseViewModel>()

    /**
     * Set in onAttach; stays null when neither host implements Listener, so completion calls do
     * nothing.
     */
    private var listener: Listener? = null

    private var layoutListener: ContentLayoutListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is checked before the parent fragment, so an activity implementing
        // Listener wins.
        if (context is Listener) {
            listener = context
        } else if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_purchase, container, false)
        with(binding) {
            // The root must be focusable and hold focus, or PurchaseKeyListener never receives key
            // events.
            root.isFocusableInTouchMode = true
            root.requestFocus()
            root.setOnKeyListener(PurchaseKeyListener(this@PurchaseFragment))
        }
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared with the view, so the next view created registers a new ContentLayoutListener in
        // the uiState collector.
        layoutListener = null
        // Undoes the edge-to-edge setup from onViewCreated so the host screen gets back fitted
        // system windows and its own navigation bar color.
        activity?.window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, true)
            it.navigationBarColor =
                ContextCompat.getColor(
                    requireContext().applicationContext,
                    R.color.home_background_color
                )
        }

        // Runs before super.onDestroyView while the binding still holds the view; the shimmer is
        // started in onViewCreated.
        binding.shimmerLayout.stopShimmer()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Content draws behind the transparent status bar, and the false appearance flags ask for
        // light bar icons.
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            val windowInsetsController =
                WindowCompat.getInsetsController(window, binding.root)
            windowInsetsController.apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
                window.navigationBarColor = android.graphics.Color.parseColor("#111111")
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            ViewCompat.onApplyWindowInsets(v, insets)
        }

        // Sent only on the first creation, not when restored from saved state
        c_2.p(savedInstanceState) {
            EventBox.sendEvent(
                Event.Custom(
                    PurchaseAnalyticsParams.source ?: "unknown",
                    PurchaseAnalyticsParams.type
                )
            )
        }

        binding.buttonBuy.setOnClickListener { onPurchaseClick(it) }

        binding.persistentSubscription.setOnClickListener { onPurchaseClick(it) }

        binding.buttonRestore.setOnClickListener { onRestoreClick() }

        binding.removeAdsSubscription.setOnClickListener { onPurchaseClick(it) }

        binding.buttonSubscription.setOnClickListener { onPurchaseClick(it) }

        binding.descriptionMoreLayout.setOnClickListener {
            viewModel.showMoreDescriptionClick()
        }

        binding.shimmerLayout.startShimmer()

        viewLifecycleOwner.lifecycleScope.launch {
            // whenStarted suspends collection while the view is below STARTED, and collectLatest
            // drops the work for a state when a newer one arrives.
            viewLifecycleOwner.lifecycle.whenStarted {
                viewModel.uiState.collectLatest { purchaseUiState ->
                    if (purchaseUiState.shimmerVisibility() == View.GONE) {
                        binding.shimmerLayout.stopShimmer()
                    }
                    binding.setUiState(purchaseUiState)
                    // Applies the binding at once rather than on the next frame, so views are
                    // already updated before the layout listener is attached below.
                    binding.executePendingBindings()

                    if (purchaseUiState.contentVisibility() == View.VISIBLE) {
                        // The null check means only one global layout listener is added per view,
                        // however many visible states are emitted.
                        if (layoutListener == null) {
                            layoutListener = ContentLayoutListener(this@PurchaseFragment)
                            binding.contentScrollView.viewTreeObserver.addOnGlobalLayoutListener(
                                layoutListener
                            )
                        }
                    }

                    val purchaseState = purchaseUiState.purchaseState
                    // Only Finished with Success or AlreadyPurchased reports completion; every
                    // emitted state that matches calls the listener again.
                    if ((purchaseState is PurchaseProcessState.Finished && purchaseState.result is PurchaseResult.Success) ||
                        (purchaseState is PurchaseProcessState.Finished && purchaseState.result is PurchaseResult.AlreadyPurchased)
                    ) {
                        listener?.onPurchaseCompleted()
                    }
                }
            }
        }

        // observe restore state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.whenStarted {
                viewModel.restoreState.collectLatest { restorePurchaseState ->
                    viewModel.clearRestoreState()
                    when (restorePurchaseState) {
                        RestoreState.Idle -> {
                            // do nothing
                        }
                        RestoreState.Loading -> {
                            // The overlay stays up until a Completed value hides it.
                            binding.loadingContainer.visibility = View.VISIBLE
                        }
                        is RestoreState.Completed -> {
                            binding.loadingContainer.visibility = View.GONE

                            // The host is notified only on a successful restore; otherwise the
                            // user just sees the no-subscription message.
                            if (restorePurchaseState.isRestored) {
                                activity?.let {
                                    u_2.p(it, R.string.subscription_restored)
                                }

                                listener?.onPurchaseCompleted()
                            } else {
                                activity?.let {
                                    u_2.p(it, R.string.no_active_subscription)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun onPurchaseClick(view: View) {
        // Clicks are ignored while a purchase is in progress.
        if (!viewModel.isPurchaseInProgress()) {
            // A missing or non-String tag gives null and falls into the empty branch. For example,
            // tag "2" starts a purchase with the activity, skipped if the activity is null, and
            // "1" calls onFirstItemClick.
            val itemPosition = (view.tag as? String)
            when (itemPosition) {
                "2" -> {
                    activity?.also { viewModel.startPurchase(it) }
                }
                "1" -> {
                    viewModel.onFirstItemClick()
                }
                else -> {
                }
            }
        }
    }

    private fun onRestoreClick() {
        viewModel.restoreSubscription()
    }

    /**
     * Implemented by the host activity or parent fragment, as resolved in onAttach.
     */
    interface Listener {
        fun onPurchaseCompleted()
    }
}
