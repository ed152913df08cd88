/*
 * Stores per-collection update timestamps, per-collection "seen" flags and two service-wide
 * timestamps in one private SharedPreferences file, whose name joins a constant with the package
 * string. Every write goes through an editor committed with apply(), so changes are queued to disk
 * asynchronously. Reads of absent keys return 0 for timestamps and false for seen flags.
 */
package com.elvalia.stickerlibdata.data.preferences

import android.content.Context

/**
SharedPreferences class handles shared preference keys.
 */
class StickerKeyboardPreferences(context: Context) {

    /**
     * Using the application context means this object does not keep a shorter-lived caller context
     * reachable.
     */
    private val appContext = context.applicationContext

    /**
    Shared preferences file indicator.
     */
    private val sharedPref = appContext.getSharedPreferences(
        PREFERENCES_NAME + "com.elvalia.stickerlibdata",
        Context.MODE_PRIVATE
    )

    /**
    Remove all data on the preferences.
     */
    fun clearAllData() {
        with(sharedPref.edit()) {
            // Wipes every key in this file: all collection times, all seen flags and both service
            // times.
            clear()
            apply()
        }
    }

    /**
    Stores the last update time of a collection.
     */
    fun setCollectionUpdateTime(collectionId: Int, updateTime: Long) {
        with(sharedPref.edit()) {
            // The key is the prefix plus the id; for example, collection 7 is stored under
            // "KEY_COLLECTION_7".
            putLong(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId, updateTime)
            apply()
        }
    }

    fun getCollectionUpdateTime(collectionId: Int): Long {
        // Returns 0 when no time was ever stored, or after clearCollectionUpdateTime removed it.
        return sharedPref.getLong(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId, 0)
    }

    fun clearCollectionUpdateTime(collectionId: Int) {
        with(sharedPref.edit()) {
            remove(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId)
            apply()
        }
    }

    fun setServiceUpdateTime(updateTime: Long) {
        with(sharedPref.edit()) {
            putLong(KEY_SERVICE_UPDATE_TIME, updateTime)
            apply()
        }
    }

    fun getServiceUpdateTime(): Long {
        return sharedPref.getLong(KEY_SERVICE_UPDATE_TIME, 0)
    }

    fun getMarketServiceUpdateTime(): Long {
        return sharedPref.getLong(KEY_MARKET_SERVICE_UPDATE_TIME, 0)
    }

    fun setMarketServiceUpdateTime(updateTime: Long) {
        with(sharedPref.edit()) {
            putLong(KEY_MARKET_SERVICE_UPDATE_TIME, updateTime)
            apply()
        }
    }

    fun clearServiceUpdateTime() {
        with(sharedPref.edit()) {
            // Only the general service key is removed; the market service time is kept.
            remove(KEY_SERVICE_UPDATE_TIME)
            apply()
        }
    }

    fun setNewCollectionSeen(collectionId: Int) {
        with(sharedPref.edit()) {
            // Only true is ever written here, so a seen flag is reset only by clearAllData.
            putBoolean(KEY_COLLECTION_SEEN_PREFIX + collectionId, true)
            apply()
        }
    }

    fun isNewCollectionSeen(collectionId: Int): Boolean {
        return sharedPref.getBoolean(KEY_COLLECTION_SEEN_PREFIX + collectionId, false)
    }

    companion object {
        private const val PREFERENCES_NAME = "StickerKetboardPreferences"
        private const val KEY_COLLECTION_UPDATE_TIME_PREFIX = "KEY_COLLECTION_"
        /**
         * Seen keys use their own prefix, so the timestamp key and the seen flag for the same
         * collection id never collide.
         */
        private const val KEY_COLLECTION_SEEN_PREFIX = "KEY_SEEN_COLLECTION_"
        private const val KEY_SERVICE_UPDATE_TIME = "KEY_SERVICE_UPDATE_TIME"
        private const val KEY_MARKET_SERVICE_UPDATE_TIME = "KEY_MARKET_SERVICE_UPDATE_TIME"
    }
}
