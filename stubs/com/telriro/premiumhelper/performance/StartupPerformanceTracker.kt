// Stand-in for the PremiumHelper SDK's start-up timing tracker
// (com.telriro.premiumhelper.performance.StartupPerformanceTracker).
package com.telriro.premiumhelper.performance

class StartupPerformanceTracker {

    /** The data of the current start-up; null while no start-up is being tracked. */
    @JvmField
    var a: StartupData? = null

    class StartupData {
        /** When the creation of PremiumHelper started (ms). */
        @JvmField
        var phStartTimestamp: Long = 0L

        fun setPhStartTimestamp(time: Long) {
            phStartTimestamp = time
        }
    }

    object a_2 {
        private val instance = StartupPerformanceTracker()

        @JvmStatic
        fun a(): StartupPerformanceTracker = instance
    }
}
