/*
 * Supplies the concrete database: it builds the helper whose callback creates, drops, opens and
 * validates the two tables, builds an h_2 over the table names, and hands out one pack DAO per
 * database. Creation writes both tables in their final shape, plus a master table holding the
 * identity hash that is also passed to the callback. The validation step compares that shape with
 * what the database file holds, so the columns added by the migrations must appear here too.
 */
package com.elvalia.sticker_maker.db;

import android.content.Context;

import app.sticker.data.dao.StickerDao;
import app.sticker.data.dao.StickerPackDao;
import app.sticker.data.dao.StickerPackDao_Impl;

import e.t.h_2;
import e.t.j_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("ALL") public final class StickerDatabase_Impl extends StickerDatabase {
  public volatile StickerDao stickerDao;

  public volatile StickerPackDao packDao;

  @Override
  public e.v.a.c f(e.t.b config) {
    // The callback is built with the number 3, the second value of the last migration, and with
    // two hash strings. Only the first of them is also written into room_master_table by a.
    final j_2 _openCallback = new j_2(config, new j_2.a(3) {
      @Override
      public void a(e.v.a.b _db) {
        ((e.v.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `tb_sticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packId` TEXT NOT NULL, `imageFileName` TEXT NOT NULL, `position` INTEGER NOT NULL)");
        ((e.v.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `tb_sticker_pack` (`createdDate` INTEGER NOT NULL, `identifier` TEXT NOT NULL, `name` TEXT, `publisher` TEXT, `trayImageFile` TEXT, `image_data_version` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        ((e.v.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((e.v.a.f.a) _db).e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c11ca1ed9c8a6c27826222766c93c30')");
      }

      // b drops both tables, so every stored sticker and pack is lost when it runs.
      @Override
      public void b(e.v.a.b _db) {
        ((e.v.a.f.a) _db).e.execSQL("DROP TABLE IF EXISTS `tb_sticker`");
        ((e.v.a.f.a) _db).e.execSQL("DROP TABLE IF EXISTS `tb_sticker_pack`");
        if (StickerDatabase_Impl.this.h != null) {
          // registered callbacks have no work here; only a null entry fails
          for (int _i = 0, _size = StickerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            if (StickerDatabase_Impl.this.h.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void c(e.v.a.b _db) {
        if (StickerDatabase_Impl.this.h != null) {
          // registered callbacks have no work here; only a null entry fails
          for (int _i = 0, _size = StickerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            if (StickerDatabase_Impl.this.h.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      // d stores the opened database in a_4 and passes it to i before any entry of h runs, so a_4
      // is already set when those entries are called.
      @Override
      public void d(e.v.a.b _db) {
        StickerDatabase_Impl.this.a_4 = _db;
        StickerDatabase_Impl.this.i(_db);
        if (StickerDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = StickerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            StickerDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(e.v.a.b _db) {
      }

      @Override
      public void f(e.v.a.b _db) {
        e.t.r.b.a(_db);
      }

      // g checks the tables in turn and stops at the first mismatch. For example, a file whose
      // tb_sticker lacks the position column reads back unequal to the four expected columns, so g
      // returns false with a message showing both, and tb_sticker_pack is never checked.
      @Override
      public j_2.b g(e.v.a.b _db) {
        final HashMap<String, e.t.r.c.a> _columnsTbSticker = new HashMap<String, e.t.r.c.a>(4);
        // In each column entry the third value matches the column's NOT NULL in the CREATE
        // statement, and the fourth is 1 only for the primary key column.
        _columnsTbSticker.put("id", new e.t.r.c.a("id", "INTEGER", false, 1, null, 1));
        _columnsTbSticker.put("packId", new e.t.r.c.a("packId", "TEXT", true, 0, null, 1));
        _columnsTbSticker.put("imageFileName", new e.t.r.c.a("imageFileName", "TEXT", true, 0, null, 1));
        _columnsTbSticker.put("position", new e.t.r.c.a("position", "INTEGER", true, 0, null, 1));
        final HashSet<e.t.r.c.b> _foreignKeysTbSticker = new HashSet<e.t.r.c.b>(0);
        final HashSet<e.t.r.c.d_2> _indicesTbSticker = new HashSet<e.t.r.c.d_2>(0);
        final e.t.r.c _infoTbSticker = new e.t.r.c("tb_sticker", _columnsTbSticker, _foreignKeysTbSticker, _indicesTbSticker);
        final e.t.r.c _existingTbSticker = e.t.r.c.a(_db, "tb_sticker");
        if (! _infoTbSticker.equals(_existingTbSticker)) {
          return new j_2.b(false, "tb_sticker(com.elvalia.sticker_maker.model.Sticker).\n"
                  + " Expected:\n" + _infoTbSticker + "\n"
                  + " Found:\n" + _existingTbSticker);
        }
        final HashMap<String, e.t.r.c.a> _columnsTbStickerPack = new HashMap<String, e.t.r.c.a>(6);
        _columnsTbStickerPack.put("createdDate", new e.t.r.c.a("createdDate", "INTEGER", true, 0, null, 1));
        // identifier is the pack table's primary key, so two packs cannot share one identifier.
        _columnsTbStickerPack.put("identifier", new e.t.r.c.a("identifier", "TEXT", true, 1, null, 1));
        _columnsTbStickerPack.put("name", new e.t.r.c.a("name", "TEXT", false, 0, null, 1));
        _columnsTbStickerPack.put("publisher", new e.t.r.c.a("publisher", "TEXT", false, 0, null, 1));
        _columnsTbStickerPack.put("trayImageFile", new e.t.r.c.a("trayImageFile", "TEXT", false, 0, null, 1));
        _columnsTbStickerPack.put("image_data_version", new e.t.r.c.a("image_data_version", "INTEGER", true, 0, null, 1));
        final HashSet<e.t.r.c.b> _foreignKeysTbStickerPack = new HashSet<e.t.r.c.b>(0);
        final HashSet<e.t.r.c.d_2> _indicesTbStickerPack = new HashSet<e.t.r.c.d_2>(0);
        final e.t.r.c _infoTbStickerPack = new e.t.r.c("tb_sticker_pack", _columnsTbStickerPack, _foreignKeysTbStickerPack, _indicesTbStickerPack);
        final e.t.r.c _existingTbStickerPack = e.t.r.c.a(_db, "tb_sticker_pack");
        if (! _infoTbStickerPack.equals(_existingTbStickerPack)) {
          return new j_2.b(false, "tb_sticker_pack(com.elvalia.sticker_maker.model.StickerPack).\n"
                  + " Expected:\n" + _infoTbStickerPack + "\n"
                  + " Found:\n" + _existingTbStickerPack);
        }
        return new j_2.b(true, null);
      }
    }, "6c11ca1ed9c8a6c27826222766c93c30", "645456f24b3f9433f5cb1e390cefb0e2");
    // The context and name come from the config given to f. A null context stops creation with
    // IllegalArgumentException before any helper is built.
    final Context _context = config.b;
    final String _name = config.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final e.v.a.c.b _sqliteConfig = new e.v.a.c.b(_context, _name, _openCallback);
    // The helper comes from config.a, which receives the context, name and open callback together.
    final e.v.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public h_2 e() {
    // The schema defines no views and no virtual tables, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new h_2(this, _shadowTablesMap, _viewTables, "tb_sticker","tb_sticker_pack");
  }

  /**
   * The unlocked read serves the common case, and the second check under this object's lock makes
   * sure only one StickerPackDao_Impl is created per database.
   */
  @Override
  public StickerPackDao stickerPackDao() {
    if (packDao != null) {
      return packDao;
    } else {
      synchronized(this) {
        if(packDao == null) {
          packDao = new StickerPackDao_Impl(this);
        }
        return packDao;
      }
    }
  }
}
