/*
 * Runs a repeating acknowledgement check through AcknowledgeRepository. The work runs on the IO
 * scheduler and results are delivered on the Android main thread.
 */
package com.elvalia.billinglib.domain

import com.elvalia.billinglib.Status
import com.elvalia.billinglib.repository.acknowledge.AcknowledgeRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AcknowledgeUseCase(private val repository: AcknowledgeRepository) {
  /**
   * Holds the current subscription so that a later checkAcknowledges call can stop the previous
   * polling loop.
   */
  private var disposable: Disposable? = null

  fun checkAcknowledges() {
    // Disposing the earlier subscription first keeps one polling loop alive, since repeated calls
    // would otherwise stack independent loops.
    if (disposable != null) {
      if (!disposable!!.isDisposed) {
        disposable!!.dispose()
      }
    }

    // Re-polls one second after each completion until disposed; only SUCCESS results pass the filter
    this.disposable = repository.fetchAcknowledge()
        .repeatWhen { it.delay(1, TimeUnit.SECONDS) }
        .filter { it.status == Status.SUCCESS }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
          },
          {
          }
        )
  }
}
