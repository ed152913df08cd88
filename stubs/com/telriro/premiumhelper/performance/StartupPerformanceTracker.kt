// Stand-in for the PremiumHelper SDK's start-up timing tracker
// (com.telriro.premiumhelper.performance.StartupPerformanceTracker).
package com.telriro.premiumhelper.performance

class StartupPerformanceTracker {

    /** The data of the current start-up; null while no start-up is being tracked. */
    @JvmField
    var a: StartupData? = null

    class StartupData {
        /** When the creation of PremiumHelper started (ms): nothing here reports start-up timing. */
        fun setPhStartTimestamp(time: Long) {
        }
    }

    object a_2 {
        private val instance = StartupPerformanceTracker()

        @JvmStatic
        fun a(): StartupPerformanceTracker = instance
    }
}
