package app.logging

import com.amplitude.common.Logger

/**
 * The level is fixed at INFO, so each check always gives the same result.
 */
object ModeLogger : Logger {
    val level: Logger.LogMode = Logger.LogMode.INFO

    // Only compares the level; nothing is logged.
    override fun a() {
        if (level >= Logger.LogMode.INFO) {

        }
    }

    override fun b(message: String) {
        if (level >= Logger.LogMode.DEBUG) {

        }
    }
}
