/*
 * Single-method contract: callers pass a folder name and receive its File, and the implementation
 * creates the folder when needed.
 */
package storage

import java.io.File

/** Gives a named folder under a storage root, creating it when missing. */
interface FolderProvider {
    fun getFolder(folderName: String): File
}
