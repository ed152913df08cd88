/*
 * Backs the sticker pack detail grid. Row 0 binds the pack's tray icon, and rows 1 to 30 each bind
 * the sticker whose position equals the row index, or an empty slot. Taps in both holder types
 * become StickerItemActionType events, which are passed with a row position to actionListener, set
 * by the owner. Assigning stickerPack or stickers does not refresh rows, so the owner must notify
 * the adapter afterwards.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerItemActionType
import com.elvalia.sticker_maker.data.sticker.StickerPack
import androidx.databinding.DataBindingUtil
import sticker.databinding.FirstItemBinding as AdapterStickerFirstItemBinding
import sticker.databinding.StickerItemBinding as AdapterStickerItemBinding

class StickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var stickerPack: StickerPack? = null

    var stickers: List<Sticker> = listOf()

    /**
     * Finds the first sticker at the row index, then returns the first sticker in the list with
     * the same id. For example, with stickers [A(id 5, position 3), B(id 7, position 3)], row 3
     * yields A. Returns null for an empty slot.
     */
    fun findStickerAt(position: Int): Sticker? {
        val filteredPositionStickers = stickers.filter { it.position == position }
        return if (filteredPositionStickers.isNotEmpty()) {
            stickers.filter {
                filteredPositionStickers[0].id == it.id
            }.getOrNull(0)
        } else {
            null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is StickerViewHolder) {
            val sticker = findStickerAt(position)
            // StickerItemClickListener reads these two fields at click time to choose between add
            // and delete.
            holder.sticker = sticker
            holder.stickerPosition = position

            val binding = holder.binding

            sticker?.let {
                // The image is set only when the sticker exists and yields an icon path.
                it.iconPath(binding.root.context)?.let { iconPath -> binding.stickerImage.setImageURI(iconPath) }
            }
            binding.setStickerItem(StickerItemViewState(sticker))
            // Applies the bindings now instead of on the next frame, so a recycled row shows this
            // data at once.
            binding.executePendingBindings()

        } else if (holder is TrayIconViewHolder) {
            val viewState = FirstStickerItemViewState(stickerPack)
            val binding = holder.binding
            binding.setPackItem(viewState)
            binding.executePendingBindings()

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View type 10 is the tray icon item at the top of the list
        if (viewType == 10) {
            // Inflated without a parent and left unattached, because RecyclerView attaches the
            // root itself.
            val binding: AdapterStickerFirstItemBinding =
                DataBindingUtil.inflate<AdapterStickerFirstItemBinding>(LayoutInflater.from(parent.context), R.layout.adapter_sticker_first_item,
                    null, false, null)
            return TrayIconViewHolder(binding)
        } else {
            val binding: AdapterStickerItemBinding =
                DataBindingUtil.inflate<AdapterStickerItemBinding>(LayoutInflater.from(parent.context),
                    R.layout.adapter_sticker_item, null, false, null)
            return StickerViewHolder(binding)
        }

    }

    // One tray icon item followed by 30 sticker slots
    override fun getItemCount(): Int = 31

    override fun getItemViewType(position: Int): Int =
        if (position == 0) 10 else 1

    /**
     * Receives the action and row position from every holder listener. When it is null, taps and
     * long presses are ignored.
     */
    var actionListener: ((StickerItemActionType, Int) -> Unit)? = null

    inner class StickerViewHolder(
        val binding: AdapterStickerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener(StickerItemClickListener(holder = this, adapter = this@StickerAdapter))
        }

        var sticker: Sticker? = null
        var stickerPosition: Int = 0

    }

    inner class TrayIconViewHolder(val binding: AdapterStickerFirstItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {

            //Add tray icon click event -- start
            val actionListener = ActionClickListener(this@StickerAdapter, this, 0)
            binding.trayImage.setOnClickListener(actionListener)
            //Add tray icon click event -- end


            //Remove tray icon long click event -- start
            binding.trayImage.setOnLongClickListener(TrayIconLongClickListener(this@StickerAdapter, this))
            //Remove tray icon long click event -- end

        }

    }

}
