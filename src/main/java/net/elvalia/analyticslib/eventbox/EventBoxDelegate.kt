/*
 * Lists what EventBox forwards once set up. In FirebaseEventReporter, getUserId streams the id
 * last given to sendUserData, and the two suspend session checks compare a stored launch count.
 */
package net.elvalia.analyticslib.eventbox

import kotlinx.coroutines.flow.Flow

/** What EventBox hands its calls to once initialised. */
interface EventBoxDelegate {
    fun getUserId(): Flow<String?>

    fun sendEvent(event: EventRequest)

    fun sendUserData(data: UserData)

    fun updateUserProperties(data: Map<String, Any?>)

    suspend fun isFirstSession(): Boolean

    suspend fun isSecondSession(): Boolean
}

/** What every EventBox call does before EventBox.initialize(). */
internal fun throwNotInitialized(): Nothing =
    throw IllegalStateException("Did you forget to add EventBox.initialize() in your Application onCreate().")
