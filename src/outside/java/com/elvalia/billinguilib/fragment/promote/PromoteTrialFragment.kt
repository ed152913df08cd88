/*
 * Shows a dialog promoting a free trial, styled from a PromoteTrialItem passed in its arguments,
 * and closes itself when the trial should not be promoted now. onCreate reads the item,
 * onCreateView applies its resources and wires the click handlers, and onViewCreated starts a
 * pulse animation. onActivityCreated then gets an activity-scoped PromoteTrialViewModel and checks
 * its preferences to decide whether to stay open; if it stays, it records the show time. Tapping
 * the button logs an analytics event and embeds the subscription flow inside this dialog, which
 * closes when that flow calls back.
 */
package com.elvalia.billinguilib.fragment.promote

import analytics.AnalyticsEvent
import analytics.AnalyticsManager
import analytics.EventParamsBuilder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.play.core.assetpacks.v0_2
import com.elvalia.billinguilib.R
import com.elvalia.billinguilib.databinding.DialogPromoteTrialBinding
import com.elvalia.billinguilib.events.SubscriptionLaunchType
import com.elvalia.billinguilib.fragment.OnBoardingStrategy
import com.elvalia.billinguilib.fragment.SubscriptionConfig
import com.elvalia.billinguilib.fragment.SubscriptionFragment

import net.elvalia.analyticslib.EventType

import promotetrial.PromoteTrialViewModel

import state.ActivityStateChecker

import java.util.concurrent.TimeUnit

class PromoteTrialFragment : DialogFragment() {

    private val bindingDelegate =
        v0_2<DialogPromoteTrialBinding>(R.layout.dialog_promote_trial)
    private val binding: DialogPromoteTrialBinding by bindingDelegate

    /**
     * Read in onCreate and used later by onCreateView and the click handlers; when it is null,
     * those places fall back to resource id 0 and an empty item id.
     */
    private var promoteTrialItem: PromoteTrialItem? = null
    /**
     * Scoped to the host activity through ViewModelProvider(requireActivity()), so it is shared
     * with anything else that asks for it from the same activity.
     */
    private var viewModel: PromoteTrialViewModel? = null

    override fun getTheme(): Int {
        return R.style.PromoteTrialDialogTheme
    }

