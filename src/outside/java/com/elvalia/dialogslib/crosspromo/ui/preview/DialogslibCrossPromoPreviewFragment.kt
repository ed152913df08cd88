/*
 * Shows a full-screen dialog that pages through the screenshots passed under
 * "KEY_SS_PREVIEW_DATA", starting at the position that was tapped. onCreate applies the
 * full-screen theme before the superclass runs, and onCreateView returns the root from the binding
 * delegate. onViewCreated fills the list only when the preview data is present. A tap on the root
 * or on binding.s closes the dialog either way.
 */
package com.elvalia.dialogslib.crosspromo.ui.preview

import adapter.SSPreviewAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.u_2
import databinding.DialogslibCrossPromoPreviewBinding
import decoration.SSPreviewItemDecoration
import res.RIdDialogs
import res.RStyleDialogs
import viewbinding.ViewBindingDelegate

class DialogslibCrossPromoPreviewFragment : DialogFragment() {
    val binding by ViewBindingDelegate<DialogslibCrossPromoPreviewBinding>(RIdDialogs.dialogslib_cross_promo_preview)


    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, RStyleDialogs.DialogslibFullScreenDialogTheme)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ssPreviewData =
            arguments?.getParcelable<SSPreviewData>("KEY_SS_PREVIEW_DATA")
        // Without the preview data the list stays empty, but the dismiss listeners below are still
        // set, so the dialog can still be closed.
        ssPreviewData?.let { previewData ->
            binding.t.g(SSPreviewItemDecoration(resources))
            binding.t.adapter = SSPreviewAdapter().apply {
                items.clear()
                items.addAll(previewData.ssList)
                // The items are filled before scrolling, so the start position exists in the
                // adapter when d0 is called.
                notifyDataSetChanged()
            }
            u_2().a(binding.t)
            binding.t.d0(previewData.initPosition)
        }

        // Taps that reach the root view close the preview.
        binding.root.setOnClickListener {
            dismissAllowingStateLoss()
        }

        binding.s.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // A show committed after state has been saved throws IllegalStateException, and it is
        // swallowed here, so the preview may not appear.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // ignored: the dialog is simply not shown
        }
    }


    companion object
}
