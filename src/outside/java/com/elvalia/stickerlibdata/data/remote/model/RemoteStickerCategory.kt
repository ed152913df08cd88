/*
 * Describes a remote sticker category as a StickerCategory that can travel through a Parcel. The
 * Parcel constructor reads the fields in the exact order that writeToParcel writes them, so the
 * two must change together.
 */
package com.elvalia.stickerlibdata.data.remote.model

import android.os.Parcel
import android.os.Parcelable
import com.elvalia.stickerlibdata.data.StickerCategory
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata

data class RemoteStickerCategory(
  override val categoryId: String,
  override val collectionMetadataList: List<CollectionMetadata>,
  override val categoryIndex: Int,
  override val categoryName: String,
  val iconUrl: String,
  val displayType: String,
  val spanCount: Int,
  val ABGroup: List<String>?,
  val availableAppTypes: List<String>?
) : StickerCategory, Parcelable {

  /**
   * Null strings and a null metadata list become empty values here. ABGroup and availableAppTypes
   * can come back null, because createStringArrayList returns null for a list written as null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() ?: "",
    parcel.createTypedArrayList(CollectionMetadata.CREATOR) ?: arrayListOf(),
    parcel.readInt(),
    parcel.readString() ?: "",
    parcel.readString() ?: "",
    parcel.readString() ?: "",
    parcel.readInt(),
    parcel.createStringArrayList(),
    parcel.createStringArrayList()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(categoryId)
    // Each CollectionMetadata is written through its own writeToParcel and rebuilt on read with
    // CollectionMetadata.CREATOR.
    parcel.writeTypedList(collectionMetadataList)
    parcel.writeInt(categoryIndex)
    parcel.writeString(categoryName)
    parcel.writeString(iconUrl)
    parcel.writeString(displayType)
    parcel.writeInt(spanCount)
    parcel.writeStringList(ABGroup)
    parcel.writeStringList(availableAppTypes)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<RemoteStickerCategory> {
    override fun createFromParcel(parcel: Parcel): RemoteStickerCategory {
      return RemoteStickerCategory(parcel)
    }

    override fun newArray(size: Int): Array<RemoteStickerCategory?> {
      return arrayOfNulls(size)
    }
  }
}
