/*
 * Bridges the UMP update-failure listener to a Boolean callback; it always reports false and
 * ignores the form error's details.
 */
package com.elvalia.filebox.core

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * When the consent info cannot be updated, ads are not requested.
 */
class ConsentFailureCallback(
    private val callback: (Boolean) -> Unit
) : ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(formError: FormError) {
        callback(false)
    }
}
