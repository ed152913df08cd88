/*
 * onNext carries a whole list of paths per call, not single paths.
 */
package source

/**
 * Receives the paths a FileSource gathered, then the end of the delivery.
 */
interface FileLoadCallback {
    fun onNext(paths: List<String>)

    fun onComplete()
}
