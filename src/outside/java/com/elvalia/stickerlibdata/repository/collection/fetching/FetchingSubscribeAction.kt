/*
 * Gives the same replay-then-listen subscription for a collection's fetch state held in a
 * FetchingCacheController. b sends a LOADING Resource wrapping an empty CollectionData, then
 * replays the statesById entry for collectionId. It then attaches stateSubject, filtered by
 * CategoryPredicate on the data's collectionId. invoke instead casts controller and its argument
 * to ua_2 types and passes them with collectionId to zu.x.
 */
package com.elvalia.stickerlibdata.repository.collection.fetching

import com.elvalia.android_core.data.Status
import com.elvalia.stickerlibdata.repository.category.CategoryConsumer
import com.elvalia.stickerlibdata.repository.category.CategoryPredicate
import com.elvalia.stickerlibdata.repository.collection.CollectionData
import com.yandex.mobile.ads.impl.bl0
import com.yandex.mobile.ads.impl.ua_2
import com.yandex.mobile.ads.impl.zu
import fd.o_2
import fd.p_2
import io.reactivex.internal.operators.observable.c_2
import resource.Resource

@Suppress("UNCHECKED_CAST")
class FetchingSubscribeAction(
    private val controller: Any,
    private val collectionId: Int
) : p_2<Resource<Any>>, bl0.a_2<Any> {
    override fun b(emitter: o_2<Resource<Any>>) {
        // The controller is declared as Any, so its type is checked only here at run time; a
        // non-FetchingCacheController throws ClassCastException, and the smart cast gives the rest
        // of b access to statesById and stateSubject.
        controller as FetchingCacheController
        val data = CollectionData()
        // emit a loading placeholder so immediate subscribers get a value
        emitter.b(Resource(Status.LOADING, data, null))

        // replay the cached state of this collection
        controller.statesById
            .filter { it.key == collectionId }
            .forEach { entry ->
                when (entry.value.status) {
                    // SUCCESS needs non-null data and ERROR needs a non-null error, or the !!
                    // throws NullPointerException.
                    Status.SUCCESS -> emitter.b(Resource(Status.SUCCESS, entry.value.data!!, null))
                    Status.ERROR -> emitter.b(Resource(Status.ERROR, null, entry.value.error!!))
                    Status.LOADING -> emitter.b(Resource(Status.LOADING, entry.value.data, null))
                }
            }


        // now listen for future emissions; disposing the emitter disposes this subscription
        emitter.setDisposable(c_2(
            controller.stateSubject,
            CategoryPredicate { (it as Resource<CollectionData>).data?.collectionId == collectionId }
        ).h(CategoryConsumer(1) {
            val resource = it as Resource<Any>
            when (resource.status) {
                Status.SUCCESS -> emitter.b(Resource(Status.SUCCESS, resource.data!!, null))
                Status.ERROR -> emitter.b(Resource(Status.ERROR, null, resource.error!!))
                Status.LOADING -> emitter.b(Resource(Status.LOADING, resource.data, null))
            }
        }))
    }

    override fun invoke(o: Any) {
        zu.x(controller as ua_2.a_2, collectionId, o as ua_2)
    }
}
