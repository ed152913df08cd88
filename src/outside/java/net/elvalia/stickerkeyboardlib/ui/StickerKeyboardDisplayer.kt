/*
 * Shows the sticker keyboard fragment in a container the caller supplies. If a live fragment
 * already sits in that container, it is given the new layout and callbacks and shown again.
 * Otherwise a new fragment is built with its arguments and added on the back stack. On both paths,
 * hiding the keyboard runs a synchronous hide transaction and then notifies the caller.
 */
package net.elvalia.stickerkeyboardlib.ui

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.elvalia.sticker.StickerFrameLayout
import net.elvalia.stickerkeyboardlib.ui.keyboard.StickerKeyboardFragment

object StickerKeyboardDisplayer {

    /**
     * Starts at -1, is set on each accepted call, and is used when a new fragment is added.
     */
    private var currentContainerId = -1

    fun showKeyboard(
        fragmentManager: FragmentManager?,
        stickerFrameLayout: StickerFrameLayout,
        containerId: Int,
        bundleContainerId: Int,
        isMarketButtonVisible: Boolean,
        onFragmentHide: () -> Unit,
        onPurchaseSuccessful: () -> Unit
    ) {
        if (fragmentManager == null) return

        // -1 is the "no container" value, and such calls are ignored.
        if (containerId == -1) return

        currentContainerId = containerId

        val existingFragment = fragmentManager.findFragmentById(containerId)

        // The fragment is reused only if it is attached to an activity, not being removed and has
        // a view; otherwise a new one is added to the same container.
        if (existingFragment != null && !existingFragment.isRemoving && existingFragment.activity != null &&
            !existingFragment.isDetached &&
            existingFragment.isAdded &&
            existingFragment.view != null
        ) {
            // This cast throws if some other fragment type occupies the container.
            val stickerKeyboardFragment =
                existingFragment as StickerKeyboardFragment
            stickerKeyboardFragment.stickerFrameLayout = stickerFrameLayout
            // The callbacks are replaced on every call, so they always point to the latest caller.
            stickerKeyboardFragment.onKeyboardHide = {
                fragmentManager.beginTransaction().hide(stickerKeyboardFragment)
                    .commitNowAllowingStateLoss()
                onFragmentHide.invoke()
            }

            stickerKeyboardFragment.onPurchaseSuccessful = {
                onPurchaseSuccessful.invoke()
            }

            fragmentManager
                .beginTransaction()
                .show(existingFragment)
                .commitNowAllowingStateLoss()
        } else {
            val frag =
                StickerKeyboardFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_BUNDLE_CONTAINER_ID", bundleContainerId)
            bundle.putBoolean("KEY_IS_MARKET_BTN_VISIBLE", isMarketButtonVisible)
            frag.arguments = bundle
            frag.stickerFrameLayout = stickerFrameLayout
            frag.onKeyboardHide = {
                fragmentManager.beginTransaction().hide(frag).commitNowAllowingStateLoss()
                onFragmentHide.invoke()
            }
            frag.onPurchaseSuccessful = {
                onPurchaseSuccessful.invoke()
            }

            // Unlike the reuse path, this commit is asynchronous; the back stack entry lets Back
            // undo the add.
            fragmentManager.beginTransaction()
                .add(currentContainerId, frag, "tag_fragment_sticker_keyboard")
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }
}