    /**
     * Shows the subscription process gui
     */
    private fun showPurchaseProduct() {
        // For any other host, a tap on the button only logs its analytics event.
        if (activity is AppCompatActivity) {
            val subscriptionConfig = SubscriptionConfig(
                SubscriptionLaunchType("PromoteTrial"),
                OnBoardingStrategy.DONT_ONBOARD,
                null
            )

            // The subscription UI goes into this dialog's own container through
            // childFragmentManager, and both callbacks close the dialog, so it ends whichever way
            // the flow reports back.
            SubscriptionFragment.show(
                childFragmentManager,
                R.id.purchasableProductFragmentContainer,
                subscriptionConfig,
                {
                    dismissAllowingStateLoss()
                },
                {
                    dismissAllowingStateLoss()
                }
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(
            PromoteTrialViewModel::class.java
        )

        // The observer follows this fragment's lifecycle: true closes the dialog, while false or
        // null leaves it open.
        viewModel?.liveData?.observe(this) { isPurchased ->
            if (isPurchased == true) {
                dismissAllowingStateLoss()
            }
        }

        // a free trial must be configured and the show interval (in hours) must have passed since it was last seen
        val judge = viewModel?.run {
            // Showing needs three things: check() returns false for the activity state, a
            // trial-days value is stored (not the -1 default), and the show interval has passed.
            if (ActivityStateChecker.check(activityState).not() &&
                trialRepository.trialPreferences.sharedPreferences.getInt("KEY_FREE_TRIAL_DAYS", -1) != -1
            ) {
                // With no stored time, lastSeenTime is 0 and passedTime is the whole current epoch
                // time, so a first show passes for any realistic interval.
                val lastSeenTime = showTimePreferences.sharedPreferences.getLong("KEY_LAST_SEEN_TIME", 0L)
                val passedTime = System.currentTimeMillis() - lastSeenTime
                val showIntervalHours = showTimePreferences.sharedPreferences.getInt("KEY_SHOW_INTERVAL", 2)
                // With the default interval of 2 and a last show 3 hours ago, 10,800,000 >
                // 7,200,000 gives true; at exactly 2 hours the strict comparison gives false.
                passedTime > TimeUnit.HOURS.toMillis(showIntervalHours.toLong())
            } else {
                false
            }
        } ?: false

        if (judge) {
            // Replaces the text set in onCreateView with a string built from the stored trial-days
            // value.
            binding.textButton.text = getString(
                R.string.days_free_trial,
                viewModel?.run {
                    trialRepository.trialPreferences.sharedPreferences.getInt("KEY_FREE_TRIAL_DAYS", -1)
                }.toString()
            )

            // Storing the time now restarts the interval, so any new instance inside it closes
            // itself.
            viewModel?.run {
                showTimePreferences.sharedPreferences.edit()
                    .putLong("KEY_LAST_SEEN_TIME", System.currentTimeMillis()).apply()
            }

            // analytics
            var itemId = promoteTrialItem?.itemId ?: ""
            val eventParams = EventParamsBuilder(0)
            eventParams.put("promote_trial", "event_name")
            // The "shown" event is logged only on this branch, with the item id placed in front of
            // the suffix.
            eventParams.put(itemId + "promote_trial_shown_", "item_id")
            AnalyticsManager.logEvent(
                AnalyticsEvent(EventType.SELECT_CONTENT, "", eventParams)
            )
        } else {
            // Closes the dialog when the checks fail, even though its view has already been built.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, which depends on this value.
        promoteTrialItem =
            arguments?.getParcelable<PromoteTrialItem?>("KEY_BUNDLE_PROMOTE_TRIAL_ITEM")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // text button
        binding.textButton.text =
            getString(promoteTrialItem?.buttonTextRes ?: 0)

        binding.textButton.setTextColor(
            ContextCompat.getColor(
                binding.root.context,
                promoteTrialItem?.textColorRes ?: 0
            )
        )

        // small icon next to text
        binding.imageIcon.setImageResource(
            promoteTrialItem?.drawableRes ?: 0
        )

        // background of the whole button
        binding.viewButtonBackground.background = ContextCompat.getDrawable(
            binding.root.context,
            promoteTrialItem?.buttonBackgroundRes ?: 0
        )

        binding.imageClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The click is logged before the purchase flow opens, so it is recorded even when no flow
        // is shown.
        binding.viewButtonBackground.setOnClickListener {
            /**
             * show purchase product
             */

            // analytics
            var itemId = promoteTrialItem?.itemId ?: ""
            val eventParams = EventParamsBuilder(0)
            eventParams.put("promote_trial", "event_name")
            eventParams.put(itemId + "promote_trial_clicked_", "item_id")
            AnalyticsManager.logEvent(
                AnalyticsEvent(EventType.SELECT_CONTENT, "", eventParams)
            )

            showPurchaseProduct()
        }

        // root view of the dialog layout
        binding.root.setOnClickListener {
            /**
             * dismiss dialog
             */
            // analytics
            var itemId = promoteTrialItem?.itemId ?: ""
            val eventParams = EventParamsBuilder(0)
            eventParams.put("promote_trial", "event_name")
            eventParams.put(itemId + "promote_trial_dismissed_", "item_id")
            AnalyticsManager.logEvent(
                AnalyticsEvent(EventType.SELECT_CONTENT, "", eventParams)
            )

            dismissAllowingStateLoss()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scales the pulse container from 90% to 100% around its centre, 600 ms each way, and
        // reverses with each repeat, so it keeps pulsing for the life of the view.
        val scaleAnimation = ScaleAnimation(
            0.9F, 1.0F,
            0.9F, 1.0F,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F
        ).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Int.MAX_VALUE
            duration = 600L
        }
        binding.pulseContainer.startAnimation(scaleAnimation)
    }
}
