/*
 * Reports a failure as one ERROR resource carrying the throwable and then completes, so
 * subscribers never receive an onError signal.
 */
package com.elvalia.billinglib.repository.acknowledge

import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status
import io.reactivex.ObservableEmitter

internal class AcknowledgeErrorConsumer(
    private val emitter: ObservableEmitter<Resource<Unit>>
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Nothing is sent after the downstream has disposed.
        if (!emitter.isDisposed) {
            emitter.onNext(Resource(status = Status.ERROR, data = Unit, error = it))
            emitter.onComplete()
        }
    }
}
