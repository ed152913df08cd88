/*
 * Routes one View click to one of several screens, chosen by the integer clickType given at
 * construction, and casts target to the type that branch expects, so a mismatched pair throws
 * ClassCastException. For clickType 0 the branch follows the ModifyFragment's current adjust
 * container. The modify, text and border panels all return to the OPTION container with
 * ModifyScreenViewState(true, false, 2); the border path first posts an adjust_discard event and
 * unwinds the drawing steps. Any other container calls the fragment's close callback. The
 * remaining values forward the click to an image-source sheet, the main activity, a native ad or a
 * font detail fragment.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import androidx.appcompat.app.b0_2
import com.elvalia.selectionlib.data.modify.AdjustContainerType
import com.elvalia.selectionlib.utils.hideKeyboard
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.elvalia.sticker_maker.ui.stickerpack.detail.ImageSourceBottomSheet
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import com.vungle.ads.NativeAd
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.relaunch.c_2
import kotlin.Pair
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.marketlibrary.ui.detail.fonts.FontMarketDetailFragment

class AdjustActionClickListener(val target: Any, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (clickType) {
            0 -> {
                //  --- click listener for modify fragment
                target as ModifyFragment

                // A null adjustControllerLayoutViewState makes the safe call yield null, which
                // matches no listed container, so the click falls to the else branch and closes
                // the fragment.
                when (target.binding().adjustControllerLayoutViewState?.containerType) {
                    AdjustContainerType.MODIFY -> {
                        target.renderModifyScreenViewState(
                            ModifyScreenViewState(true, false, 2)
                        )
                        target.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.OPTION))
                    }

                    AdjustContainerType.TEXT -> {
                        // Only the text panel calls hideKeyboard, and it does so before its
                        // container is replaced.
                        hideKeyboard(target)

                        target.renderModifyScreenViewState(
                            ModifyScreenViewState(true, false, 2)
                        )

                        target.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.OPTION))
                    }

                    AdjustContainerType.BORDER -> {
                        // mustRedraw is read here, before it is reset to false below, so the event
                        // carries the value as it stood at the click.
                        val isChanged = target.binding().modifyView.mustRedraw

                        val data = LinkedHashMap<String, Any>()
                        val payload = b0_2.h(data, emptyMap<String, Any>(), emptyMap<String, Any>())
                        val pair = Pair("is_changed", isChanged)
                        data[pair.first] = pair.second
                        EventBox.post(
                            Event(
                                "adjust_discard",
                                data,
                                payload
                            )
                        )

                        val modifyView = target.binding().modifyView
                        modifyView.mustRedraw = false

                        // unwind every drawing step that was added
                        val stack = modifyView.drawingDataStack
                        // size is read once before popping, so the loop runs exactly as many times
                        // as the stack held entries at the click. With 3 entries there are three
                        // pops, each followed by a retry call, and an empty stack runs no
                        // iterations.
                        val size = stack.size
                        for (i in 0 until size) {
                            stack.pop()
                            modifyView.retry()
                        }

                        target.renderModifyScreenViewState(
                            ModifyScreenViewState(true, false, 2)
                        )

                        target.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.OPTION))
                    }

                    else -> {
                        target.onCloseListener?.invoke()
                    }
                }
            }
            1 -> {
                //  --- click listener for take photo bottom sheet
                target as ImageSourceBottomSheet
                // GALLERY is delivered before the sheet is dismissed; a null onTypeSelected is
                // skipped, but the sheet still closes.
                target.onTypeSelected?.invoke(TakePhotoType.GALLERY)
                target.dismiss()
            }
            2 -> {
                //  --- click listener for main activity
                target as MainActivity
                PremiumHelper.a()
                c_2.a(target, "", -1)
            }
            3 -> {
                //  --- click listener for native ad
                target as NativeAd
                NativeAd.e(target, v)
            }
            else -> {
                //  --- click listener for font detail fragment
                target as FontMarketDetailFragment
                // When onBackClicked is null, the click does nothing.
                target.onBackClicked?.invoke()
            }
        }
    }
}
