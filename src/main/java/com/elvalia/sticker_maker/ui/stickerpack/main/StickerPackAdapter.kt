/*
 * Binds each StickerPack into a data-bound card through StickerPackMainItem, and gives the card
 * and its more icon one ActionClickListener built from the adapter and the pack.
 * packItemClickListener turns a click into a StickerPackActionType for listener. A click on
 * iv_more opens MoreMenuPopup, whose two entries send RENAME and DELETE, and a click on any other
 * view sends PACK_SELECTED.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui2.MoreMenuPopup
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.data.sticker.StickerPackActionType
import com.elvalia.sticker_maker.ui.stickerpack.detail.ActionClickListener
import sticker.databinding.StickerPackCardBindingBase

/**
 * The pack list of the main screen: a card per pack; its more icon offers rename and delete.
 */
class StickerPackAdapter : RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder>() {

    /**
     * The adapter never notifies itself; whoever changes items must call a notify method for the
     * list to redraw.
     */
    val items = ArrayList<StickerPack>()

    /**
     * The pack argument is null only for ADD; while listener is null, clicks do nothing.
     */
    var listener: ((StickerPackActionType, StickerPack?) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerPackViewHolder {
        val binding: StickerPackCardBindingBase = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.sticker_pack_card, parent, false
        )
        return StickerPackViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StickerPackViewHolder, position: Int) {
        val pack = items[position]
        holder.binding.setPackMainItem(StickerPackMainItem(pack))
        holder.binding.executePendingBindings()
        // A fresh listener per bind means a recycled card always acts on the pack now at its
        // position.
        val clickListener = ActionClickListener(this, pack, 1)
        holder.binding.root.setOnClickListener(clickListener)
        holder.binding.moreIcon.setOnClickListener(clickListener)
    }

    override fun getItemCount(): Int = items.size

    class StickerPackViewHolder(val binding: StickerPackCardBindingBase) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            /**
             * The more icon opens the rename/delete menu; a tap anywhere else opens the pack.
             */
            fun packItemClickListener(adapter: StickerPackAdapter, stickerPack: StickerPack, view: View) {
                // Read at click time, so a listener set after binding still applies.
                val listener = adapter.listener ?: return
                if (view.id == R.id.iv_more) {
                    MoreMenuPopup.show(
                        LayoutInflater.from(view.context), view,
                        { listener(StickerPackActionType.RENAME, stickerPack) },
                        { listener(StickerPackActionType.DELETE, stickerPack) }
                    )
                } else {
                    listener(StickerPackActionType.PACK_SELECTED, stickerPack)
                }
            }
        }
    }
}
