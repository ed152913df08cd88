/*
 * There is only one constant, so initialize has one reporter to choose.
 */
package net.elvalia.analyticslib

/** The analytics service EventBox.initialize hands the events to. */
enum class ReporterType {
    FIREBASE
}
