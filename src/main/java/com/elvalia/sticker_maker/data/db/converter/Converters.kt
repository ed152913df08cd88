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
            // null reads back as an empty list.
            return string?.split(",")?.map {
                it.trim()
            } ?: emptyList()
        }
    }
}
