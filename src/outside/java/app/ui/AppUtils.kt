/*
 * Static helpers sit in one companion object, next to a class that acts both as a fixed reward
 * item and as a factory for sorted sets. The helpers share no state: each takes its inputs as
 * arguments and returns a value, changes the objects it is given, or throws. Java callers reach
 * the extension functions on Bundle, ByteString and nullable Bitmap as static methods through
 * @JvmStatic.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.app.c0_2
import androidx.appcompat.widget.j1_2
import androidx.datastore.preferences.protobuf.ByteString

import callbacks.ValueCallback

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.gson.internal.ObjectConstructor

import java.util.TreeSet

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.n_2
import kotlinx.coroutines.v1_2

/**
 * Always reports a reward of amount 1 with an empty type, and each construct call returns a new
 * empty TreeSet, so elements added later must be comparable by natural order.
 */
class AppUtils : RewardItem, ObjectConstructor<Any> {

    override fun construct(): Any {
        return TreeSet<Any>()
    }

    override fun getAmount(): Int {
        return 1
    }

    override fun getType(): String {
        return ""
    }

    companion object {
        @JvmField
        val STATE_REG = c0_2("STATE_REG")

        @JvmField
        val STATE_COMPLETED = c0_2("STATE_COMPLETED")

        @JvmField
        val STATE_CANCELLED = c0_2("STATE_CANCELLED")

        @JvmField
        val RESUME_TOKEN = c0_2("RESUME_TOKEN")

        @JvmField
        val NO_VALUE = c0_2("NO_VALUE")

        // Bit 1 of the mask selects the default replay, bit 4 the default overflow strategy.
        @JvmStatic
        fun createSharedFlow(replay: Int, defaultsMask: Int): n_2<Any?> {
            // Example: replay 2 with mask 0 gives replay 2, a null strategy and buffer 2; mask 5
            // gives replay 0 with SUSPEND, which passes both checks; mask 1 alone gives replay 0
            // with a null strategy and is rejected.
            val actualReplay = if ((defaultsMask and 1) != 0) 0 else replay
            val onBufferOverflow = if ((defaultsMask and 4) != 0) BufferOverflow.SUSPEND else null
            if (actualReplay < 0) {
                throw IllegalArgumentException("replay cannot be negative, but was $actualReplay")
            }
            if (!(actualReplay > 0 || onBufferOverflow == BufferOverflow.SUSPEND)) {
                throw IllegalArgumentException("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy $onBufferOverflow")
            }
            val bufferSize = 0 + actualReplay
            return n_2(
                actualReplay,
                bufferSize.takeIf { it >= 0 } ?: Int.Companion.MAX_VALUE,
                onBufferOverflow
            )
        }

        @JvmStatic
        fun createJob(): v1_2 {
            return v1_2(null)
        }

        @JvmStatic
        fun areAllEmpty(vararg lists: List<Any?>?): Boolean {
            // Null lists count as empty, and a call with no arguments returns true.
            return lists.all { it == null || it.isEmpty() }
        }

        @JvmStatic
        fun Bundle.requireBundleKey(key: String) {
            require(containsKey(key)) {
                "Bundle must contain $key"
            }
        }

        @JvmStatic
        fun ByteString.escapeByteString(): String {
            val sb = StringBuilder(size())
            for (index in 0 until size()) {
                // byteAt yields a signed byte, so bytes 128 to 255 arrive negative and reach the
                // octal branch along with control characters.
                val b = byteAt(index).toInt()
                when (b) {
                    7 -> sb.append("\\a")
                    8 -> sb.append("\\b")
                    9 -> sb.append("\\t")
                    10 -> sb.append("\\n")
                    11 -> sb.append("\\v")
                    12 -> sb.append("\\f")
                    13 -> sb.append("\\r")
                    34 -> sb.append("\\\"")
                    39 -> sb.append("\\'")
                    92 -> sb.append("\\\\")
                    else -> if (b >= 32 && b <= 126) {
                        sb.append(b.toChar())
                    } else {
                        // Octal escape of the byte
                        sb.append('\\')
                        // The three octal digits come from bits 7-6, 5-3 and 2-0, and adding 48
                        // turns each into a digit character. Example: byte 0xFF is -1 as an Int,
                        // giving digits 3, 7, 7, so a backslash followed by 377; byte 0 gives
                        // backslash 000.
                        sb.append((((b ushr 6) and 3) + 48).toChar())
                        sb.append((((b ushr 3) and 7) + 48).toChar())
                        sb.append(((b and 7) + 48).toChar())
                    }
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun applyParentHint(view: View, editorInfo: EditorInfo, inputConnection: InputConnection?) {
            // A hint is filled only when an input connection exists and the field has no hint of
            // its own; the first j1_2 ancestor supplies it through a(), and the walk ends at the
            // first parent that is not a View.
            if (inputConnection !== null && editorInfo.hintText === null) {
                var parent = view.parent
                while (parent is View) {
                    if (parent is j1_2) {
                        editorInfo.hintText = parent.a()
                        return
                    }
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        fun playAllTogether(animatorSet: AnimatorSet, list: ArrayList<Animator>) {
            // The longest start delay plus duration sets the length of an idle ValueAnimator
            // inserted at the front of the caller's list, so the set lasts until the last animator
            // ends. Example: (delay 100, duration 200) and (0, 250) give 300.
            var maxDuration = 0L
            val size = list.size
            for (index in 0 until size) {
                val animator = list[index]
                val startDelayWithDuration = animator.startDelay + animator.duration
                if (startDelayWithDuration > maxDuration) {
                    maxDuration = startDelayWithDuration
                }
            }
            list.add(0, ValueAnimator.ofInt(0, 0).apply { duration = maxDuration })
            animatorSet.playTogether(list)
        }

        @JvmStatic
        fun Bitmap?.useIfAvailable(callback: ValueCallback<Bitmap>) {
            // Null and recycled bitmaps are skipped silently, so the callback may never run.
            if (this !== null && !isRecycled) {
                callback.invoke(this)
            }
        }

        @JvmStatic
        fun computeUtf8Length(str: String): Long {
            // Counts UTF-8 bytes without encoding: one below 128, two below 2048, three for other
            // non-surrogates, and four for a high surrogate followed by a low one. Example: a, é,
            // € and one surrogate pair give 1 + 2 + 3 + 4 = 10.
            val length = str.length
            require(length >= 0) { "endIndex < beginIndex: $length < 0" }
            require(length <= str.length) { "endIndex > string.length: $length > ${str.length}" }
            var size = 0L
            var i = 0
            while (i < length) {
                val c = str[i]
                if (c.code < 128) {
                    size++
                } else {
                    val bytes = when {
                        c.code < 2048 -> 2
                        c.code < 55296 || c.code > 57343 -> 3
                        else -> {
                            val next = i + 1
                            val low = if (next < length) str[next] else (0).toChar()
                            if (c.code <= 56319 && low.code in 56320..57343) {
                                size += 4
                                i += 2
                                continue
                            }
                            // A lone or unpaired surrogate counts as one byte and advances only
                            // past itself.
                            size++
                            i = next
                            continue
                        }
                    }
                    size += bytes
                }
                i++
            }
            return size
        }
    }
}
