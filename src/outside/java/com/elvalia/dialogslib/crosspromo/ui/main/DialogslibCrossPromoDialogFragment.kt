/*
 * Shows a cross-promotion dialog built from the promo data passed under "KEY_CROSS_PROMO_DATA" and
 * from a list of screenshot drawables read from a resource array. onCreate sets the style,
 * onCreateView returns the view built by the binding delegate, and onViewCreated wires the
 * screenshot list, the buttons and the open event. Tapping a screenshot opens
 * DialogslibCrossPromoPreviewFragment as a child dialog, passing it the whole list and the tapped
 * index. If the promo data is missing, the dialog dismisses itself after the list and
 * CloseClickListener are set, so no promo click handler or open event is set up.
 */
package com.elvalia.dialogslib.crosspromo.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.y_2
import androidx.appcompat.app.z_2
import androidx.datastore.preferences.core.c_2
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.elvalia.dialogslib.crosspromo.ui.preview.DialogslibCrossPromoPreviewFragment
import com.elvalia.dialogslib.crosspromo.ui.preview.SSPreviewData
import databinding.DialogslibCrossPromoBinding
import net.elvalia.analyticslib.eventbox.EventBox
import res.RArrayDialogs
import res.RDimenDialogs
import res.RIdDialogs
import res.RStyleDialogs
import viewbinding.ViewBindingDelegate

class DialogslibCrossPromoDialogFragment : DialogFragment() {
    val binding by ViewBindingDelegate<DialogslibCrossPromoBinding>(RIdDialogs.dialogslib_cross_promo)


    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // built later.
        setStyle(STYLE_NORMAL, RStyleDialogs.WideDialog)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout comes from the binding delegate, so the inflater and container go unused.
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // round the app icon corners
        binding.t.shapeAppearanceModel = binding.t.shapeAppearanceModel
            .toBuilder()
            .b(resources.getDimensionPixelSize(RDimenDialogs.dialogslibCrossPromoAppIconCornerRadius).toFloat())
            .build()


        val typedArray = resources.obtainTypedArray(RArrayDialogs.dialogslib_cross_promo_ss_items)
        val ssList = mutableListOf<SSData>()
        repeat(typedArray.length()) { i ->
            val drawableRes = typedArray.getResourceId(i, 0)
            // Entries that are not resource references read as 0 and are skipped, so an array of 4
            // items with one plain value gives 3 screenshots.
            if (drawableRes != 0) {
                ssList.add(SSData(drawableRes))
            }
        }
        // Every entry has been copied into ssList by now, so the array can be recycled.
        typedArray.recycle()

        binding.v.adapter = SSAdapter().apply {
            items.clear()
            items.addAll(ssList)
            notifyDataSetChanged()
            // The index counts positions in ssList, because the adapter items were copied from
            // that same list in the same order.
            onItemClick = { index ->
                val ssPreviewData = SSPreviewData(initPosition = index, ssList = ssList)
                val previewFragment = DialogslibCrossPromoPreviewFragment()
                previewFragment.arguments = Bundle().apply {
                    // This key must match the one DialogslibCrossPromoPreviewFragment reads its
                    // arguments from.
                    putParcelable("KEY_SS_PREVIEW_DATA", ssPreviewData)
                }
                previewFragment.show(childFragmentManager, null)
            }
        }

        binding.u.setOnClickListener(CloseClickListener(this, 0))


        // receive DialogslibCrossPromoData
        val data = arguments?.getParcelable<DialogslibCrossPromoData>("KEY_CROSS_PROMO_DATA") ?: run {
            // Returning here means the click handler on binding.s and the open event below are
            // never set up.
            dismissAllowingStateLoss()
            return
        }

        binding.s.setOnClickListener(CrossPromoClickListener(data, this))


        // track dialog open event
        c_2.p(savedInstanceState) {
            val emptyParams = emptyMap<String, Any?>()
            val emptyData = emptyMap<String, Any?>()
            val params = LinkedHashMap<String, Any?>()
            val eventData = y_2.d(params, emptyParams, emptyData)
            params["app"] = data.appName
            // The event carries only the app name, under the key "app", plus two empty maps.
            z_2.b("cross_promo_dialog_open", params, eventData, EventBox)
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // FragmentManager throws IllegalStateException when a show is committed after state has
        // been saved. Catching it means the caller gets no sign of whether the dialog appeared.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // ignored: the dialog is simply not shown
        }
    }
}
