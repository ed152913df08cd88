/*
 * Binds popup_about_menu. The public constructor maps four slots by id, the private one casts
 * slots 1 to 3 for the base class, and init tags the root and invalidates. Its one flag only
 * tracks whether a bind is pending; MainActivityBindingImpl invalidates this binding with its own,
 * asks hasPendingBindings, and runs its bindings.
 */
package sticker.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.elvalia.sticker_maker.R

/**
 * There are four slots: 0 the root, then the share, contact and rate buttons, found by id. The
 * layout has no expressions, so a bind only clears the flags.
 */
class PopupAboutMenuBindingImpl private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : PopupAboutMenuBinding(
    bindingComponent,
    root,
    bindings[1] as TextView?,
    bindings[2] as TextView?,
    bindings[3] as TextView?
) {
    // 0x1: everything invalidated
    var mDirtyFlags: Long = -1

    /**
     * There is no include table, so null is passed.
     */
    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds)
    )

    init {
        (bindings[0] as View).setTag(null)
        // Lets this binding be looked up from its root view.
        root.setTag(R.id.dataBinding, this)
        // Leaves 0x1, so hasPendingBindings is true until the first bind clears it.
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L
        }
    }

    companion object {
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.share_app_button, 1)
            sViewsWithIds.put(R.id.contact_us_button, 2)
            sViewsWithIds.put(R.id.rate_us_button, 3)
        }
    }
}
