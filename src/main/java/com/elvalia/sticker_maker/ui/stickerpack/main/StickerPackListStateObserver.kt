/*
 * Observer that pushes each StickerPackListState into the activity's binding and replaces the
 * adapter's items with that state's packs.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

class StickerPackListStateObserver(private val activity: MainActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val listState = value as StickerPackListState
        activity.binding.setViewState(listState)
        val adapter = activity.adapter
        // A null pack list clears the adapter.
        val list = listState.stickerPacks ?: emptyList()
        adapter.items.clear()
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
        activity.binding.executePendingBindings()
    }
}
