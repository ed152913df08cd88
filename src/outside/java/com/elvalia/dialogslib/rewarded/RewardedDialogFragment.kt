/*
 * Shows a non-cancelable rewarded-ad offer whose watch button counts down five seconds and, when
 * time runs out, acts as if watch were chosen. onViewCreated fills in the texts and icon, wires
 * three buttons and starts the timer, and each action is logged with the module name taken from
 * the arguments. Watch, whether tapped or timed out, dismisses the dialog and then notifies a
 * ParentListener parent. The timer lives in a field so the dismissing buttons and onDestroyView
 * can cancel it.
 */
package com.elvalia.dialogslib.rewarded

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import analytics.Analytics
import analytics.AnalyticsEvent
import analytics.EventParams
import bindingdelegate.viewBinding
import com.google.android.play.core.assetpacks.x0_2
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogRewardedAdBinding
import listeners.ParentListener
import net.elvalia.analyticslib.EventType

class RewardedDialogFragment : DialogFragment() {

    private val binding: DialogRewardedAdBinding by viewBinding(R.layout.dialog_rewarded_ad)
    /**
     * Kept so onTick can rebuild the label with the seconds left; it stays empty when no context
     * was available.
     */
    private var watchLabel = ""
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not dismiss the dialog, so the user must pick a
        // button or wait for the timer.
        isCancelable = false
        setStyle(STYLE_NORMAL, R.style.WideDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    /**
     * Does nothing when there is no parent fragment or it does not implement ParentListener.
     */
    private fun notifyParentListener() {
        (parentFragment as? ParentListener)?.onWatchSelected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to "unknown" so every event still carries a location.
        val moduleName = arguments?.getString("KEY_MODULE_NAME") ?: "unknown"

        x0_2.p(savedInstanceState) {
            Analytics.sendEvent(AnalyticsEvent(EventType.CUSTOM, "rewarded_dialog_viewed", EventParams().apply { put("location", moduleName) }, null))
        }
        context?.let { context ->
            watchLabel = context.getString(R.string.segmentationuilib_watch)
            binding.watchButton.text = "$watchLabel (5)"

            binding.titleText.text =
                "${context.getText(R.string.app_name)} PRO"

            // If the icon lookup fails, the logo stays unchanged and the dialog still opens.
            try {
                binding.exchangeLogo.setImageDrawable(
                    context.packageManager?.getApplicationIcon(context.packageName)
                )
            } catch (ignored: Exception) {
                //do nothing
            }
        }

        binding.noThanks.setOnClickListener {
            // Cancelling first keeps onFinish from logging a second action and notifying the
            // parent.
            countDownTimer?.cancel()
            Analytics.sendEvent(AnalyticsEvent(EventType.CUSTOM, "rewarded_dialog_action", EventParams().apply { put("location", moduleName); put("action", "oto_no_thanks") }, null))
            dismissAllowingStateLoss()
        }

        binding.watchButton.setOnClickListener {
            countDownTimer?.cancel()
            Analytics.sendEvent(AnalyticsEvent(EventType.CUSTOM, "rewarded_dialog_action", EventParams().apply { put("location", moduleName); put("action", "oto_buy") }, null))
            dismissAllowingStateLoss()
            notifyParentListener()
        }

        // Only logs; the dialog stays open and the countdown keeps running.
        binding.actionButton.setOnClickListener {
            Analytics.sendEvent(AnalyticsEvent(EventType.CUSTOM, "rewarded_dialog_action", EventParams().apply { put("location", moduleName); put("action", "oto_subs") }, null))
        }

        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division plus one rounds the seconds up, e.g. 3999 ms gives 3 + 1 = 4.
                binding.watchButton.text = "$watchLabel (${millisUntilFinished / 1000 + 1})"
            }

            // Expiry is handled like tapping watch but logged with its own action value.
            override fun onFinish() {
                Analytics.sendEvent(AnalyticsEvent(EventType.CUSTOM, "rewarded_dialog_action", EventParams().apply { put("location", moduleName); put("action", "oto_watch") }, null))
                dismissAllowingStateLoss()
                notifyParentListener()
            }
        }.start()
    }

    override fun onDestroyView() {
        // Stops ticks from writing to the binding after the view is gone.
        countDownTimer?.cancel()
        super.onDestroyView()
    }
}
