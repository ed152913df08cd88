/*
 * Wraps one function as both a Boolean test, where a() casts its result, and a consumer, where
 * accept() discards it.
 */
package com.elvalia.stickerlibdata.repository.collection.downloading

import id.c_2
import id.e_2

class DownloadingPredicateConsumer(private val kind: Int, private val function: (it: Any) -> Any)
	: e_2<Any>, c_2<Any> {

	override fun a(o: Any): Boolean {
		return when (kind) {
			0 -> function(o) as Boolean
			else -> function(o) as Boolean
		}
	}

	override fun accept(o: Any) {
		function(o)
	}
}
