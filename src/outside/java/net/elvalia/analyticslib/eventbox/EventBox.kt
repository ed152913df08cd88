package net.elvalia.analyticslib.eventbox

import androidx.appcompat.app.y_2
import errors.throwNotInitialized
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

object EventBox {
    val sessionActive = MutableStateFlow(false)

    /**
     * Throws instead of returning null when no delegate has been set.
     */
    val userIdFlow: Flow<String?>
        get() = delegate?.getUserId() ?: throwNotInitialized()

    internal var delegate: EventBoxDelegate? = null

    /**
     * Like every call here, this throws when no delegate is set rather than silently dropping the
     * event.
     */
    fun trackEvent(eventName: String, vararg params: Pair<String, Any?>) {
        delegate?.let {
            val data = LinkedHashMap<String, Any?>()
            val userProperties = y_2.d(data, emptyMap<String, Any?>(), emptyMap<String, Any?>())
            // A repeated key keeps its first position in the LinkedHashMap but takes the last
            // value given.
            for (pair in params) {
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
