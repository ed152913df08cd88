/*
 * Implements the sticker_collection DAO on a RoomDatabase by writing out the SQL, placeholder
 * binding and cursor reading for each abstract method. The constructor builds one insertion
 * adapter and two shared delete statements, and every later write reuses them. List-valued columns
 * go through a single StickerCollectionTypeConverter as JSON in both directions, so each to-JSON
 * method and its from-JSON partner must stay symmetric. Writes and the two int counts run on the
 * calling thread after assertNotSuspendingTransaction, and writes run inside a transaction. The
 * two g_2 reads pass a Callable and the sticker_collection table name to k0_2.a, and release their
 * query only in finalize.
 */
package com.elvalia.stickerlibdata.data.db.collection;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.d0_2;
import androidx.room.i_2;
import androidx.room.k0_2;

import com.elvalia.stickerlibdata.data.remote.model.LocaleName;

import fd.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import w1.a_2;
import w1.b_2;

import y1.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerCollectionDao_Impl extends StickerCollectionDao {
  private final RoomDatabase __db;

  // Built once in the constructor; its query text and bind method together turn one
  // StickerCollectionEntity into one row.
  private final i_2<StickerCollectionEntity> __insertionAdapterOfStickerCollectionEntity;

  // The insertion binder and getStickerCollection both use this one converter instance.
  private final StickerCollectionTypeConverter __stickerCollectionTypeConverter = new StickerCollectionTypeConverter();

  // Each shared statement is handed out by acquire and must be given back by release in a finally,
  // so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearStickerCollection;

  private final SharedSQLiteStatement __preparedStmtOfClearStickerCollections;

  public StickerCollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerCollectionEntity = new i_2<StickerCollectionEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes on a unique or primary key removes the old
        // row first, so inserting the same collection twice leaves one row holding the second set
        // of values.
        return "INSERT OR REPLACE INTO `sticker_collection` (`collectionId`,`isPremium`,`collectionName`,`collectionStickers`,`availableAppTypes`,`localeNames`,`isDownloaded`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, StickerCollectionEntity value) {
        // Placeholders are filled 1 to 7 in the same order as the column list above; reordering
        // either side shifts values into the wrong columns.
        stmt.e0(1, value.getCollectionId());
        final int _tmp;
        // isPremium is stored as an integer, 1 for true and 0 for false; getStickerCollection
        // reads any nonzero value back as true.
        _tmp = value.isPremium() ? 1 : 0;
        stmt.e0(2, _tmp);
        // A null name goes to p0 rather than V; on read, a NULL column comes back as a null name.
        if (value.getCollectionName() == null) {
          stmt.p0(3);
        } else {
          stmt.V(3, value.getCollectionName());
        }
        // The sticker list is stored as JSON text; if the converter returns null, column 4 takes
        // the same null branch as the name.
        final String _tmp_1 = __stickerCollectionTypeConverter.stickerListToJson(value.getCollectionStickers());
        if (_tmp_1 == null) {
          stmt.p0(4);
        } else {
          stmt.V(4, _tmp_1);
        }
        final String _tmp_2 = __stickerCollectionTypeConverter.stringListToJson(value.getAvailableAppTypes());
        if (_tmp_2 == null) {
          stmt.p0(5);
        } else {
          stmt.V(5, _tmp_2);
        }
        final String _tmp_3 = __stickerCollectionTypeConverter.localNameListToJson(value.getLocaleNames());
        if (_tmp_3 == null) {
          stmt.p0(6);
        } else {
          stmt.V(6, _tmp_3);
        }
        // isDownloaded is already an int on the entity and is stored unchanged, unlike isPremium;
        // getDownloadedStickerCollectionIds matches only the value 1, so a stored 2 would not be
        // listed.
        stmt.e0(7, value.isDownloaded());
      }
    };
    this.__preparedStmtOfClearStickerCollection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the id bound in clearStickerCollection; an id that matches
        // no row deletes nothing.
        final String _query = "DELETE FROM sticker_collection WHERE collectionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearStickerCollections = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sticker_collection";
        return _query;
      }
    };
  }

  // Returns an empty list, because the only converter is created as a field of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertCollection(final StickerCollectionEntity collectionEntity) {
    // Rejects a call made inside a suspending transaction before this method opens its own
    // blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerCollectionEntity.insert(collectionEntity);
      // Reached only when insert does not throw; endTransaction then commits, and if insert
      // throws, this line is skipped and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearStickerCollection(final int collectionId) {
    __db.assertNotSuspendingTransaction();
    // Acquire and bind come first; the outer finally then returns the shared statement whatever
    // happens during the delete.
    final f_2 _stmt = __preparedStmtOfClearStickerCollection.acquire();
    int _argIndex = 1;
    _stmt.e0(_argIndex, collectionId);
    try {
      // The delete runs in its own transaction; if it throws, setTransactionSuccessful is skipped
      // and endTransaction rolls it back.
      __db.beginTransaction();
      try {
        _stmt.v();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearStickerCollection.release(_stmt);
    }
  }

  @Override
  public void clearStickerCollections() {
    // Follows the same acquire, transaction and release order as clearStickerCollection, with
    // nothing to bind, and clears every row.
    __db.assertNotSuspendingTransaction();
    final f_2 _stmt = __preparedStmtOfClearStickerCollections.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.v();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearStickerCollections.release(_stmt);
    }
  }

  @Override
  public g_2<StickerCollectionEntity> getStickerCollection(final int collectionId) {
    final String _sql = "SELECT * FROM sticker_collection WHERE collectionId = ?";
    // The query is created with one argument slot for its single placeholder; the id is bound
    // before the Callable exists, so every run queries the same collection.
    final d0_2 _statement = d0_2.e(1, _sql);
    int _argIndex = 1;
    _statement.e0(_argIndex, collectionId);
    // k0_2.a receives the database, the table the query reads and the Callable that does the
    // reading; no cursor exists until call runs.
    return k0_2.a(__db, new String[]{"sticker_collection"}, new Callable<StickerCollectionEntity>() {
      @Override
      public StickerCollectionEntity call() throws Exception {
        // Each call opens a fresh cursor and closes it in the finally, while _statement is shared
        // across calls.
        final Cursor _cursor = b_2.b(__db, _statement, false);
        try {
          // Column positions are looked up by name instead of being assumed from the SELECT *
          // order.
          final int _cursorIndexOfCollectionId = a_2.b(_cursor, "collectionId");
          final int _cursorIndexOfIsPremium = a_2.b(_cursor, "isPremium");
          final int _cursorIndexOfCollectionName = a_2.b(_cursor, "collectionName");
          final int _cursorIndexOfCollectionStickers = a_2.b(_cursor, "collectionStickers");
          final int _cursorIndexOfAvailableAppTypes = a_2.b(_cursor, "availableAppTypes");
          final int _cursorIndexOfLocaleNames = a_2.b(_cursor, "localeNames");
          final int _cursorIndexOfIsDownloaded = a_2.b(_cursor, "isDownloaded");
          final StickerCollectionEntity _result;
          // Only the first row is read; if no row has this collectionId, the result is null.
          if(_cursor.moveToFirst()) {
            final int _tmpCollectionId;
            _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
            final boolean _tmpIsPremium;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPremium);
            _tmpIsPremium = _tmp != 0;
            final String _tmpCollectionName;
            // Each text column is checked for NULL first, and the JSON columns then pass either
            // null or the string to the matching from-JSON converter, which decides what list
            // field a NULL column gives.
            if (_cursor.isNull(_cursorIndexOfCollectionName)) {
              _tmpCollectionName = null;
            } else {
              _tmpCollectionName = _cursor.getString(_cursorIndexOfCollectionName);
            }
            final List<LocalSticker> _tmpCollectionStickers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCollectionStickers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCollectionStickers);
            }
            _tmpCollectionStickers = __stickerCollectionTypeConverter.jsonToStickerList(_tmp_1);
            final List<String> _tmpAvailableAppTypes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAvailableAppTypes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAvailableAppTypes);
            }
            _tmpAvailableAppTypes = __stickerCollectionTypeConverter.jsonToStringList(_tmp_2);
            final List<LocaleName> _tmpLocaleNames;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLocaleNames)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfLocaleNames);
            }
            _tmpLocaleNames = __stickerCollectionTypeConverter.jsonToLocaleNameList(_tmp_3);
            final int _tmpIsDownloaded;
            _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded);
            // Arguments follow the entity constructor's order; isDownloaded is passed as the
            // stored int.
            _result = new StickerCollectionEntity(_tmpCollectionId,_tmpIsPremium,_tmpCollectionName,_tmpCollectionStickers,_tmpAvailableAppTypes,_tmpLocaleNames,_tmpIsDownloaded);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // call never releases _statement, so it can run repeatedly; the statement is released only
      // when the Callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public g_2<List<Integer>> getDownloadedStickerCollectionIds() {
    // Matches isDownloaded equal to exactly 1; with rows storing 1, 0 and 1, the result holds two
    // ids, in the order SQLite returns them, since there is no ORDER BY.
    final String _sql = "SELECT collectionId FROM sticker_collection where isDownloaded = 1";
    final d0_2 _statement = d0_2.e(0, _sql);
    return k0_2.a(__db, new String[]{"sticker_collection"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = b_2.b(__db, _statement, false);
        try {
          // The list is presized to the row count, and column 0 is the only selected column.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // A NULL collectionId is added as a null element rather than skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getCollectionCount() {
    final String _sql = "SELECT count(*) FROM sticker_collection";
    final d0_2 _statement = d0_2.e(0, _sql);
    // Runs synchronously on the calling thread; count(*) without GROUP BY always yields one row,
    // so the 0 branch is only a fallback.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = b_2.b(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // This method releases both the cursor and its per-call statement here, unlike the g_2
      // reads, which keep their statement for repeated runs.
      _statement.release();
    }
  }

  @Override
  public int isCollectionExist(final int collectionId) {
    final String _sql = "SELECT COUNT(*) FROM sticker_collection WHERE collectionId = ?";
    final d0_2 _statement = d0_2.e(1, _sql);
    int _argIndex = 1;
    _statement.e0(_argIndex, collectionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = b_2.b(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
