/*
 * Declares the sticker_market operations: a g_2 read of all entities, a full clear, and single and
 * list inserts.
 */
package com.elvalia.stickerlibdata.data.db.market;

import fd.g_2;

import java.util.List;

public abstract class StickerMarketDao {

    public abstract g_2<List<StickerMarketEntity>> getStickerMarketEntities();

    public abstract void clearStickerMarketEntities();

    public abstract void insertMarketEntity(StickerMarketEntity marketEntity);

    public abstract void insertMarketEntities(List<StickerMarketEntity> marketEntities);
}
