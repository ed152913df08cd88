/*
 * It has one constant, so every Event's type is CUSTOM.
 */
package net.elvalia.analyticslib

/** The kind of an event; the program's events are all custom ones. */
enum class EventType {
    CUSTOM
}
