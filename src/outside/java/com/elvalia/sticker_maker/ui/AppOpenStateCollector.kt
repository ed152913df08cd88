/*
 * Reacts to a single AppOpenState value: create copies the value into a fresh instance, and invoke
 * runs that instance at once. Loading and Idle do nothing, which leaves the splash screen waiting.
 * Failed, Dismissed, Shown and Clicked call onAdFinished on the activity, while Skipped calls
 * goToMain(true) instead. Each of those five ending states then cancels the shared scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elvalia.sticker_maker.ui

import com.elvalia.adlib.formats.appopen.AppOpenState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

@Suppress("RedundantSuspendModifier")
internal class AppOpenStateCollector(
    private val activity: SplashActivity,
    private val scope: CoroutineScope,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<AppOpenState, Continuation<Unit>, Any?> {
    /**
     * Only create sets this field. On an instance built by the constructor it stays null, so
     * invokeSuspend falls to the else branch and does nothing.
     */
    private var state: AppOpenState? = null

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = AppOpenStateCollector(activity, scope, completion as Continuation<Any?>)
        instance.state = value as AppOpenState
        return instance
    }

    override fun invoke(p1: AppOpenState, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as AppOpenStateCollector).invokeSuspend(Result.success(Unit))

    /**
     * The result argument is never read, because no branch suspends. Checking isActive first means
     * cancel runs only on a scope that is still live.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            AppOpenState.Loading -> Unit
            AppOpenState.Idle -> Unit
            AppOpenState.Failed -> {
                activity.onAdFinished()
                if (scope.isActive) scope.cancel()
            }
            AppOpenState.Dismissed -> {
                activity.onAdFinished()
                if (scope.isActive) scope.cancel()
            }
            AppOpenState.Shown -> {
                activity.onAdFinished()
                if (scope.isActive) scope.cancel()
            }
            AppOpenState.Clicked -> {
                activity.onAdFinished()
                if (scope.isActive) scope.cancel()
            }
            AppOpenState.Skipped -> {
                activity.goToMain(true)
                if (scope.isActive) scope.cancel()
            }
            else -> Unit
        }
        return Unit
    }
}
