/*
 * Routes a click to either the tray icon row of the sticker detail list or a pack row of the main
 * list, choosing by the type given at construction. Type 0 posts an analytics event, then forwards
 * ADD_TRAY_ICON and the row's adapter position to the sticker adapter's action listener. Any other
 * type passes the adapter, pack and view to StickerPackViewHolder.packItemClickListener.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.sticker_maker.data.sticker.StickerItemActionType
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackAdapter
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.eventbox.userPropertiesOf

class ActionClickListener(val adapter: RecyclerView.Adapter<*>, val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // Tray icon item of the sticker pack detail list
            0 -> {
                // These casts throw ClassCastException if type 0 is paired with any other adapter
                // or target.
                val stickerAdapter: StickerAdapter = adapter as StickerAdapter
                val trayIconViewHolder = target as StickerAdapter.TrayIconViewHolder
                // Reports the tray icon click to the analytics event box
                val eventParams = LinkedHashMap<String, Any>()
                EventBox.post(Event(
                    "trayicon_clicked",
                    eventParams,
                    userPropertiesOf(eventParams, emptyMap(), emptyMap())
                ))
                // Past the event, nothing happens if no listener is set.
                stickerAdapter.actionListener?.invoke(StickerItemActionType.ADD_TRAY_ICON, trayIconViewHolder.bindingAdapterPosition)
            }
            // Sticker pack item of the main list
            else -> {
                val stickerPackAdapter: StickerPackAdapter = adapter as StickerPackAdapter
                val stickerPack = target as StickerPack
                StickerPackAdapter.StickerPackViewHolder.packItemClickListener(stickerPackAdapter, stickerPack, view)
            }
        }

    }

}
