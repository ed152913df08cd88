/*
 * An IllegalStateException subclass that passes its message straight to the parent exception.
 */
package com.elvalia.billinglib.datasource.error

internal class PurchaseLoadingError(private val errorMessage: String) : IllegalStateException(errorMessage)
