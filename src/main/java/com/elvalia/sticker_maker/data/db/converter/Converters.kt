package com.elvalia.sticker_maker.data.db.converter

import androidx.room.TypeConverter

class Converters {

    companion object {

        @TypeConverter
        @JvmStatic
        fun fromList(list: List<String>?): String? {
            return list?.joinToString()
        }

        @TypeConverter
        @JvmStatic
        fun fromStringToList(string: String?): List<String> {
            // Splits on commas and trims the space that joinToString adds, so [a, b] round-trips;
            // null and the empty string that an empty list is stored as read back as an empty list.
            return string?.takeIf { it.isNotEmpty() }?.split(",")?.map {
                it.trim()
            } ?: emptyList()
        }
    }
}
