/*
 * Binds each StickerLibraryItem into a data-bound grid cell and forwards a tap as the item's path
 * through onImageSelected; replacing itemData refreshes the whole grid.
 */
package com.elvalia.sticker_maker.ui.stickerlibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.sticker_maker.R
import sticker.databinding.StickerLibraryItemBindingBase

/**
 * The library grid: an image per saved sticker; a tap hands its path to onImageSelected.
 */
class StickerLibraryAdapter : RecyclerView.Adapter<StickerLibraryAdapter.StickerLibraryViewHolder>() {

    /**
     * While this is null, taps are ignored.
     */
    var onImageSelected: ((String) -> Unit)? = null

    var itemData: MutableList<StickerLibraryItem> = mutableListOf()
        set(value) {
            field = value
            // Only reassigning the list triggers this; adding to the current list in place does
            // not redraw the grid.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerLibraryViewHolder {
        val binding: StickerLibraryItemBindingBase = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.sticker_library_item, parent, false
        )
        return StickerLibraryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StickerLibraryViewHolder, position: Int) {
        val item = itemData[position]
        holder.binding.setLibraryItem(item)
        // executePendingBindings applies the new item now, so a recycled cell does not show the
        // previous image for a frame.
        holder.binding.executePendingBindings()
        holder.binding.root.setOnClickListener {
            // An item with a null path ignores the tap.
            item.path?.let { path -> onImageSelected?.invoke(path) }
        }
    }

    override fun getItemCount(): Int = itemData.size

    class StickerLibraryViewHolder(val binding: StickerLibraryItemBindingBase) : RecyclerView.ViewHolder(binding.root)
}
