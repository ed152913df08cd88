package net.elvalia.analyticslib.eventbox

import net.elvalia.analyticslib.EventType

/**
 * An event for EventBox.post: its name, its parameters in order, and the properties sent with it
 * (null for none).
 */
class Event(
    val type: EventType,
    val name: String,
    val data: Map<String, Any?>,
    val payload: Map<String, Any?>?
) {
    /** A custom event. */
    constructor(name: String, data: Map<String, Any?>, payload: Map<String, Any?>?) :
        this(EventType.CUSTOM, name, data, payload)
}
