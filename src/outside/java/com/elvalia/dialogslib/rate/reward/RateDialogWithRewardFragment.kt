/*
 * Shows a non-cancelable five-star rating dialog with a separate rate button, driving a
 * RateWithRewardAction view state. The state starts as (-1, false), and every star or the rate
 * button replaces it with the chosen value and true. The rate button picks 5 and also shows a
 * thank-you toast. The close button dismisses the dialog, and show swallows IllegalStateException.
 */
package com.elvalia.dialogslib.rate.reward

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bindingdelegate.FragmentViewBindingDelegate
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogslibRateBinding
import kotlinx.coroutines.channels.x1
import ratereward.RateWithRewardAction

class RateDialogWithRewardFragment : DialogFragment() {

    var onDismissCallback: (() -> Unit)? = null

    private val bindingDelegate =
        FragmentViewBindingDelegate<DialogslibRateBinding>(R.layout.dialogslib_rate)

    val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = false
        setStyle(DialogFragment.STYLE_NORMAL, R.style.WideDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        savedInstanceState.x1 {
            Analytics.logRewardEvent("rate_dialog_view")
        }

        binding.buttonStar1.setOnClickListener {
            submitRating(1)
        }

        binding.buttonStar2.setOnClickListener {
            submitRating(2)
        }

        binding.buttonStar3.setOnClickListener {
            submitRating(3)
        }

        binding.buttonStar4.setOnClickListener {
            submitRating(4)
        }

        binding.buttonStar5.setOnClickListener {
            submitRating(5)
        }

        // Star five and this button submit the same rating of 5, but only this button also shows
        // the toast.
        binding.buttonRate.setOnClickListener {
            submitRating(5)
            showThankYouToast()
        }

        binding.buttonClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the host's lambda is no longer referenced once the view is gone.
        onDismissCallback = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // false marks that no rating is chosen yet; submitRating always passes true along with the
        // picked value.
        binding.setViewState(RateWithRewardAction(-1, false))
        binding.executePendingBindings()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {

        }
    }

    fun submitRating(rate: Int) {
        // Each call replaces the whole state rather than merging into it, and
        // executePendingBindings pushes it to the views before the click handler returns.
        binding.setViewState(RateWithRewardAction(rate, true))
        binding.executePendingBindings()
    }

    fun showThankYouToast() {
        context?.applicationContext?.let { appContext ->
            Toast.makeText(appContext, R.string.twitter_thank_you, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
