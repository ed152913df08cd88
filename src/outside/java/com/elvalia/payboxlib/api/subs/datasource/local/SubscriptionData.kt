/*
 * Models a stored subscription either as a verified record with status and dates or as an
 * unverified purchase record. Every field is nullable with a null default, so missing keys decode
 * to null.
 */
package com.elvalia.payboxlib.api.subs.datasource.local

import kotlinx.serialization.Serializable

@Serializable
sealed class SubscriptionData {
    abstract val invoiceToken: String?
    abstract val productId: String?
    abstract val userId: String?

    @Serializable
    data class Verified(
        override val invoiceToken: String? = null,
        override val productId: String? = null,
        override val userId: String? = null,
        val transactionId: String? = null,
        val mainStatusCode: Float? = null,
        val statusType: StatusType? = null,
        private val subStatusType: SubStatusType? = null,
        val startDate: Long? = null,
        val endDate: Long? = null
    ) : SubscriptionData() {
        // Getter for the private property, which is still serialized because it is a constructor
        // property.
        fun getSubStatusType(): SubStatusType? {
            return subStatusType
        }
    }


    @Serializable
    data class NotVerified(
        override val invoiceToken: String? = null,
        override val productId: String? = null,
        override val userId: String? = null,
        val orderId: String? = null,
        val purchaseTime: Long? = null
    ) : SubscriptionData()


    fun isActive(): Boolean {
        /**
         * Verified is active only for a positive code (1.0 yes, 0 or null no), while NotVerified
         * needs a non-empty invoiceToken.
         */
        return when (this) {
            is Verified -> mainStatusCode != null && mainStatusCode > 0
            is NotVerified -> !invoiceToken.isNullOrEmpty()
        }
    }

    companion object {
        /**
         * Every field is null, so isActive returns false.
         */
        fun createNotVerified(): NotVerified {
            return NotVerified()
        }
    }
}
