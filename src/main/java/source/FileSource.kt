/*
 * Results come back through the callback, not as a return value.
 */
package source

/**
 * A source of file paths that hands them to a callback (WebpFileCollector).
 */
interface FileSource {
    fun collectWebpPaths(callback: FileLoadCallback)
}
