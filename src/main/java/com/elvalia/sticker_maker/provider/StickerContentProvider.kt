/*
 * Serves stored sticker packs to other apps through a read-only content provider. query returns
 * pack metadata or a pack's sticker file names as in-memory cursors, getType maps matched URIs to
 * MIME types, and openAssetFile opens the tray or sticker image files from the app's files
 * directory. onCreate must run first, since it fills the shared URI matcher, including one asset
 * path per tray image and sticker file stored at that moment. Each read builds a repository over
 * the Room database on demand, and insert, update and delete throw.
 */
package com.elvalia.sticker_maker.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils

import androidx.core.net.toUri

import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.repository.StickerRepository

import java.io.FileNotFoundException

class StickerContentProvider : ContentProvider() {

    companion object {
        /**
         * Static, so the patterns added in onCreate are shared by every instance of the provider.
         */
        @JvmField
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    }

    /**
     * Returns null when the provider has no context; a null identifier throws from the non-null
     * assertion.
     */
    @Synchronized
    fun loadStickerPack(identifier: String?): StickerPack? {
        context?.let { context ->
            return StickerRepository(StickerDatabase.invoke(context)).getStickerPack(identifier!!)
        } ?: return null
    }

    override fun onCreate(): Boolean {
        if (context != null) {
            // The hard-coded authority must begin with the app's package name, otherwise startup
            // fails with an exception.
            if (!"com.elvalia.sticker_maker.stickercontentprovider".startsWith(context!!.packageName)) {
                throw IllegalStateException(
                    "your authority (com.elvalia.sticker_maker.stickercontentprovider) for the content provider should start with your package name: " + context!!.packageName
                )
            }
        }

        // the call to get the metadata for the sticker packs.
        uriMatcher.addURI(
            "com.elvalia.sticker_maker.stickercontentprovider",
            "metadata", 1
        )

        // the call to get the metadata for single sticker pack. * represent the identifier
        uriMatcher.addURI(
            "com.elvalia.sticker_maker.stickercontentprovider",
            "metadata/*",
            2
        )

        // gets the list of stickers for a sticker pack, * respresent the identifier.
        uriMatcher.addURI(
            "com.elvalia.sticker_maker.stickercontentprovider",
            "stickers/*",
            3
        )

        // Reads all packs while holding the instance lock, the same monitor the synchronized
        // methods use.
        val stickerPacks = synchronized(this) {
            val db = StickerDatabase.invoke(context!!)
            val repository = StickerRepository(db)
            repository.getStickerPacks()
        }

        // registers the tray image (code 5) and every sticker file (code 4) of each pack
        for (stickerPack in stickerPacks) {

            // Tray paths take the form stickers_asset/identifier/trayImageFile and match with code
            // 5, which getType reports as PNG.
            uriMatcher.addURI(
                "com.elvalia.sticker_maker.stickercontentprovider",
                "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImageFile,
                5
            )

            // Goes through the padding helper, so a pack with fewer than three stickers registers
            // the same file name more than once.
            val stickers = getStickersForPack(stickerPack.identifier)
            for (sticker in stickers) {
                uriMatcher.addURI(
                    "com.elvalia.sticker_maker.stickercontentprovider",
                    "stickers_asset/" + stickerPack.identifier + "/" + sticker.imageFileName,
                    4
                )
            }
        }
        return true
    }

    /**
     * Returns the pack's stickers padded to at least three by repeating the first one: [a] becomes
     * [a, a, a], [a, b] becomes [a, b, a], and an empty pack stays empty because the loop adds
     * nothing.
     */
    @Synchronized
    fun getStickersForPack(stickerPackIdentifier: String?): ArrayList<Sticker> {

        val db = StickerDatabase.invoke(context!!)
        val repository = StickerRepository(db)
        val stickers = repository.getStickers(stickerPackIdentifier!!)
        val mainList = java.util.ArrayList<Sticker>()
        mainList.addAll(stickers)

        if (stickers.size < 3) {
            for (i in stickers.size until 3) {
                if (!stickers.isEmpty())
                    mainList.add(stickers.first())
            }
        }
        return mainList
    }

