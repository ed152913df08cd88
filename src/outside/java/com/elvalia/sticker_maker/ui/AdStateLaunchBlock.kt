/*
 * Runs a two-step coroutine state machine that reads the app-open state from the ad manager held
 * in z0_2.n. It passes that state, along with a new AppOpenStateCollector sharing this activity
 * and scope, to z0_2.d. Calling invoke builds a fresh instance through create and runs
 * invokeSuspend with a success result. A later resume re-enters at label 1, where it only rethrows
 * a failed result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elvalia.sticker_maker.ui

import com.google.android.play.core.assetpacks.z0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

@Suppress("RedundantSuspendModifier")
internal class AdStateLaunchBlock(
    private val activity: SplashActivity,
    private val scope: CoroutineScope,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    // 0 = not started, 1 = suspended while collecting the app-open state flow
    private var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return AdStateLaunchBlock(activity, scope, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as AdStateLaunchBlock).invokeSuspend(Result.success(Unit))

    /**
     * At label 0 the code throws an error at once if no ad manager is set. It sets label to 1
     * before calling z0_2.d, so a resume lands in the right branch. It returns COROUTINE_SUSPENDED
     * whenever z0_2.d does.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val adManager = z0_2.n ?: error(
                    "Did you forgot to add AdManager.initialize() in your Application onCreate()."
                )
                val appOpenStateFlow = adManager.getAppOpenState()
                label = 1
                if (z0_2.d(appOpenStateFlow, AppOpenStateCollector(activity, scope, null), this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
