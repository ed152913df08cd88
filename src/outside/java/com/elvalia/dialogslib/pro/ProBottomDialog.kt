/*
 * Shows a themed bottom sheet whose text comes from a ProDialogConfig. onCreate reads the config
 * from the arguments, and onViewCreated binds it to the layout. If there is no config, the sheet
 * dismisses itself. Both buttons only close the sheet.
 */
package com.elvalia.dialogslib.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogProBinding
import viewbinding.FragmentViewBindingDelegate

class ProBottomDialog : BottomSheetDialogFragment() {

    private val bindingDelegate = FragmentViewBindingDelegate<DialogProBinding>(R.layout.dialog_pro)
    private val binding by bindingDelegate

    private var dialogConfig: ProDialogConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.LyrebirdBottomDialogTheme)

        arguments?.let {
            // Casting to a nullable type gives null when the key is absent, but a stored value of
            // another type throws ClassCastException.
            dialogConfig = it.getSerializable("KEY_BUNDLE_PRO_CONFIG") as ProDialogConfig?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding.primaryButton.setOnClickListener {
            dismissAllowingStateLoss()
        }

        binding.secondaryButton.setOnClickListener {
            dismissAllowingStateLoss()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialogConfig?.let {
            binding.dialogConfig = it
            // Applies the new binding values right away instead of waiting for the next frame.
            binding.executePendingBindings()
        } ?: run {
            dismissAllowingStateLoss()
        }
    }
}
