/*
 * Builds the folder path from external storage and a string resource, lists the folder on the IO
 * dispatcher, and lets WebpFileCollector pick the paths it reports back through FileLoadCallback.
 * The callbacks run off the main thread, so they post to the LiveData fields.
 */
package com.elvalia.sticker_maker.ui.stickerlibrary

import android.app.Application
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui2.WebpFileCollector
import com.elvalia.sticker_maker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import source.FileLoadCallback
import java.io.File

/**
 * Reads the saved .webp stickers of the sticker folder on external storage, off the main thread.
 * items gets their paths, highest file name (the newest) first; error turns true when the folder
 * is missing, unreadable or holds no .webp file; loading is true while the folder is read.
 */
class StickerLibraryViewModel(application: Application) : AndroidViewModel(application) {

    val items = MutableLiveData<MutableList<StickerLibraryItem>>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()

    init {
        // Set synchronously, so an observer sees loading before the background read starts.
        loading.value = true
        val folder = File(
            Environment.getExternalStorageDirectory(),
            application.getString(R.string.whatsapp_sticker_directory)
        )
        viewModelScope.launch(Dispatchers.IO) {
            // listFiles() is null when the folder is missing or cannot be read.
            val files = folder.listFiles()?.sortedDescending().orEmpty()
            WebpFileCollector(files).collectWebpPaths(object : FileLoadCallback {
                override fun onNext(paths: List<String>) {
                    if (paths.isEmpty()) {
                        // An empty result sets error and leaves items untouched.
                        error.postValue(true)
                    } else {
                        items.postValue(paths.mapTo(mutableListOf()) { StickerLibraryItem(it) })
                    }
                }

                override fun onComplete() {
                    // loading is cleared only here.
                    loading.postValue(false)
                }
            })
        }
    }
}
