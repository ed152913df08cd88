/*
 * Holds a lang value and a collection name, and makes them Parcelable as two strings, written lang
 * first.
 */
package com.elvalia.stickerlibdata.data.remote.model

import android.os.Parcel
import android.os.Parcelable

data class LocaleName(val lang: String, val collectionName: String) : Parcelable {

  /**
   * Reads the strings in the order writeToParcel wrote them, and turns a null read into an empty
   * string.
   */
  constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "") {

  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(lang)
    parcel.writeString(collectionName)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<LocaleName> {

    override fun createFromParcel(parcel: Parcel): LocaleName {
      return LocaleName(parcel)
    }

    override fun newArray(size: Int): Array<LocaleName?> {
      return arrayOfNulls(size)
    }
  }
}
