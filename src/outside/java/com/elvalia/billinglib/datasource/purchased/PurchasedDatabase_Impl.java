/*
 * Implements the purchase database on top of Room's open-helper machinery. createOpenHelper wraps
 * a version-2 SchemaDelegate and two identity hashes in a RoomOpenHelper, which then calls the
 * delegate to create, drop, validate and open the in_app_purchased and subscription_purchased
 * tables. The delegate shares two pieces of state with the outer database: mCallbacks, which it
 * notifies on each lifecycle event, and mDatabase, which onOpen sets. DAO objects are created
 * lazily on first request and cached in volatile fields, and clearAllTables empties both tables in
 * one transaction.
 */
package com.elvalia.billinglib.datasource.purchased;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchasedDao;
import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchasedDaoImpl;
import dbutil.DbHelpers;
import migration.SchemaMigration;
import schema.TableSchema;
import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;
import subscriptions.SubscriptionPurchasedDao;
import subscriptions.SubscriptionPurchasedDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasedDatabase_Impl extends PurchasedDatabase {

    /**
     * Cached DAO, null until inAppPurchasedDao first runs; volatile so the unlocked fast-path read
     * sees a fully published instance.
     */
    public volatile InAppPurchasedDaoImpl inAppDao;

    /**
     * Same lazy cache, filled by subscriptionPurchasedDao.
     */
    public volatile SubscriptionPurchasedDaoImpl subscriptionDao;

    /**
     * Carries the schema version passed to super and the per-table SQL that RoomOpenHelper runs
     * when the file is created, dropped, migrated or opened.
     */
    public class SchemaDelegate extends RoomOpenHelper.Delegate {
        public SchemaDelegate(int version) {
            super(version);
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void createAllTables(SqlDatabase db) {
            // Both tables key on orderId, so a second row with the same order id conflicts; the
            // subscription table differs only by the extra autoRenewing column. IF NOT EXISTS lets
            // this run again harmlessly on tables that already exist.
            db.execute("CREATE TABLE IF NOT EXISTS `in_app_purchased` (`orderId` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchasedToken` TEXT NOT NULL, `isAcknowledged` INTEGER NOT NULL, `purchaseTime` INTEGER NOT NULL, `purchaseState` INTEGER NOT NULL, PRIMARY KEY(`orderId`))");
            db.execute("CREATE TABLE IF NOT EXISTS `subscription_purchased` (`orderId` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchasedToken` TEXT NOT NULL, `isAcknowledged` INTEGER NOT NULL, `purchaseTime` INTEGER NOT NULL, `purchaseState` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, PRIMARY KEY(`orderId`))");
            db.execute("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The hash written here is the same string passed first to RoomOpenHelper in
            // createOpenHelper; INSERT OR REPLACE keeps one row per id, so rerunning overwrites
            // the row instead of adding another.
            db.execute("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c22353a8a0a10ca25c26edf3acad077')");
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void dropAllTables(SqlDatabase db) {
            // Removes both tables, then tells each registered callback about the destructive
            // migration; mCallbacks can be null when no callbacks were registered, hence the
            // guard.
            db.execute("DROP TABLE IF EXISTS `in_app_purchased`");
            db.execute("DROP TABLE IF EXISTS `subscription_purchased`");
            PurchasedDatabase_Impl purchasedDatabase_Impl = PurchasedDatabase_Impl.this;
            List list = purchasedDatabase_Impl.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) list.get(i)).onDestructiveMigration(db);
                }
            }
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onCreate(SqlDatabase db) {
            // Only forwards to callbacks; the tables themselves are made in createAllTables.
            PurchasedDatabase_Impl purchasedDatabase_Impl = PurchasedDatabase_Impl.this;
            List list = purchasedDatabase_Impl.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) list.get(i)).onCreate(db);
                }
            }
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onOpen(SqlDatabase db) {
            PurchasedDatabase_Impl purchasedDatabase_Impl = PurchasedDatabase_Impl.this;
            // The open database is stored and invalidation tracking set up before callbacks run,
            // so callbacks see a database that is already wired.
            purchasedDatabase_Impl.mDatabase = db;
            purchasedDatabase_Impl.internalInitInvalidationTracker(db);
            List list = purchasedDatabase_Impl.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) list.get(i)).onOpen(db);
                }
            }
        }

        /**
         * Nothing is needed after migrations run.
         */
        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onPostMigrate(SqlDatabase db) {
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onPreMigrate(SqlDatabase db) {
            // Runs on the database being upgraded, before any migration step.
            DbHelpers.prepareForMigration(db);
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final RoomOpenHelper.ValidationResult onValidateSchema(SqlDatabase db) {
            // Expected columns mirror the in_app_purchased CREATE TABLE statement above, with
            // orderId's entry built with 1 as its third argument and every other column with 0.
            HashMap hashMap = new HashMap(6);
            hashMap.put("orderId", new TableSchema.ColumnSchema("orderId", true, 1, "TEXT", 1, null));
            hashMap.put("productId", new TableSchema.ColumnSchema("productId", true, 0, "TEXT", 1, null));
            hashMap.put("purchasedToken", new TableSchema.ColumnSchema("purchasedToken", true, 0, "TEXT", 1, null));
            hashMap.put("isAcknowledged", new TableSchema.ColumnSchema("isAcknowledged", true, 0, "INTEGER", 1, null));
            hashMap.put("purchaseTime", new TableSchema.ColumnSchema("purchaseTime", true, 0, "INTEGER", 1, null));
            hashMap.put("purchaseState", new TableSchema.ColumnSchema("purchaseState", true, 0, "INTEGER", 1, null));
            HashSet hashSet = new HashSet(0);
            HashSet hashSet2 = new HashSet(0);
            TableSchema expectedInApp = new TableSchema("in_app_purchased", hashMap, hashSet, hashSet2);
            // The table read from the file must equal the expected one exactly; the first mismatch
            // returns a failed result naming the table and entity class and printing both schemas,
            // so the subscription table is not checked in that case.
            TableSchema existingInApp = TableSchema.read(db, "in_app_purchased");
            if (!expectedInApp.equals(existingInApp)) {
                return new RoomOpenHelper.ValidationResult(false, "in_app_purchased(com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchasedItem).\n Expected:\n" + expectedInApp + "\n Found:\n" + existingInApp);
            }
            HashMap hashMap2 = new HashMap(7);
            hashMap2.put("orderId", new TableSchema.ColumnSchema("orderId", true, 1, "TEXT", 1, null));
            hashMap2.put("productId", new TableSchema.ColumnSchema("productId", true, 0, "TEXT", 1, null));
            hashMap2.put("purchasedToken", new TableSchema.ColumnSchema("purchasedToken", true, 0, "TEXT", 1, null));
            hashMap2.put("isAcknowledged", new TableSchema.ColumnSchema("isAcknowledged", true, 0, "INTEGER", 1, null));
            hashMap2.put("purchaseTime", new TableSchema.ColumnSchema("purchaseTime", true, 0, "INTEGER", 1, null));
            hashMap2.put("purchaseState", new TableSchema.ColumnSchema("purchaseState", true, 0, "INTEGER", 1, null));
            hashMap2.put("autoRenewing", new TableSchema.ColumnSchema("autoRenewing", true, 0, "INTEGER", 1, null));
            HashSet hashSet3 = new HashSet(0);
            HashSet hashSet4 = new HashSet(0);
            TableSchema expectedSubscriptions = new TableSchema("subscription_purchased", hashMap2, hashSet3, hashSet4);
            TableSchema existingSubscriptions = TableSchema.read(db, "subscription_purchased");
            if (!expectedSubscriptions.equals(existingSubscriptions)) {
                return new RoomOpenHelper.ValidationResult(false, "subscription_purchased(com.elvalia.billinglib.datasource.purchased.subscriptions.local.SubscriptionPurchasedItem).\n Expected:\n" + expectedSubscriptions + "\n Found:\n" + existingSubscriptions);
            }
            // Reached only when both tables matched.
            return new RoomOpenHelper.ValidationResult(true, null);
        }
    }

    @Override
    public final InAppPurchasedDao inAppPurchasedDao() {
        InAppPurchasedDaoImpl inAppPurchasedDaoImpl;
        // Double-checked locking: the unlocked read returns a cached DAO without blocking, and the
        // repeated check under the lock ensures concurrent first calls build just one instance.
        if (this.inAppDao != null) {
            return this.inAppDao;
        }
        synchronized (this) {
            if (this.inAppDao == null) {
                this.inAppDao = new InAppPurchasedDaoImpl(this);
            }
            inAppPurchasedDaoImpl = this.inAppDao;
        }
        return inAppPurchasedDaoImpl;
    }

    @Override
    public final SubscriptionPurchasedDao subscriptionPurchasedDao() {
        SubscriptionPurchasedDaoImpl subscriptionPurchasedDaoImpl;
        // Same pattern as inAppPurchasedDao, locking on the same monitor, this.
        if (this.subscriptionDao != null) {
            return this.subscriptionDao;
        }
        synchronized (this) {
            if (this.subscriptionDao == null) {
                this.subscriptionDao = new SubscriptionPurchasedDaoImpl(this);
            }
            subscriptionPurchasedDaoImpl = this.subscriptionDao;
        }
        return subscriptionPurchasedDaoImpl;
    }

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Rejects calls from the main thread before any work is done.
        super.assertNotMainThread();
        SqlDatabase db = super.getOpenHelper().getDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or, if a
            // delete throws, neither is.
            super.beginTransaction();
            db.execute("DELETE FROM `in_app_purchased`");
            db.execute("DELETE FROM `subscription_purchased`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even on failure. A full WAL checkpoint is then forced and its
            // cursor closed at once, and VACUUM runs only outside any enclosing transaction
            // because SQLite refuses VACUUM inside one.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execute("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // Watches the two purchase tables for changes; the two empty maps add no further entries.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "in_app_purchased", "subscription_purchased");
    }

    @Override // androidx.room.RoomDatabase
    public final SqlOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version is 2, and the first hash string equals the value createAllTables
        // stores in room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new SchemaDelegate(2), "8c22353a8a0a10ca25c26edf3acad077", "d9108194a2c0acae0913f43804d743a6");
        // The helper is built with the configured file name and the RoomOpenHelper as its
        // callback, then created by the factory the configuration provides.
        SqlOpenHelper.Configuration.Builder builder = SqlOpenHelper.Configuration.builder(configuration.context);
        builder.name = configuration.name;
        builder.callback = openHelper;
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // androidx.room.RoomDatabase
    public final List<SchemaMigration> getAutoMigrations(Map<Class<Object>, Object> map) {
        // No auto-migrations are declared, so the list is empty.
        return Arrays.asList(new SchemaMigration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list because neither needs a type converter.
        HashMap hashMap = new HashMap();
        hashMap.put(InAppPurchasedDao.class, Collections.emptyList());
        hashMap.put(SubscriptionPurchasedDao.class, Collections.emptyList());
        return hashMap;
    }
}
