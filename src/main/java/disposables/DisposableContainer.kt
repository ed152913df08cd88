/*
 * dispose() may be called any number of times without effect.
 */
package disposables

/**
 * Would hold the release actions of a screen's work; the detail screen's work registers none, so
 * dispose() has nothing to run.
 */
class DisposableContainer {
    fun dispose() {
    }
}
