/*
 * Gathers the absolute paths of the non-null files ending in .webp and delivers them to the
 * callback in one batch, followed by completion.
 */
package app.ui2

import source.FileLoadCallback
import source.FileSource
import java.io.File

class WebpFileCollector(val files: List<File?>) : FileSource {

    override fun collectWebpPaths(callback: FileLoadCallback) {
        val paths = mutableListOf<String>()
        try {
            for (file in files) {
                if (file != null) {
                    // The match ignores case, so "A.WEBP" is included.
                    if (file.absolutePath.endsWith(".webp", true)) {
                        paths.add(file.absolutePath)
                    }
                }
            }
            callback.onNext(paths)
            callback.onComplete()
        } catch (e: Exception) {
            callback.onNext(paths)
            callback.onComplete()
        }
    }

}