    /**
     * The provider is read-only: delete, insert and update all throw.
     */
    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException("Not supported")
    }

    /**
     * Codes 1 and 3 describe lists, code 2 a single pack, and codes 4 and 5 the image files; any
     * URI not registered in onCreate throws.
     */
    override fun getType(uri: Uri): String {
        when (uriMatcher.match(uri)) {
            1 -> return "vnd.android.cursor.dir/vnd.com.elvalia.sticker_maker.stickercontentprovider.metadata"

            2 -> return "vnd.android.cursor.item/vnd.com.elvalia.sticker_maker.stickercontentprovider.metadata"

            3 -> return "vnd.android.cursor.dir/vnd.com.elvalia.sticker_maker.stickercontentprovider.stickers"

            4 -> return "image/webp"

            5 -> return "image/png"

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not supported")
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        // Expects exactly three segments, such as stickers_asset, the pack identifier and the file
        // name; the first segment itself is not checked.
        val pathSegments = uri.pathSegments
        if (pathSegments.size != 3) {
            throw IllegalArgumentException("path segments should be 3, uri is: $uri")
        }

        val fileName = pathSegments[pathSegments.size - 1]
        val identifier = pathSegments[pathSegments.size - 2]

        if (TextUtils.isEmpty(identifier)) {
            throw IllegalArgumentException("identifier is empty, uri: $uri")
        }
        if (TextUtils.isEmpty(fileName)) {
            throw IllegalArgumentException("file name is empty, uri: $uri")
        }

        //making sure the file that is trying to be fetched is in the list of stickers.
        loadStickerPack(identifier)?.let { stickerPack ->
            if (identifier == stickerPack.identifier) {
                // A requested name is served only if it is the pack's tray file or the file name
                // of one of its sticker rows.
                if (fileName == stickerPack.trayImageFile) {
                    // Opens the file read-only through the content resolver, covering the whole
                    // file from offset 0 with unknown length.
                    return AssetFileDescriptor(
                        context!!.contentResolver.openFileDescriptor(
                            stickerPack.trayImageFilePath(context!!).toUri(),
                            "r"
                        ), 0, AssetFileDescriptor.UNKNOWN_LENGTH
                    )
                } else {

                    // Reads the pack's sticker rows straight from the DAO, without the padding
                    // used elsewhere, and takes the first with a matching file name.
                    val stickerEntity =
                        StickerDatabase.invoke(context!!)
                            .stickerDao().selectAllById(identifier)
                            .firstOrNull { sticker ->
                                fileName == sticker.imageFileName
                            }

                    if (stickerEntity != null) {

                        return AssetFileDescriptor(
                            context!!.contentResolver.openFileDescriptor(
                                stickerEntity.iconPath(context!!).toUri(),
                                "r"
                            ), 0, AssetFileDescriptor.UNKNOWN_LENGTH
                        )
                    } else {
                        // A file name not among the pack's stickers yields null rather than an
                        // exception.
                        return null
                    }

                }
            }
        }
        // Reached when no pack has this identifier or the provider has no context.
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val code = uriMatcher.match(uri)
        return when (code) {
            // Code 1 lists every stored pack, read under the instance lock.
            1 -> {
                val stickerPacks = synchronized(this) {
                    val db =
                        StickerDatabase.invoke(context!!)

                    val repository = StickerRepository(db)

                    repository.getStickerPacks()
                }
                buildCursor(uri, stickerPacks)
            }
            2 -> {
                // The last segment is taken as the pack identifier; an unknown one gives an empty
                // cursor, not null.
                val identifier = uri.lastPathSegment
                val stickerPack = loadStickerPack(identifier)
                stickerPack?.let { listOf(it) }?.let { buildCursor(uri, it) } ?: buildCursor(
                    uri,
                    ArrayList()
                )
            }
            3 -> {
                val identifier = uri.lastPathSegment
                // Each sticker row carries its file name and an empty emoji string; a pack with
                // one or two stickers reports three rows because of the padding in
                // getStickersForPack.
                val cursor =
                    MatrixCursor(
                        arrayOf(
                            "sticker_file_name",
                            "sticker_emoji"
                        )
                    )

                val stickerList = getStickersForPack(identifier)

                stickerList.forEach {
                    cursor.addRow(arrayOf(it.imageFileName, ""))
                }
                // Ties the cursor to the request URI so observers notified on that URI can reload.
                cursor.setNotificationUri(context!!.contentResolver, uri)
                cursor
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException("Not supported")
    }

    /**
     * Builds one row per pack in the fixed column order below; the values added per row must
     * follow that same order, so adding or moving a column means changing both lists.
     */
    fun buildCursor(uri: Uri, stickerPackList: List<StickerPack>): MatrixCursor {
        val cursor = MatrixCursor(
            arrayOf(
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website",
                "image_data_version"
            )
        )
        for (pack in stickerPackList) {
            val builder = cursor.newRow()
            builder.add(pack.identifier)
            builder.add(pack.name)
            builder.add(pack.publisher)
            // The icon column carries the tray file name, which a caller then fetches through
            // openAssetFile.
            builder.add(pack.trayImageFile)
            // The Android store link is a fixed value shared by every pack, and the iOS link
            // column that follows always gets an empty string.
            builder.add("https://play.google.com/store/apps/details?id=com.elvalia.sticker_maker")
            builder.add("")
            builder.add(pack.publisherEmail)
            builder.add(pack.publisherWebsite)
            builder.add(pack.privacyPolicyWebsite)
            builder.add(pack.licenseAgreementWebsite)
            // The version goes out as an Int, the only non-string value in the row.
            builder.add(pack.image_data_version)
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }
}
