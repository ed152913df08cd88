/*
 * Room database for purchase records, with one abstract DAO accessor for one-time in-app purchases
 * and one for subscriptions. PurchasedDatabase_Impl implements both and creates the tables.
 */
package com.elvalia.billinglib.datasource.purchased;

import androidx.room.RoomDatabase;

import com.elvalia.billinglib.datasource.purchased.inapps.local.InAppPurchasedDao;
import subscriptions.SubscriptionPurchasedDao;

public abstract class PurchasedDatabase extends RoomDatabase {
    public static final Companion companion = new Companion();
    public static volatile PurchasedDatabase instance;

    public abstract InAppPurchasedDao inAppPurchasedDao();

    public abstract SubscriptionPurchasedDao subscriptionPurchasedDao();

    public static final class Companion {
    }
}
