/*
 * Room entity for one sticker whose image file lives in a folder named by its pack id under the
 * app's files directory.
 */
package com.elvalia.sticker_maker.data.sticker

import android.content.Context
import android.net.Uri

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.File

@Entity
data class Sticker(

    @ColumnInfo(name = "image_file_name")
    var imageFileName: String = "",

    @ColumnInfo(name = "position")
    var position: Int = -1
) {
    /**
     * Null until Room assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long? = null

    @ColumnInfo(name = "pack_id")
    var packId: String = ""

    /**
     * Returns a file URI string for filesDir/packId/imageFileName, so packId must be set before
     * calling.
     */
    fun iconPath(context: Context): String {

        return Uri.fromFile(
            File(
                context.filesDir
                    .toString() + File.separator + packId + File.separator + imageFileName
            )
        ).toString()

    }
}
