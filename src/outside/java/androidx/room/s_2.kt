/*
 * Runs one of four actions chosen by kind, casting target and argument to the types that action
 * needs, so a mismatched pair fails with ClassCastException only when run executes. Kind 0 hands
 * one copy of a table-name array to the value of every entry in the map held in k of the target's
 * b field, holding that map's lock and skipping keys of type r_2.a. Kind 1 sets a three-line error
 * on a date text field. Kind 2 and any other kind pass the pair to static helpers.
 */
package androidx.room

import com.google.android.material.R
import com.google.android.material.datepicker.d_2
import com.google.android.material.datepicker.f0_2
import com.monetization.ads.common.AdImpressionData
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.impl.wc1

import java.util.Date

/**
 * kind selects the branch in run: 0, 1 and 2 have their own branches, and any other value,
 * including a negative one, reaches the last branch.
 */
class s_2(
    val kind: Int,
    val target: Any,
    val argument: Any
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val client = (target as r_2)
                val tables = argument as Array<String>
                val invalidationTracker = client.b
                // One copy is made before the loop, so every wrapper receives the same array,
                // separate from the caller's own.
                val tableNames = tables.copyOf()
                // Holding the map's own monitor stops other code that locks on it from adding or
                // removing observers mid-loop, which could otherwise throw
                // ConcurrentModificationException.
                synchronized(invalidationTracker.k) {
                    for (entry in invalidationTracker.k) {
                        val observer = entry.key
                        val wrapper = entry.value
                        // Observers of type r_2.a are not notified here.
                        if (observer !is r_2.a) {
                            wrapper.b(tableNames)
                        }
                    }
                }
                return
            }
            1 -> {
                val watcher = (target as d_2)
                val formatString: String = (argument as String)
                // Each one-slot array becomes the varargs for a String.format call below.
                val exampleArgs: Array<Any?> = arrayOfNulls(1)
                val textInputLayout = watcher.c
                val context = textInputLayout.context
                val useArgs: Array<Any?> = arrayOfNulls(1)
                val invalidFormat: String = context.getString(R.string.mtrl_picker_invalid_format)
                val useFormat: String = context.getString(R.string.mtrl_picker_invalid_format_use)
                // Spaces become non-breaking spaces so the pattern is not wrapped.
                useArgs[0] = formatString.replace(' ', '\u00a0')
                val useLine = String.format(useFormat, *useArgs)
                val exampleFormat: String = context.getString(R.string.mtrl_picker_invalid_format_example)
                val date = Date(f0_2.f().timeInMillis)
                // The sample takes the time from f0_2.f() and formats it with the watcher's
                // formatter d, so the hint shows a date written in that formatter's pattern.
                exampleArgs[0] = watcher.d.format(date).replace(' ', '\u00a0')
                val exampleLine = String.format(exampleFormat, *exampleArgs)
                // The lines are joined in this order: the generic invalid-format text, the
                // expected pattern, then the sample date.
                textInputLayout.setError(invalidFormat + "\n" + useLine + "\n" + exampleLine)
                watcher.a()
                return
            }
            2 -> {
                var baseAd = (target as BaseAd)
                var vungleError: VungleError = (argument as VungleError)
                BaseAd.a(baseAd, vungleError)
                return
            }
            else -> {
                var reporter = (target as wc1)
                var adImpressionData: AdImpressionData = (argument as AdImpressionData)
                wc1.h(reporter, adImpressionData)
                return
            }
        }
    }
}
