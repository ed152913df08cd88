package com.elvalia.billinglib.repository.purchased.inapps

import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status

/**
 * Filters the successful resources to execute the next step.
 */
internal object InAppSuccessFilter : (Resource<*>) -> Boolean {
    override fun invoke(it: Resource<*>): Boolean {
        // Any other status, ERROR included, is dropped here rather than passed on.
        return it.status == Status.SUCCESS
    }
}
