/*
 * Room entity for a sticker pack, keyed by a string identifier that also names the folder under
 * the app's files directory holding the pack's tray image and sticker files. The stickers list is
 * filled separately, and the tray path method resolves the tray file inside that folder.
 */
package com.elvalia.sticker_maker.data.sticker

import android.content.Context
import android.net.Uri

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.File

@Entity
data class StickerPack(

    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "identifier")
    var identifier: String = "1",

    @ColumnInfo(name = "name")
    var name: String? = null,

    @ColumnInfo(name = "publisher")
    var publisher: String? = null,

    @ColumnInfo(name = "tray_image_file")
    var trayImageFile: String? = null,

    @ColumnInfo(name = "image_data_version")
    var image_data_version: Int = 1
) {

    @ColumnInfo(name = "is_whitelisted")
    var isWhitelisted: Boolean = false

    @ColumnInfo(name = "publisher_email")
    var publisherEmail: String? = null

    @ColumnInfo(name = "publisher_website")
    var publisherWebsite: String? = null

    @ColumnInfo(name = "privacy_policy_website")
    var privacyPolicyWebsite: String? = null

    @ColumnInfo(name = "license_agreement_website")
    var licenseAgreementWebsite: String? = null

    /**
     * Defaults to the moment the object is built; when Room reads a row it overwrites this with
     * the stored value.
     */
    @ColumnInfo(name = "created_date")
    var createdDate: Long = System.currentTimeMillis()

    // Not stored: the rows of the Sticker table are the pack's stickers.
    @Ignore
    var stickers: List<Sticker> = ArrayList()

    /**
     * Returns a file URI string for filesDir/identifier/trayImageFile; a null trayImageFile is
     * concatenated as the text null.
     */
    fun trayImageFilePath(context: Context): String {
        return Uri.fromFile(
            File(
                context.filesDir
                    .toString() + File.separator + identifier + File.separator + trayImageFile
            )
        ).toString()
    }
}
