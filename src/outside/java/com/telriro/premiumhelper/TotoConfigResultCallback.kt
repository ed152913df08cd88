/*
 * Handles a failed Toto config load: it records the end timestamp when startup data is tracked and
 * sets the shared flag to false so the caller sees the failure.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.PHResult
import kotlin.jvm.internal.Ref

internal class TotoConfigResultCallback(private val result: Ref.BooleanRef) : (PHResult.Failure) -> Unit {
    override operator fun invoke(it: PHResult.Failure) {
        StartupPerformanceTracker.instance().startupData?.apply {
            totoConfigEndTimestamp = System.currentTimeMillis()
        }
        result.element = false
    }

}
