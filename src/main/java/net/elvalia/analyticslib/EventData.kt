package net.elvalia.analyticslib

/** An event's parameters, in the order they are put. */
class EventData : LinkedHashMap<String, Any?>()
