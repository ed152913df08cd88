/*
 * Shows a non-cancelable dialog that reports whether a rewarded unlock succeeded, chosen by an
 * integer argument. onCreate sets the style and cancelability, onCreateView returns the root of a
 * binding supplied by the delegate, and onViewCreated fills the title, description and animated
 * icon before wiring the button to dismiss. show swallows IllegalStateException, so a call made
 * after state is saved does not throw.
 */
package com.elvalia.dialogslib.rewarded

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bindingdelegate.ViewBindingDelegate
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogRewardedResultBinding

class RewardedResultDialogFragment : DialogFragment() {
    private val bindingDelegate = ViewBindingDelegate<DialogRewardedResultBinding>(R.layout.dialog_rewarded_result)
    private val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot close it, so the dialog only closes through the
        // action button or an unrecognized argument.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is absent, and a null arguments bundle gives null; both fall
        // to the else branch and dismiss at once.
        val isRewardEarned = arguments?.getInt("KEY_IS_REWARD_EARNED")
        // 1: reward earned, 2: reward not earned, anything else closes the dialog
        when (isRewardEarned) {
            1 -> {
                binding.textTitle.text = requireContext().getString(R.string.segmentationuilib_congrats)
                binding.textDescription.text = requireContext().getString(R.string.segmentationuilib_premium_items_unlocked)
                // The image is set first and then cast; the animation starts only if the resource
                // loads as an AnimatedVectorDrawable, otherwise it stays static.
                binding.imageResult.setImageResource(R.drawable.ic_animated_check)
                (binding.imageResult.drawable as? AnimatedVectorDrawable)?.start()
            }
            2 -> {
                binding.textTitle.text = requireContext().getString(R.string.segmentationuilib_oops)
                binding.textDescription.text = requireContext().getString(R.string.segmentationuilib_unlock_failed)
                binding.imageResult.setImageResource(R.drawable.ic_animated_cross)
                (binding.imageResult.drawable as? AnimatedVectorDrawable)?.start()
            }
            else -> {
                // The state-loss variant keeps this dismissal from throwing if state was already
                // saved when the view is created.
                dismissAllowingStateLoss()
            }
        }

        binding.buttonAction.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // An IllegalStateException here is caught and dropped, so the dialog is simply not
            // shown.
            super.show(manager, tag)
        } catch (ignored: IllegalStateException) {
        }
    }
}
