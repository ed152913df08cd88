/*
 * Process-wide analytics facade. initialize builds a reporter for the given ReporterType and
 * stores it as both the backend, used by post, and the delegate, used by every other call. It then
 * sets initialized to true. Each forwarding method throws when its target is null, so initialize
 * must run before any event or query. sessionActive and initialized are state flows that observers
 * can collect.
 */
package net.elvalia.analyticslib.eventbox

import android.app.Application
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import net.elvalia.analyticslib.ReporterType

object EventBox {
    val sessionActive = MutableStateFlow(false)

    /**
     * This getter runs on every access and throws until initialize has set the delegate.
     */
    val userIdFlow: Flow<String?>
        get() = delegate?.getUserId() ?: throwNotInitialized()

    internal var delegate: EventBoxDelegate? = null

    val initialized = MutableStateFlow(false)
    var backend: EventBoxBackend? = null

    @JvmStatic
    fun post(event: Event) {
        backend?.dispatch(event)
            ?: throw IllegalStateException("Did you forget to add EventBox.initialize() " +
                    "in your Application onCreate().")
    }

    /**
     * Sets the backend and the delegate; the Application calls it in onCreate, before any event.
     */
    @JvmStatic
    fun initialize(application: Application, reporterType: ReporterType) {
        // FIREBASE is the only branch. The reporter is initialized before it is published to
        // backend and delegate.
        val reporter = when (reporterType) {
            ReporterType.FIREBASE -> FirebaseEventReporter(application)
        }
        reporter.initialize()
        backend = reporter
        delegate = reporter
        // This flag is set last, so a collector that sees true finds the backend and delegate
        // already assigned.
        initialized.value = true
    }

    fun trackEvent(eventName: String, vararg params: Pair<String, Any?>) {
        delegate?.let {
            val data = LinkedHashMap<String, Any?>()
            // userPropertiesOf receives the same map instance that the params are written into
            // below.
            val userProperties = userPropertiesOf(data, emptyMap<String, Any?>(), emptyMap<String, Any?>())
            for (pair in params) {
                // LinkedHashMap keeps the params in argument order. With duplicate keys, the later
                // pair overwrites the earlier one.
                data[pair.first] = pair.second
            }
            it.sendEvent(EventRequest(eventName, data, userProperties))
        } ?: throwNotInitialized()
    }

    fun sendEvent(event: EventRequest) {
        delegate?.sendEvent(event)
            ?: throwNotInitialized()
    }

    fun sendUserData(data: UserData) {
        delegate?.sendUserData(data)
            ?: throwNotInitialized()
    }

    fun updateUserProperties(data: Map<String, Any?>) {
        delegate?.updateUserProperties(data)
            ?: throwNotInitialized()
    }

    suspend fun isFirstSession(): Boolean {
        return delegate?.isFirstSession()
            ?: throwNotInitialized()
    }

    suspend fun isSecondSession(): Boolean {
        return delegate?.isSecondSession()
            ?: throwNotInitialized()
    }
}
