/*
 * Handles single-action clicks chosen by clickType, casting target to the type each branch needs.
 * Type 0 hands a CLEAR BrushViewState to a ModifyFragment's view model, the opposite of the PAINT
 * choice made by PaintBrushClickListener. Type 1 chooses the sticker library as image source and
 * closes the sheet. Type 2 passes the ad and the clicked view to NativeAd. Any other value calls
 * FontMarketDetailFragment.onActionClicked with the fragment.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import com.elvalia.selectionlib.data.brush.BrushType
import com.elvalia.selectionlib.ui.modify.maskedit.BrushViewState
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.elvalia.sticker_maker.ui.stickerpack.detail.ImageSourceBottomSheet
import com.vungle.ads.NativeAd
import net.elvalia.marketlibrary.ui.detail.fonts.FontMarketDetailFragment

class ModifyMiscClickListener(val target: Any, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (clickType) {
            0 -> {
                //  --- click listener for adjust-edit mode
                target as ModifyFragment

                val brushViewState = BrushViewState(BrushType.CLEAR)
                target.viewModel().brushViewStateData.k(brushViewState)
            }

            1 -> {
                //  --- click listener for take photo bottom sheet
                target as ImageSourceBottomSheet
                // As in the gallery branch, the choice is delivered before dismiss.
                target.onTypeSelected?.invoke(TakePhotoType.STICKER_LIBRARY)
                target.dismiss()
            }

            2 -> {
                //  --- click listener for native ad
                target as NativeAd
                NativeAd.d(target, v)
            }

            else -> {
                //  --- click listener for font detail fragment
                target as FontMarketDetailFragment
                FontMarketDetailFragment.onActionClicked(target)
            }
        }
    }

}
