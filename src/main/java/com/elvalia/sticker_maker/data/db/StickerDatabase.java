/*
 * Provides one shared Room database with tables for Sticker and StickerPack, a DAO for each, and
 * Converters for column types the entities need. invoke builds the database lazily under a
 * class-level lock and returns the same instance on every later call.
 */
package com.elvalia.sticker_maker.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.elvalia.sticker_maker.data.db.converter.Converters;
import com.elvalia.sticker_maker.data.db.dao.StickerDao;
import com.elvalia.sticker_maker.data.db.dao.StickerPackDao;
import com.elvalia.sticker_maker.data.sticker.Sticker;
import com.elvalia.sticker_maker.data.sticker.StickerPack;

/**
 * At version 1 no migrations are added to the builder. With exportSchema false, Room writes no
 * schema file.
 */
@Database(entities = {Sticker.class, StickerPack.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class StickerDatabase extends RoomDatabase {

    // The field is volatile so that a thread reading it outside the lock sees a fully built
    // instance once another thread has published it.
    private static volatile StickerDatabase instance;

    public abstract StickerDao stickerDao();

    public abstract StickerPackDao stickerPackDao();

    /**
     * One database for the whole app. The content provider reads it synchronously, also from its
     * onCreate on the main thread, hence allowMainThreadQueries.
     */
    public static StickerDatabase invoke(Context context) {
        if (instance == null) {
            synchronized (StickerDatabase.class) {
                if (instance == null) {
                    // The application context keeps this singleton from holding on to a
                    // shorter-lived context. "sticker_database" is the database's file name on
                    // disk.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    StickerDatabase.class, "sticker_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
