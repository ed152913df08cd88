/*
 * Implements the sticker_market DAO on a RoomDatabase. An insertion adapter maps each
 * StickerMarketEntity to one 15-column INSERT OR REPLACE row, a shared statement empties the
 * table, and a query reads every row back into entities. The collectionMetadataList, abGroup and
 * availableAppTypes columns pass through one MarketTypeConverter as JSON in both directions. Both
 * inserts and the clear run on the calling thread inside their own transaction after
 * assertNotSuspendingTransaction. The read passes its Callable and the sticker_market table name
 * to k0_2.a, and keeps its query until the Callable is finalized.
 */
package com.elvalia.stickerlibdata.data.db.market;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.d0_2;
import androidx.room.i_2;
import androidx.room.k0_2;

import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata;

import fd.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import w1.a_2;
import w1.b_2;

import y1.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerMarketDao_Impl extends StickerMarketDao {
  private final RoomDatabase __db;

  // Shared by insertMarketEntity and insertMarketEntities; its SQL and bind method define the row
  // layout for both.
  private final i_2<StickerMarketEntity> __insertionAdapterOfStickerMarketEntity;

  // One instance serves writing and reading; abGroup and availableAppTypes both use its
  // string-list pair of methods.
  private final MarketTypeConverter __marketTypeConverter = new MarketTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfClearStickerMarketEntities;

  public StickerMarketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerMarketEntity = new i_2<StickerMarketEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a unique or primary-key clash removes the old row and writes the
        // new one, so re-inserting an entity overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `sticker_market` (`marketGroupId`,`marketGroupPreviewImage`,`marketDetailCoverImage`,`availableType`,`categoryId`,`collectionMetadataList`,`categoryName`,`iconUrl`,`categoryIndex`,`displayType`,`spanCount`,`abGroup`,`availableAppTypes`,`collectionId`,`isDownloaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, StickerMarketEntity value) {
        // Placeholders 1 to 15 follow the column list in order; each nullable text field goes to
        // p0 when null and to V otherwise.
        if (value.getMarketGroupId() == null) {
          stmt.p0(1);
        } else {
          stmt.V(1, value.getMarketGroupId());
        }
        if (value.getMarketGroupPreviewImage() == null) {
          stmt.p0(2);
        } else {
          stmt.V(2, value.getMarketGroupPreviewImage());
        }
        if (value.getMarketDetailCoverImage() == null) {
          stmt.p0(3);
        } else {
          stmt.V(3, value.getMarketDetailCoverImage());
        }
        // The availableType column is filled from getAvailableMarketType, and the read path passes
        // it back as the fourth constructor argument.
        if (value.getAvailableMarketType() == null) {
          stmt.p0(4);
        } else {
          stmt.V(4, value.getAvailableMarketType());
        }
        if (value.getCategoryId() == null) {
          stmt.p0(5);
        } else {
          stmt.V(5, value.getCategoryId());
        }
        // The metadata list is stored as JSON text; a null from the converter sends column 6 down
        // the null branch.
        final String _tmp = __marketTypeConverter.collectionMetadataListToJson(value.getCollectionMetadataList());
        if (_tmp == null) {
          stmt.p0(6);
        } else {
          stmt.V(6, _tmp);
        }
        if (value.getCategoryName() == null) {
          stmt.p0(7);
        } else {
          stmt.V(7, value.getCategoryName());
        }
        if (value.getIconUrl() == null) {
          stmt.p0(8);
        } else {
          stmt.V(8, value.getIconUrl());
        }
        // categoryIndex, spanCount and collectionId are primitive ints and are bound without a
        // null check.
        stmt.e0(9, value.getCategoryIndex());
        if (value.getDisplayType() == null) {
          stmt.p0(10);
        } else {
          stmt.V(10, value.getDisplayType());
        }
        stmt.e0(11, value.getSpanCount());
        final String _tmp_1 = __marketTypeConverter.stringListToJson(value.getABGroup());
        if (_tmp_1 == null) {
          stmt.p0(12);
        } else {
          stmt.V(12, _tmp_1);
        }
        final String _tmp_2 = __marketTypeConverter.stringListToJson(value.getAvailableAppTypes());
        if (_tmp_2 == null) {
          stmt.p0(13);
        } else {
          stmt.V(13, _tmp_2);
        }
        stmt.e0(14, value.getCollectionId());
        final int _tmp_3;
        // isDownloaded is stored as 1 or 0, and the read side turns any nonzero value back into
        // true.
        _tmp_3 = value.isDownloaded() ? 1 : 0;
        stmt.e0(15, _tmp_3);
      }
    };
    this.__preparedStmtOfClearStickerMarketEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so the statement empties the whole table.
        final String _query = "DELETE FROM sticker_market ";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertMarketEntity(final StickerMarketEntity marketEntity) {
    // Inserts one entity in its own transaction; a later call with the same key replaces the row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerMarketEntity.insert(marketEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMarketEntities(final List<StickerMarketEntity> marketEntities) {
    __db.assertNotSuspendingTransaction();
    // The whole list shares one transaction: either every entity is written or, if any insert
    // throws, none are; an empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerMarketEntity.insert(marketEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearStickerMarketEntities() {
    __db.assertNotSuspendingTransaction();
    // The order is acquire, transaction, release, and release sits in the outer finally so the
    // shared statement is returned even when the delete throws.
    final f_2 _stmt = __preparedStmtOfClearStickerMarketEntities.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.v();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearStickerMarketEntities.release(_stmt);
    }
  }

  @Override
  public g_2<List<StickerMarketEntity>> getStickerMarketEntities() {
    final String _sql = "SELECT * FROM sticker_market";
    // There are no placeholders, so zero argument slots; every run of call reuses this statement.
    final d0_2 _statement = d0_2.e(0, _sql);
    return k0_2.a(__db, new String[]{"sticker_market"}, new Callable<List<StickerMarketEntity>>() {
      @Override
      public List<StickerMarketEntity> call() throws Exception {
        // Each call opens its own cursor and closes it in the finally.
        final Cursor _cursor = b_2.b(__db, _statement, false);
        try {
          // Column indices are resolved by name once per call, before the row loop starts.
          final int _cursorIndexOfMarketGroupId = a_2.b(_cursor, "marketGroupId");
          final int _cursorIndexOfMarketGroupPreviewImage = a_2.b(_cursor, "marketGroupPreviewImage");
          final int _cursorIndexOfMarketDetailCoverImage = a_2.b(_cursor, "marketDetailCoverImage");
          final int _cursorIndexOfAvailableType = a_2.b(_cursor, "availableType");
          final int _cursorIndexOfCategoryId = a_2.b(_cursor, "categoryId");
          final int _cursorIndexOfCollectionMetadataList = a_2.b(_cursor, "collectionMetadataList");
          final int _cursorIndexOfCategoryName = a_2.b(_cursor, "categoryName");
          final int _cursorIndexOfIconUrl = a_2.b(_cursor, "iconUrl");
          final int _cursorIndexOfCategoryIndex = a_2.b(_cursor, "categoryIndex");
          final int _cursorIndexOfDisplayType = a_2.b(_cursor, "displayType");
          final int _cursorIndexOfSpanCount = a_2.b(_cursor, "spanCount");
          final int _cursorIndexOfABGroup = a_2.b(_cursor, "abGroup");
          final int _cursorIndexOfAvailableAppTypes = a_2.b(_cursor, "availableAppTypes");
          final int _cursorIndexOfCollectionId = a_2.b(_cursor, "collectionId");
          final int _cursorIndexOfIsDownloaded = a_2.b(_cursor, "isDownloaded");
          // Presized to the row count; an empty table gives an empty list, not null.
          final List<StickerMarketEntity> _result = new ArrayList<StickerMarketEntity>(_cursor.getCount());
          // Rows come in the order SQLite returns them, since the query has no ORDER BY.
          while(_cursor.moveToNext()) {
            final StickerMarketEntity _item;
            final String _tmpMarketGroupId;
            if (_cursor.isNull(_cursorIndexOfMarketGroupId)) {
              _tmpMarketGroupId = null;
            } else {
              _tmpMarketGroupId = _cursor.getString(_cursorIndexOfMarketGroupId);
            }
            final String _tmpMarketGroupPreviewImage;
            if (_cursor.isNull(_cursorIndexOfMarketGroupPreviewImage)) {
              _tmpMarketGroupPreviewImage = null;
            } else {
              _tmpMarketGroupPreviewImage = _cursor.getString(_cursorIndexOfMarketGroupPreviewImage);
            }
            final String _tmpMarketDetailCoverImage;
            if (_cursor.isNull(_cursorIndexOfMarketDetailCoverImage)) {
              _tmpMarketDetailCoverImage = null;
            } else {
              _tmpMarketDetailCoverImage = _cursor.getString(_cursorIndexOfMarketDetailCoverImage);
            }
            final String _tmpAvailableType;
            if (_cursor.isNull(_cursorIndexOfAvailableType)) {
              _tmpAvailableType = null;
            } else {
              _tmpAvailableType = _cursor.getString(_cursorIndexOfAvailableType);
            }
            final String _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            // The JSON column is read as text or null and passed to jsonToCollectionMetadataList,
            // which decides the list value for a NULL column.
            final List<CollectionMetadata> _tmpCollectionMetadataList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCollectionMetadataList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCollectionMetadataList);
            }
            _tmpCollectionMetadataList = __marketTypeConverter.jsonToCollectionMetadataList(_tmp);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            final int _tmpCategoryIndex;
            // Integer columns are read directly, with no null check.
            _tmpCategoryIndex = _cursor.getInt(_cursorIndexOfCategoryIndex);
            final String _tmpDisplayType;
            if (_cursor.isNull(_cursorIndexOfDisplayType)) {
              _tmpDisplayType = null;
            } else {
              _tmpDisplayType = _cursor.getString(_cursorIndexOfDisplayType);
            }
            final int _tmpSpanCount;
            _tmpSpanCount = _cursor.getInt(_cursorIndexOfSpanCount);
            final List<String> _tmpABGroup;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfABGroup)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfABGroup);
            }
            _tmpABGroup = __marketTypeConverter.jsonToStringList(_tmp_1);
            final List<String> _tmpAvailableAppTypes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAvailableAppTypes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAvailableAppTypes);
            }
            _tmpAvailableAppTypes = __marketTypeConverter.jsonToStringList(_tmp_2);
            final int _tmpCollectionId;
            _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
            // The constructor takes 14 values without isDownloaded, which is applied just after
            // through setDownloaded, so that setter is part of the read path.
            _item = new StickerMarketEntity(_tmpMarketGroupId,_tmpMarketGroupPreviewImage,_tmpMarketDetailCoverImage,_tmpAvailableType,_tmpCategoryId,_tmpCollectionMetadataList,_tmpCategoryName,_tmpIconUrl,_tmpCategoryIndex,_tmpDisplayType,_tmpSpanCount,_tmpABGroup,_tmpAvailableAppTypes,_tmpCollectionId);
            final boolean _tmpIsDownloaded;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            // Any nonzero stored value means downloaded: 1 gives true and 0 gives false.
            _tmpIsDownloaded = _tmp_3 != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // call may run many times with the same statement, so the statement is released only at
      // finalization.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
