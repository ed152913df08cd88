/*
 * Reads one sticker pack and its stickers from the repository's database DAOs as LiveData, using
 * the id passed at construction. It also runs writes to packs and stickers. Each write is launched
 * in viewModelScope, so clearing the view model cancels any write still pending. The member
 * functions forward to companion functions that take the view model as an argument. Optional
 * callbacks are attached with invokeOnCompletion, so they run when the job ends.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.repository.StickerRepository
import disposables.DisposableContainer
import kotlinx.coroutines.launch

class StickerPackDetailViewModel(
    val repository: StickerRepository,
    stickerPackId: String
) : ViewModel() {

    /**
     * Released in onCleared, which is where this view model disposes what it owns.
     */
    val disposables = DisposableContainer()
    /**
     * Both queries are made once, at construction, with the same id; observers get updates through
     * the returned LiveData.
     */
    val stickerPackLive: LiveData<StickerPack> =
        repository.database.stickerPackDao().getStickerPackByIdentifier(stickerPackId)
    val stickersLive: LiveData<List<Sticker>> =
        this.repository.database.stickerDao().getStickersByPackId(stickerPackId)

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * The completion cause is ignored, so completed runs after success, failure or cancellation
     * alike.
     */
    fun insert(sticker: Sticker, completed: (() -> Unit)?) {

        viewModelScope.launch {
            repository.database.stickerDao().addSticker(sticker)
        }.invokeOnCompletion {
            completed?.invoke()
        }
    }

    // The callers use these as members; they run the companion functions on this view model.
    fun delete(stickerPack: StickerPack, completed: (() -> Unit)?) = delete(this, stickerPack, completed)
    fun incrementDataVersion(stickerPack: StickerPack) = incrementDataVersion(this, stickerPack)
    fun delete(sticker: Sticker) = delete(this, sticker, null)
    fun update(stickerPack: StickerPack) = update(this, stickerPack)

    companion object {
        // Removes the pack through the pack DAO; completed, if non-null, runs however the job
        // ends.
        fun delete(viewModel: StickerPackDetailViewModel, stickerPack: StickerPack, completed: (() -> Unit)?) {
            viewModel.viewModelScope.launch {
                viewModel.repository.database.stickerPackDao().deleteStickerPack(stickerPack)
            }.invokeOnCompletion {
                completed?.invoke()
            }
        }

        // The new version comes from the passed object, not from the stored row: a pack whose
        // image_data_version is 3 is written as 4.
        @JvmStatic
        fun incrementDataVersion(viewModel: StickerPackDetailViewModel, stickerPack: StickerPack) {
            viewModel.viewModelScope.launch {
                viewModel.repository.database.stickerPackDao().incrementDataVersion(
                    stickerPack.identifier,
                    stickerPack.image_data_version + 1
                )
            }.invokeOnCompletion {
                // no completion callback is passed for this call
            }
        }

        // Removes one sticker through the sticker DAO; the member delete(sticker) passes null for
        // completed.
        fun delete(viewModel: StickerPackDetailViewModel, sticker: Sticker, completed: (() -> Unit)?) {
            viewModel.viewModelScope.launch {
                viewModel.repository.database.stickerDao().deleteSticker(sticker)
            }.invokeOnCompletion {
                completed?.invoke()
            }
        }

        @JvmStatic
        fun update(viewModel: StickerPackDetailViewModel, stickerPack: StickerPack) {
            viewModel.viewModelScope.launch {
                viewModel.repository.database.stickerPackDao().updateStickerPack(
                    stickerPack
                )
            }.invokeOnCompletion {
                // no completion callback is passed for this call
            }
        }

        // Sends the sticker to the sticker DAO's update; completed, if non-null, runs however the
        // job ends.
        fun update(viewModel: StickerPackDetailViewModel, sticker: Sticker, completed: (() -> Unit)?) {
            viewModel.viewModelScope.launch {
                viewModel.repository.database.stickerDao().updateSticker(sticker)
            }.invokeOnCompletion {
                completed?.invoke()
            }
        }
    }
}
