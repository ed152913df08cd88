package net.elvalia.analyticslib.eventbox

/** An event for EventBox.sendEvent: its name, its attributes in order, and the user properties. */
data class EventRequest(
    val name: String,
    val attributes: Map<String, Any?>,
    val userProperties: Map<String, Any?> = emptyMap()
)

/** The user properties sent with an event: one copy of the maps, a later map winning on a key. */
fun userPropertiesOf(vararg maps: Map<String, Any?>): Map<String, Any?> =
    maps.fold(emptyMap()) { all, map -> all + map }
