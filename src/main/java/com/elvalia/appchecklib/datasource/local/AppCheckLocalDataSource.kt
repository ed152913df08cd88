/*
 * Keeps one AppCheckEntity in a DataStore file, read as a Flow; reset and save each replace the
 * whole stored value through updateData rather than merging fields.
 */
package com.elvalia.appchecklib.datasource.local

import android.content.Context
import androidx.datastore.dataStore
import kotlinx.coroutines.flow.Flow

class AppCheckLocalDataSource(private val context: Context) {

    private val Context.appCheckDataStore by dataStore("app_check_data.json", AppCheckSerializer())

    fun appCheckFlow(): Flow<AppCheckEntity> = context.appCheckDataStore.data

    suspend fun resetAppCheckData() {
        context.appCheckDataStore.updateData {
            AppCheckEntity(0)
        }
    }

    suspend fun saveAppCheckData(appCheckLocalData: AppCheckEntity): AppCheckEntity {
        // updateData returns the committed value, so callers get back what was stored.
        return context.appCheckDataStore.updateData { appCheckLocalData }
    }
}
