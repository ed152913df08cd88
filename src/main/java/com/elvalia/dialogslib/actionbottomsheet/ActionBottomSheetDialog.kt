/*
 * Shows a themed bottom sheet with a title, an optional subtitle, two action buttons and, when
 * requested, a native ad that follows a shared ad-state flow. onViewCreated reads
 * ActionBottomSheetData from the arguments, fills the texts, starts the ad collector and wires the
 * buttons to listener classes that receive this fragment and that data. bottomSheetBehavior and
 * bottomSheetCallback together turn a collapse into a hide. onPause removes those hooks and
 * dismisses the sheet, so a pause closes it.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.a0_2
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.imageview.ShapeableImageView
import com.elvalia.sticker_maker.R.dimen as RDimenAdlib
import com.elvalia.sticker_maker.R.drawable as RDrawableAdlib
import com.elvalia.sticker_maker.R.id as RIdAdlib
import com.elvalia.sticker_maker.R.style as RStyleAdlib
import com.elvalia.adlib.formats.nativead.NativeAdState
import com.elvalia.dialogslib.bindingdelegate.ViewBindingDelegate
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.elvalia.dialogslib.actionbottomsheet.ActionClickListener
import com.elvalia.sticker_maker.R.layout as RLayoutDialogs
import com.elvalia.sticker_maker.R.style as RStyleDialogs
import com.elvalia.dialogslib.databinding.DialogslibActionBottomSheetBinding

class ActionBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Lazily binds the dialogslib_action_bottom_sheet layout; onCreateView returns its root, and
     * every later view access goes through it.
     */
    val binding by ViewBindingDelegate<DialogslibActionBottomSheetBinding>(RLayoutDialogs.dialogslib_action_bottom_sheet)

    /**
     * Read by bottomSheetCallback and released in onPause; while it is null, the callback does
     * nothing.
     */
    var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NORMAL, RStyleDialogs.DialogslibBottomSheetTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registered before the dialog is shown, so the listener runs on the first show and is
        // handed this fragment.
        dialog?.setOnShowListener(DialogShowListener(this))
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches the inflated ad view before the view hierarchy is torn down.
        binding.nativeAdContainer.removeAllViews()
        super.onDestroyView()
    }

    /**
     * Removes the sheet callback and the dummyView layout listener first, so neither runs during
     * the dismissal. dismissAllowingStateLoss does not throw if state has already been saved.
     */
    override fun onPause() {
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)
        bottomSheetBehavior = null
        binding.dummyView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        dismissAllowingStateLoss()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Arguments must hold ActionBottomSheetData under ActionBottomSheetDialogBundle; a missing
        // bundle or entry throws here.
        super.onViewCreated(view, savedInstanceState)

        // initialize views
        val data = requireArguments().getParcelable<ActionBottomSheetData>("ActionBottomSheetDialogBundle")!!

        // primary action text
        binding.buttonActionPrimary.setText(data.primaryButtonTextRes)

        // secondary action text
        binding.buttonActionSecondary.setText(data.secondaryButtonTextRes)

        // title
        binding.textViewTitle.setText(data.titleRes)

        // subtitle, hidden when no text resource is given
        if (data.subtitleRes == 0) {
            binding.tvSubTitle.visibility = View.GONE
        } else {
            binding.tvSubTitle.setText(data.subtitleRes)
        }

        if (data.showNativeAd) {
            // show ad or not
            lifecycleScope.launch {
                // Fails inside the coroutine with IllegalStateException when a0_2.b is null.
                val adManager = a0_2.b
                    ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")
                // Runs the block below for every ad state emitted while the fragment's
                // lifecycleScope is active; a newer state cancels any block still running for an
                // older one.
                adManager.nativeAd.collectLatest { adState ->
                    when (adState) {
                        is NativeAdState.Loaded -> {
                            // Each Loaded state inflates a fresh ad view instead of reusing the
                            // previous one.
                            binding.nativeAdContainer.visibility = View.VISIBLE

                            // inflate the native ad view
                            val adView =
                                layoutInflater.inflate(
                                    RLayoutDialogs.admob_native_ad_dialog,
                                    null
                                ) as NativeAdView

                            val nativeAd = adState.nativeAd

                            // Keeps the ad's child views from taking focus.
                            adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

                            // Registers the asset views so the ad view knows which child shows
                            // which asset; findViewById gives null if the layout lacks an id.
                            adView.bodyView = adView.findViewById(RIdAdlib.appinstall_body)
                            adView.mediaView = adView.findViewById(RIdAdlib.appinstall_media)
                            adView.iconView = adView.findViewById(RIdAdlib.appinstall_app_icon)
                            adView.headlineView = adView.findViewById(RIdAdlib.appinstall_headline)
                            adView.callToActionView = adView.findViewById(RIdAdlib.appinstall_call_to_action)

                            // One failing step skips every later styling step. For example, a card
                            // that is not a ConstraintLayout leaves the body, headline, button and
                            // icon unstyled, while media and setNativeAd below still run.
                            try {
                                (adView.findViewById<View>(RIdAdlib.layout_inner_card) as ConstraintLayout).setBackgroundResource(
                                    RDrawableAdlib.adlib_native_card_bg_dark
                                )

                                val adBodyText = adView.bodyView
                                // The type check also rejects a null view, so unregistered or
                                // differently typed asset views are left as they are.
                                if (adBodyText is AppCompatTextView) {
                                    adBodyText.text = nativeAd.body
                                    adBodyText.setTextAppearance(RStyleAdlib.AdlibNativeBodyTextStyleDark)
                                }
                                val adHeadlineText = adView.headlineView
                                if (adHeadlineText is AppCompatTextView) {
                                    adHeadlineText.text = nativeAd.headline
                                    adHeadlineText.setTextAppearance(RStyleAdlib.AdlibNativeHeadlineTextStyleDark)
                                }

                                val adActionBtn = adView.callToActionView
                                if (adActionBtn is AppCompatTextView) {
                                    adActionBtn.text = nativeAd.callToAction
                                    adActionBtn.setTextAppearance(RStyleAdlib.AdlibNativeBtnTextStyleDark)
                                }

                                val iconImage = adView.iconView
                                // The corner radius is applied even when the ad has no icon.
                                if (iconImage is ShapeableImageView) {

                                    nativeAd.icon?.let {
                                        iconImage.setImageDrawable(it.drawable)
                                    }
                                    // apply theme to icon view
                                    iconImage.shapeAppearanceModel =
                                        iconImage.shapeAppearanceModel.toBuilder()
                                            .setAllCornerSizes(
                                                iconImage.resources.getDimensionPixelSize(
                                                    RDimenAdlib.adlib_native_app_icon_corner_radius
                                                ).toFloat()
                                            )
                                            .build()
                                }
                            } catch (e: Exception) {
                                // styling failures leave the ad view unstyled
                            }

                            adView.mediaView?.let {
                                it.setMediaContent(nativeAd.mediaContent)
                            }

                            // Hides optional asset views for values the ad lacks; ?. skips any
                            // view not registered on adView.
                            if (nativeAd.price == null) {
                                adView.priceView?.visibility = View.INVISIBLE
                            }

                            if (nativeAd.store == null) {
                                adView.storeView?.visibility = View.INVISIBLE
                            }

                            if (nativeAd.starRating == null) {
                                adView.starRatingView?.visibility = View.INVISIBLE
                            }

                            // Called after every asset view is registered, since the ad view binds
                            // to the views it holds at this point.
                            adView.setNativeAd(nativeAd)

                            // add your ad view
                            binding.nativeAdContainer.removeAllViews()
                            // Clearing first keeps at most one ad view in the container across
                            // repeated Loaded states.
                            binding.nativeAdContainer.addView(adView)
                        }
                        // Removes any earlier ad and collapses its space.
                        NativeAdState.Unavailable -> {
                            binding.nativeAdContainer.removeAllViews()
                            binding.nativeAdContainer.visibility = View.GONE
                        }
                    }
                }
            }
        }

        binding.buttonActionPrimary.setOnClickListener(PrimaryButtonClickListener(this, data))

        binding.buttonActionSecondary.setOnClickListener(ActionClickListener(1, this, data))
    }
    /**
     * A show that throws IllegalStateException, such as a commit after the manager has saved its
     * state, is swallowed; the sheet is then not shown and the caller is not told.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {
            // failing to show the dialog is ignored
        }
    }

    /**
     * Turns any settle into the collapsed state into a hide, so dragging down closes the sheet
     * instead of leaving it peeking.
     */
    val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior?.let { bs ->
                        bs.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
            }

            // Left empty; only state changes matter here.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }

    /**
     * Created with this fragment and unregistered from dummyView's view tree observer in onPause.
     */
    val layoutListener =
        LayoutListener(this)

    companion object
}
