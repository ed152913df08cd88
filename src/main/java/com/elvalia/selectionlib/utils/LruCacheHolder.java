/*
 * Provides a single static LRU cache that all callers share.
 */
package com.elvalia.selectionlib.utils;

import android.util.LruCache;

public final class LruCacheHolder {
    public LruCacheHolder() {
    }

    public static final LruCacheHolder.SizeLimitedCache cache = new SizeLimitedCache();

    public static final class SizeLimitedCache extends LruCache {
        public SizeLimitedCache() {
            // sizeOf returns 1, so this caps the cache at 50 entries and evicts the least recently
            // used entry beyond that.
            super(50);
        }

        @Override
        public final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        }

        @Override
        public final int sizeOf(Object key, Object value) {
            return 1;
        }

        @Override
        public final Object create(Object key) {
            // A miss on get returns null and creates nothing.
            return null;
        }
    }
}
