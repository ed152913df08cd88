/*
 * Declares the abstract Room sticker database and gives one shared instance of it per process
 * through the companion provider. getDatabase builds that instance lazily under a lock and hands
 * the builder both migration objects. Each migration adds one non-null integer column with a
 * default, so rows already stored stay valid.
 */
package com.elvalia.sticker_maker.db;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.room.RoomDatabase;

import app.sticker.data.dao.StickerPackDao;

import j.g.b.e_2;

public abstract class StickerDatabase extends RoomDatabase {

    public static final Object lock = new Object();
    public static volatile StickerDatabase instance = null;
    public static final InstanceProvider companion = new InstanceProvider(null);

    public static final class InstanceProvider {

        public InstanceProvider(j.g.b.c marker) {
        }

        public final StickerDatabase getDatabase(Context context) {
            e_2.f(context, "context");

            StickerDatabase db = instance;

            // The volatile read skips the lock once the instance exists. The second read inside
            // the lock stops a thread that waited there from building a second database.
            if (db == null) {
                synchronized (lock) {
                    db = instance;
                    if (db == null) {
                        // The application context is used so the static instance does not keep the
                        // caller's context alive.
                        instance =
                                (StickerDatabase)
                                        AppCompatDelegateImpl.i_2.w(
                                                context.getApplicationContext(), StickerDatabase.class, "stickerdatabase")
                                                .a(migration1To2, migration2To3).b();

                        db = instance;
                    }
                }
            }

            return db;
        }
    }

    public abstract StickerPackDao stickerPackDao();

    /**
     * Pack rows that already exist receive image_data_version 1 when the column is added.
     */
    public static final e.t.q.a migration1To2 = new e.t.q.a(1, 2) {
        @Override
        public void a(e.v.a.b database) {
            e_2.f(database, "database");
            ((e.v.a.f.a) database).e
                    .execSQL("ALTER TABLE `tb_sticker_pack` ADD COLUMN `image_data_version` INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * Sticker rows that already exist receive position -1 when the column is added.
     */
    public static final e.t.q.a migration2To3 = new e.t.q.a(2, 3) {
        @Override
        public void a(e.v.a.b database) {
            e_2.f(database, "database");
            ((e.v.a.f.a) database).e
                    .execSQL("ALTER TABLE `tb_sticker` ADD COLUMN `position` INTEGER NOT NULL DEFAULT -1");
        }
    };
}
