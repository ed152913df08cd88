/*
 * Binds main_activity. The public constructor maps 16 slots through the include and id tables, the
 * private one casts them for the base class, and init tags views and invalidates. Each setter
 * stores its value, ORs its dirty bit and requests a rebind. executeBindings snapshots the flags,
 * derives two visibilities from viewState, sets the adapter, then runs the popup's bindings.
 */
package sticker.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackAdapter
import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackListState

/**
 * Slot numbers read here must match sViewsWithIds and the include table below. mapBindings fills
 * 16 slots, 0 to 15.
 */
class MainActivityBindingImpl private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : MainActivityBinding(
    bindingComponent,
    root,
    bindings[12] as TextView?,
    bindings[9] as TextView?,
    bindings[8] as AppCompatImageView?,
    bindings[7] as AppCompatImageView?,
    bindings[0] as DrawerLayout?,
    bindings[5] as PopupAboutMenuBinding?,
    bindings[4] as NavigationView?,
    bindings[3] as LinearLayout?,
    bindings[1] as FrameLayout?,
    bindings[2] as RecyclerView?,
    bindings[10] as AppCompatTextView?,
    bindings[13] as AppCompatTextView?
) {
    // 0x2: view state changed, 0x4: adapter changed, 0x8: everything invalidated
    var mDirtyFlags: Long = -1

    /**
     * The two companion tables exist before any instance, since the companion's init runs first;
     * mapBindings creates the popup's binding in slot 5 from sIncludes.
     */
    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds)
    )

    init {
        // Clears the mapped views' tags before the root is tagged with this binding under
        // R.id.dataBinding.
        drawerLayout.setTag(null)
        // The included popup menu keeps its own dirty flags, so it is registered with this binding
        // as its container rather than having its tag cleared.
        setContainedBinding(popupAboutMenu)
        navigationView.setTag(null)
        emptyStateLayout.setTag(null)
        packListContainer.setTag(null)
        stickerPackRecyclerView.setTag(null)
        root.setTag(R.id.dataBinding, this)
        // Runs after every view is assigned and leaves 0x8, so the first bind applies both
        // visibilities and the adapter, null or not.
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigning 0x8 instead of OR-ing is enough, because 0x8 alone passes both the 0xa and
            // 0xc masks in executeBindings.
            mDirtyFlags = 0x8L
        }
        // The included binding has its own flags and must be invalidated separately.
        popupAboutMenu.invalidateAll()
        // Only schedules executeBindings; nothing is applied here.
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                // Returns without asking the popup once this binding has work.
                return true
            }
        }
        // Bindings are pending if either this binding or the included popup still has work.
        return popupAboutMenu.hasPendingBindings()
    }

    override fun setViewState(viewState: StickerPackListState?) {
        // Stored before the bit is set, so the bind the bit triggers reads the new state.
        this.viewState = viewState
        synchronized(this) {
            // OR-ing keeps any adapter bit or full-invalidate bit that is already pending.
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        // Tells observers of this binding that it changed, before the rebind is scheduled.
        notifyChange()
        super.requestRebind()
    }

    override fun setAdapter(adapter: StickerPackAdapter?) {
        this.adapter = adapter
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        notifyChange()
        super.requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            // Reading and clearing under the lock means a setter that runs during the bind sets
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        // Fields are read once into locals, so one bind uses one value of each.
        val viewState = viewState
        val adapter = adapter
        // 0xa is the view state bit 0x2 or the full-invalidate bit 0x8.
        val viewStateChanged = dirtyFlags and 0xaL
        // Starts at 0, which is visible; only the branch below moves it to 8.
        var emptyStateVisibility = 0
        val packListVisibility: Int

        if (viewStateChanged != 0L && viewState != null) {
            // 8 is View.GONE and 0 is View.VISIBLE. A loaded state with no packs gives list 8 and
            // empty state 0. While loading with no packs, both are 8. A null state leaves both at
            // 0.
            packListVisibility = if (viewState.stickerPacks.isNullOrEmpty()) 8 else 0
            // the empty state is only shown once loading is done and there are no packs
            if (!viewState.stickerPacks.isNullOrEmpty() || !viewState.isLoaded) {
                emptyStateVisibility = 8
            }
        } else {
            // Reached when viewState is null or its bits are clear; the 0 set here is applied only
            // in the first case.
            packListVisibility = 0
        }
        // 0xc is the adapter bit 0x4 or the full-invalidate bit 0x8.
        val adapterChanged = dirtyFlags and 0xcL
        // An adapter-only bind, with flags 0x4, fails the 0xa mask and leaves both visibilities as
        // they were.
        if (viewStateChanged != 0L) {
            emptyStateLayout.visibility = emptyStateVisibility
            packListContainer.visibility = packListVisibility
        }
        if (adapterChanged != 0L) {
            // A null adapter is set as is, clearing the recycler's adapter.
            stickerPackRecyclerView.adapter = adapter
        }
        // Called on every pass, whatever flags were set.
        executeBindingsOn(popupAboutMenu)
    }

    companion object {
        /**
         * One entry per slot; only slot 4 gets an include.
         */
        private val sIncludes = ViewDataBinding.IncludedLayouts(16)
        val sViewsWithIds = SparseIntArray()

        init {
            // Registered under slot 4, the NavigationView, which holds the include.
            sIncludes.layouts[4] = arrayOf("popup_about_menu")
            // The popup layout included inside slot 4 gets its binding in slot 5, which the
            // constructor casts to PopupAboutMenuBinding.
            sIncludes.indexes[4] = intArrayOf(5)
            // The layout id that mapBindings uses to create the included binding.
            sIncludes.layoutIds[4] = intArrayOf(R.layout.popup_about_menu)
            // These views have ids but no expressions. They take slots 6 to 15, after the bound
            // views.
            sViewsWithIds.put(R.id.toolbar, 6)
            sViewsWithIds.put(R.id.hamburger_image, 7)
            sViewsWithIds.put(R.id.cta_image, 8)
            sViewsWithIds.put(R.id.create_pack_sticker, 9)
            sViewsWithIds.put(R.id.tvIpv4, 10)
            sViewsWithIds.put(R.id.no_sticker_pack_found_title, 11)
            sViewsWithIds.put(R.id.create_new_pack, 12)
            sViewsWithIds.put(R.id.tvIpv4NoPack, 13)
            sViewsWithIds.put(R.id.downloading_message, 14)
            // Slots 6, 11, 14 and 15 are mapped but not passed to the base constructor, so no
            // field holds those views.
            sViewsWithIds.put(R.id.banner, 15)
        }
    }
}
