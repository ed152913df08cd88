/*
 * Runs one of several three-object callbacks chosen by kind, casting target, argument and extra to
 * the types each branch needs. Kind 1 passes a dispatcher, an f_2 and an Exception to f_2.a_2.e.
 * Kind 2 passes a Throwable and its Placement to a handler on DefaultAdLoader$fetchAdMetadata$1.
 * Any other kind hands an rt0 its Context and cp parameters.
 */
package androidx.room

import android.content.Context

import com.vungle.ads.internal.load.DefaultAdLoader
import com.vungle.ads.internal.load.`DefaultAdLoader$fetchAdMetadata$1`
import com.vungle.ads.internal.model.Placement
import com.yandex.mobile.ads.impl.cp
import com.yandex.mobile.ads.impl.rt0

import com.monetization.ads.exo.drm.f_2

/**
 * extra is the third object a branch needs, cast per kind, for example to Exception for kind 1 and
 * to Placement for kind 2, so a wrong type fails only when run executes.
 */
class x_2(
    val kind: Int,
    val target: Any,
    val argument: Any,
    val extra: Any
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val database = target as y_2
                val sql = argument as String
                val inputArguments = extra as List<*>
                throw NullPointerException()
            }
            1 -> {
                var eventDispatcher: f_2.a_2 = (target as f_2.a_2)
                var drmListener: f_2 = (argument as f_2)
                f_2.a_2.e(eventDispatcher, drmListener, extra as Exception)
                return
            }
            2 -> {
                var defaultAdLoader = (target as DefaultAdLoader)
                var throwable: Throwable = (argument as Throwable)
                val placement = extra as Placement
                `DefaultAdLoader$fetchAdMetadata$1`.b(defaultAdLoader, throwable, placement)
                return
            }
            else -> {
                var loader = (target as rt0)
                var context: Context = (argument as Context)
                var params: cp = (extra as cp)
                rt0.b(loader, context, params)
                return
            }
        }
    }
}
