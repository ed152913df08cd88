/*
 * Shows a non-cancelable five-star rating dialog. Its star buttons push the chosen value into a
 * data-binding view state, which starts at -1. A view event is posted only on first creation, and
 * the fifth star also shows a thank-you toast. A caller-set onDismissCallback runs on dismissal
 * and is dropped when the view is destroyed.
 */
package com.elvalia.dialogslib.rate.noreward

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.elvalia.dialogslib.bindingdelegate.ViewBindingDelegate as FragmentViewBindingDelegate
import com.elvalia.sticker_maker.R
import com.elvalia.dialogslib.databinding.DialogslibRateNoRewardBinding
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.EventType
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

class RateDialogNoRewardFragment : DialogFragment() {

    var onDismissCallback: (() -> Unit)? = null

    private val bindingDelegate =
        FragmentViewBindingDelegate<DialogslibRateNoRewardBinding>(R.layout.dialogslib_rate_no_reward)

    val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back press and outside taps are ignored, so buttonClose is the only shown way to close
        // the dialog.
        isCancelable = false
        setStyle(DialogFragment.STYLE_NORMAL, R.style.WideDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A null bundle means first creation, so the event is posted once and not again when the
        // fragment is recreated after rotation or a process restore.
        if (savedInstanceState == null) {
            EventBox.post(Event(EventType.CUSTOM, "rate_dialog_view", EventData(), null))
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
            // Only the top rating gets the toast; stars 1 to 4 just update the view state.
            showThankYouToast()
        }

        binding.buttonClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        onDismissCallback = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs the callback while the view is alive; onDestroyView clears it first, so a dismissal
        // caused by tearing the view down does not run it.
        onDismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // -1 lies outside the 1..5 range the star buttons send, so it stands for no choice yet;
        // executePendingBindings applies it at once instead of on the next frame.
        binding.setViewState(RateNoRewardAction(-1))
        binding.executePendingBindings()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException from super.show, as when the host has already saved its state,
        // is caught here, so the call returns without the dialog being added.
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {

        }
    }

    fun submitRating(rate: Int) {
        binding.setViewState(RateNoRewardAction(rate))
        binding.executePendingBindings()
    }

    fun showThankYouToast() {
        context?.applicationContext?.let { appContext ->
            Toast.makeText(appContext, R.string.twitter_thank_you, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
