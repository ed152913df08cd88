/*
 * Looks up another app by package name. isInstalled asks the package manager; isWhitelisted calls
 * it first, then queries that app's whitelist-check provider with this app's provider authority
 * and the pack identifier. Every miss along the way ends in false.
 */
package com.elvalia.sticker_maker.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Asks whether a messenger app is installed and whether it already holds one of this app's packs.
 */
object WhatsAppChecker {
    const val CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp"
    const val SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b"

    fun isInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // A disabled app gives false here too; an absent one throws NameNotFoundException,
            // which is caught below.
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The messenger answers through its whitelist-check provider: column "result" is 1 when it
     * holds the pack. No such provider (or no answer) counts as not added.
     */
    fun isWhitelisted(context: Context, identifier: String, packageName: String): Boolean {
        if (!isInstalled(packageName, context.packageManager)) return false
        val uri = Uri.Builder().scheme("content").authority("$packageName.provider.sticker_whitelist_check")
            .appendPath("is_whitelisted")
            .appendQueryParameter("authority", "com.elvalia.sticker_maker.stickercontentprovider")
            .appendQueryParameter("identifier", identifier)
            .build()
        // query gives null when no provider answers, and use closes the cursor; only the first row
        // is read.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1
        }
        return false
    }
}
