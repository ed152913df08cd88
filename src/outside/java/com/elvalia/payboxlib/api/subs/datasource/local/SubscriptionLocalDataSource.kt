/*
 * Keeps subscription data and a verified flag per purchase token in on-device DataStore files.
 * Each construction launches, on the given scope, a move of verify entries from an encrypted store
 * into a plain JSON store. After that, isVerified and verifySubscription read and write only the
 * plain store. Errors during the move go to the optional callback instead of being thrown.
 */
package com.elvalia.payboxlib.api.subs.datasource.local

import android.content.Context
import androidx.datastore.dataStore
import callback.ErrorCallback
import com.elvalia.payboxlib.api.subs.datasource.local.serializer.EncryptedVerifyLookUpSerializer
import com.elvalia.payboxlib.api.subs.datasource.local.serializer.PlainVerifyLookUpSerializer
import com.elvalia.payboxlib.api.subs.datasource.local.serializer.SubscriptionDataSerializer
import crypto.CryptoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SubscriptionLocalDataSource(
    applicationContext: Context,
    private val scope: CoroutineScope,
    private val errorCallback: ErrorCallback?
) {

    private val context = applicationContext

    private val Context.subscriptionDataStore by dataStore(
        fileName = "subs_data_file_plain_v2.json",
        serializer = SubscriptionDataSerializer()
    )

    /**
     * Only the migration reads this store, and it empties the store after copying its entries.
     */
    private val Context.verifyLookUpEncryptedDataStore by dataStore(
        fileName = "verify_lookup_file.json",
        serializer = EncryptedVerifyLookUpSerializer(
            cryptoManager = CryptoManager()
        )
    )

    private val Context.verifyLookUpDataStore by dataStore(
        fileName = "verify_lookup_file_plain_v2.json",
        serializer = PlainVerifyLookUpSerializer()
    )

    init {
        scope.launch {
            migrateVerifyLookUp()
        }
    }

    private suspend fun migrateVerifyLookUp() {
        try {
            /**
             * Migrate datastore data from encrypted datastore to plain json datastore.
             */
            val verifyDataToBeMigrated = context.verifyLookUpEncryptedDataStore.data.first()
            // Returning here skips both writes, so once the encrypted store has been cleared,
            // later constructions write nothing.
            if (verifyDataToBeMigrated.lookUps.isEmpty()) return
            context.verifyLookUpDataStore.updateData { subscriptionVerifyLookUpData ->
                SubscriptionVerifyLookUpData(
                    lookUps = subscriptionVerifyLookUpData.lookUps.toMutableMap().apply {
                        // Migrated entries overwrite plain entries with the same token; for
                        // example, plain false and encrypted true gives true.
                        putAll(verifyDataToBeMigrated.lookUps)
                    }
                )
            }
            // Clearing runs only after the plain write succeeds, so if the copy throws, the
            // encrypted entries remain for the next construction.
            context.verifyLookUpEncryptedDataStore.updateData {
                SubscriptionVerifyLookUpData(
                    lookUps = mapOf()
                )
            }
        } catch (exception: Exception) {
            errorCallback?.onError(exception)
        }
    }

    suspend fun isVerified(
        purchaseToken: String
    ): Boolean {
        // A token that was never recorded reads as false.
        return context.verifyLookUpDataStore.data.first().lookUps[purchaseToken] ?: false
    }

    suspend fun saveSubscriptionData(
        data: SubscriptionData
    ) {
        // The new value replaces the stored one whole; the previous contents are ignored.
        context.subscriptionDataStore.updateData { data }
    }

    suspend fun verifySubscription(
        purchaseToken: String
    ): SubscriptionVerifyLookUpData {
        // Returns the whole map after adding the token; marking a token that is already verified
        // leaves the map unchanged.
        return context.verifyLookUpDataStore.updateData { subscriptionVerifyLookUpData ->
            SubscriptionVerifyLookUpData(
                lookUps = subscriptionVerifyLookUpData.lookUps.toMutableMap().apply {
                    put(
                        key = purchaseToken,
                        value = true
                    )
                }
            )
        }
    }
}
