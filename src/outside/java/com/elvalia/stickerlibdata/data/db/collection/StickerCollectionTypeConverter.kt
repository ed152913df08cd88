/*
 * Converts the entity's list fields to and from JSON strings for Room, building a new Gson
 * instance on each call. Each list type has a matching pair of to-JSON and from-JSON methods.
 */
package com.elvalia.stickerlibdata.data.db.collection

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

class StickerCollectionTypeConverter {
    @TypeConverter
    fun stickerListToJson(stickerList: List<LocalSticker>): String {
        return Gson().toJson(stickerList)
    }

    @TypeConverter
    fun localNameListToJson(localeNameList: List<LocaleName>): String {
        return Gson().toJson(localeNameList)
    }

    @TypeConverter
    fun stringListToJson(stringList: List<String>): String {
        return Gson().toJson(stringList)
    }

    @TypeConverter
    fun jsonToStickerList(json: String): List<LocalSticker> {
        // An anonymous TypeToken subclass keeps the generic element type that erasure would lose,
        // so Gson builds LocalSticker objects rather than generic maps.
        val listType = object : TypeToken<List<LocalSticker>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToLocaleNameList(json: String): List<LocaleName> {
        val listType = object : TypeToken<List<LocaleName>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToStringList(json: String): List<String> {
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(json, listType)
    }
}
