/*
 * Selects the PAINT brush by handing a new BrushViewState to brushViewStateData in the fragment's
 * view model, the counterpart of the CLEAR brush set by the adjust listeners.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import com.elvalia.selectionlib.data.brush.BrushType
import com.elvalia.selectionlib.ui.modify.maskedit.BrushViewState

class PaintBrushClickListener(val fragment: ModifyFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel().brushViewStateData.k(BrushViewState(BrushType.PAINT))
    }
}
