/*
 * Sends each bitmap it receives to the view model's repository segment call and hands the
 * resulting chain, with SegmentResultConsumer and SegmentResultFunctions.errorAction, to the view
 * model's compositeDisposable.
 */
package com.elvalia.selectionlib.ui

import android.graphics.Bitmap
import p.a.b0.b.a
import p.a.n_2

class SegmentResultCallback(private val viewModel: SelectionViewModel) : Function1<Bitmap, Unit> {
    override fun invoke(bitmap: Bitmap) {
        viewModel.compositeDisposable.b(
            n_2.p(viewModel.repository.segment(bitmap))
                .r(p.a.y.a.a.a())
                .u(p.a.f0.a.c)
                .s(SegmentResultConsumer(this), SegmentResultFunctions.errorAction, a.b, a.c)
        )
    }
}
