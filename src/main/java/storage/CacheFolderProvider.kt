/*
 * Returns a named folder under the app's cache directory and creates it, with any parents, when it
 * does not exist.
 */
package storage

import android.content.Context
import java.io.File

class CacheFolderProvider(appContext: Context) : FolderProvider {

    private val context = appContext

    override fun getFolder(folderName: String): File {
        val folder = File(context.cacheDir, folderName)

        if (!folder.exists()) {
            folder.mkdirs()
        }

        return folder
    }

}
