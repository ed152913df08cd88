package net.elvalia.analyticslib

/** An event's parameters, in the order they are put. */
class EventData(params: Map<String, Any?> = emptyMap()) : LinkedHashMap<String, Any?>(params)
