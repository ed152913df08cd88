/*
 * Declares the sticker_collection data operations as abstract methods: two reads return g_2
 * values, two return int counts, and three delete or insert rows.
 */
package com.elvalia.stickerlibdata.data.db.collection;

import fd.g_2;

import java.util.List;

public abstract class StickerCollectionDao {

    public abstract g_2<StickerCollectionEntity> getStickerCollection(int collectionId);

    public abstract g_2<List<Integer>> getDownloadedStickerCollectionIds();

    public abstract int isCollectionExist(int collectionId);

    public abstract int getCollectionCount();

    public abstract void clearStickerCollection(int collectionId);

    public abstract void clearStickerCollections();

    public abstract void insertCollection(StickerCollectionEntity collectionEntity);
}
