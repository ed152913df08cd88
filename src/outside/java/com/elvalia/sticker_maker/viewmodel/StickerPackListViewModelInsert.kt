/*
 * Inserts a sticker pack through the DAO on an IO coroutine, then creates its folder under the
 * app's files directory.
 */
package com.elvalia.sticker_maker.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.viewModelScope

import com.elvalia.sticker_maker.model.StickerPackInfo

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The completed callback runs when the job ends, even after a failure or cancellation, because
 * InsertCompletion ignores the cause.
 */
fun StickerPackListViewModel.insert(stickerPack: StickerPackInfo, completed: () -> Unit) =
    viewModelScope.launch(Dispatchers.IO) {
        // If this insert throws, the folder below is never created.
        repository.stickerPackDao.insertStickerPack(stickerPack)
        // Each sticker pack keeps its files in a folder named after its identifier
        val context: Context = getApplication<Application>()
        val stickerPackFolder = File(context.filesDir, stickerPack.identifier)
        if (!stickerPackFolder.exists()) {
            stickerPackFolder.mkdirs()
        }
    }.invokeOnCompletion(InsertCompletion(completed))
