package disposables

/**
 * Holds release actions of a screen's work; dispose() runs them once and empties the container.
 */
class DisposableContainer {
    private val disposables = ArrayList<() -> Unit>()

    fun add(disposable: () -> Unit) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.forEach { it() }
        disposables.clear()
    }
}
