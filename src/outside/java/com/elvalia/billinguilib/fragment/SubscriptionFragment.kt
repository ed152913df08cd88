/*
 * Hosts the purchase screen as a child fragment, configured by a SubscriptionConfig read from
 * arguments in onCreate. onCreateView routes key events to SubscriptionKeyListener.
 * onActivityCreated copies the plan and offer ids into SubscriptionSettings before adding
 * PurchaseFragment. Completion publishes an empty fragment result and pops the activity's back
 * stack.
 */
package com.elvalia.billinguilib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.elvalia.billinguilib.fragment.purchase.PurchaseFragment
import p9.RId
import p9.RLayout
import r9.FragmentSubscriptionBinding
import s9.SubscriptionSettings
import t9.SubscriptionKeyListener

class SubscriptionFragment : Fragment(), PurchaseFragment.Listener {
    lateinit var binding: FragmentSubscriptionBinding
    var config: SubscriptionConfig? = null

    override fun onPurchaseCompleted() {
        closeFragment()
    }

    /**
     * The result goes to KEY_SUBSCRIPTION_REQUEST_KEY or, if absent, SubscriptionFragmentResult.
     * It is set before the pop so a listener for that key receives it.
     */
    fun closeFragment() {
        val key = arguments?.getString("KEY_SUBSCRIPTION_REQUEST_KEY")
            ?: "SubscriptionFragmentResult"
        setFragmentResult(key, Bundle())
        activity?.let {
            try {
                it.supportFragmentManager.popBackStackImmediate()
            } catch (ex: Exception) {
                // failing to pop the back stack is ignored
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only on first creation, because after recreation the child manager restores
        // PurchaseFragment itself. A null config throws here.
        if (savedInstanceState == null) {
            SubscriptionSettings.basePlanId = config!!.basePlanId
            SubscriptionSettings.offerId = config!!.offerId
            val fragment =
                PurchaseFragment()
            childFragmentManager
                .beginTransaction()
                .replace(RId.containerSubscription, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = arguments?.getParcelable("KEY_SUBSCRIPTION_CONFIG")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            RLayout.fragment_subscription,
            container,
            false,
            null
        )
        // The root must be focusable and focused to get key events.
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
        binding.root.setOnKeyListener(SubscriptionKeyListener(this))
        return binding.root
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
