/*
 * Shows a bottom sheet that promotes a feature and closes through its close button. It is filled
 * from a parcelable item in the fragment arguments, whose fields are copied one by one into a
 * PromoteFeatureAction set as the binding's view state. The sheet content gets rounded top
 * corners.
 */
package com.elvalia.dialogslib.promotefeaturebottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bindingdelegate.FragmentViewBindingDelegate
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.CornerFamily
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogPromoteFeatureBinding
import promotefeature.PromoteFeatureAction

class PromoteFeatureBottomDialogFragment : BottomSheetDialogFragment() {

    private val bindingDelegate = FragmentViewBindingDelegate<DialogPromoteFeatureBinding>(
        layoutResourceId = R.layout.dialog_promote_feature
    )
    val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle comes after super.onCreate but still before the dialog is built, so the theme
        // still applies.
        setStyle(STYLE_NORMAL, R.style.LyrebirdBottomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If there are no arguments or no item under this key, the view state is never set and the
        // layout shows with its binding defaults.
        arguments
            ?.getParcelable<PromoteFeatureItem>("KEY_BUNDLE_ACTION_ARRAY")
            ?.let { action ->
                binding.setViewState(
                    PromoteFeatureAction(
                        data = action.data,
                        titleResId = action.titleResId,
                        descriptionResId = action.descriptionResId,
                        imageViewResId = action.imageViewResId,
                        promoteFeatureViewIdEnum = action.promoteFeatureViewIdEnum
                    )
                )
            }

        binding.buttonClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Round only the top corners of the sheet content.
        val radius = resources.getDimension(R.dimen.dialog_corner_radius)
        // toBuilder starts from the existing model, so the bottom corners stay as the layout
        // defines them, while both top corners take the same radius from the dimension resource.
        binding.shapeableView.shapeAppearanceModel =
            binding.shapeableView.shapeAppearanceModel.toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .build()
        return binding.root
    }

}
