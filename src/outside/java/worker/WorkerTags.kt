/*
 * Holds the log tag shared by the worker code, built with WorkManager's Logger prefix.
 */
package worker

import androidx.work.Logger

internal object WorkerTags {
    internal val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
