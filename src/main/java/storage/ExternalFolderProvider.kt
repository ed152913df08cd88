/*
 * Returns a named folder under the app's storage, creating it when it does not exist.
 */
package storage

import android.content.Context
import java.io.File
import java.io.FileNotFoundException

class ExternalFolderProvider(appContext: Context) : FolderProvider {

    private val context = appContext

    @Throws(FileNotFoundException::class)
    override fun getFolder(folderName: String): File {
        // The external files directory comes first. If it is null, the internal files directory is
        // used, then the cache directory. The exception is thrown only when all three are null.
        val storageRootFolder =
            context.getExternalFilesDir(null)
                ?: context.filesDir ?: context.cacheDir
                ?: throw FileNotFoundException("Can not access external files.")

        val folderForSave = File(storageRootFolder, folderName)

        if (!folderForSave.exists()) {
            folderForSave.mkdirs()
        }

        return folderForSave
    }
}
