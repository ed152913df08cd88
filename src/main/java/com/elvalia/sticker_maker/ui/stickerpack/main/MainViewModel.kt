/*
 * Owns a StickerRepository over the app database and exposes the pack table as LiveData of
 * StickerPackListState. Writes go through the pack DAO's suspend functions, launched in
 * viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.repository.StickerRepository
import kotlinx.coroutines.launch

/**
 * The main screen's packs: the list state it observes, and the create, rename and delete actions.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    val repository = StickerRepository(StickerDatabase.invoke(application))

    val stickerPacks: LiveData<StickerPackListState> =
        Transformations.map(repository.database.stickerPackDao().getStickerPacks()) {
            // Every emitted list is wrapped with true as the second argument, including an empty
            // list.
            StickerPackListState(it, true)
        }

    /**
     * completed runs on the main thread once the pack is stored.
     */
    fun insert(stickerPack: StickerPack, completed: () -> Unit) {
        viewModelScope.launch {
            repository.database.stickerPackDao().insertStickerPack(stickerPack)
            // Runs only after the insert returns; if insertStickerPack throws, completed is
            // skipped.
            completed()
        }
    }

    /**
     * Unlike insert and delete, this leaves the caller to provide the coroutine.
     */
    suspend fun updateStickerPack(stickerPack: StickerPack) {
        repository.database.stickerPackDao().updateStickerPack(stickerPack)
    }

    fun deleteStickerPack(stickerPack: StickerPack) {
        viewModelScope.launch {
            repository.database.stickerPackDao().deleteStickerPack(stickerPack)
        }
    }
}
