/*
 * Stores purchase data and a single verified product id in two separate JSON-backed DataStore
 * files, and answers whether a given product id matches the stored verified one.
 */
package com.elvalia.payboxlib.api.inapp.datasource.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import kotlinx.coroutines.flow.first

internal class InAppProductLocalDataSource(private val context: Context) {

    private val Context.inAppProductDataStore: DataStore<InAppProductData> by dataStore(
        fileName = "in_app_data_file_v2.json",
        serializer = InAppProductDataSerializer()
    )

    private val Context.inAppProductVerifiedLookUpDataStore: DataStore<InAppProductVerifyLookUpData> by dataStore(
        fileName = "in_app_verified_data_file.json",
        serializer = InAppProductVerifyLookUpDataSerializer()
    )

    suspend fun isInAppProductVerified(productId: String): Boolean {
        val verifiedLookUpData = context.inAppProductVerifiedLookUpDataStore.data.first()
        // Only one id is kept, so verifying another product replaces the earlier one; a stored
        // null id never matches a non-null argument.
        return verifiedLookUpData.productId == productId
    }

    suspend fun saveInAppProductData(data: InAppProductData) {
        context.inAppProductDataStore.updateData {
            // Overwrites the stored value whole, ignoring whatever was there before.
            data
        }
    }

    suspend fun verifyInAppProduct(inAppProduct: InAppProductData.Verified) {
        context.inAppProductVerifiedLookUpDataStore.updateData {
            // A Verified value without a product stores a null id, which later checks cannot
            // match.
            InAppProductVerifyLookUpData(inAppProduct.inAppProduct?.productId)
        }
    }
}
