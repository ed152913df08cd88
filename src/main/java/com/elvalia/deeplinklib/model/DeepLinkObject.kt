/*
 * Carries a deep-link type plus string key/value pairs across an Android Parcel, written and read
 * by hand. The parcel layout is the enum constant's name, then the entry count, then each key
 * followed by its value.
 */
package com.elvalia.deeplinklib.model

import android.os.Parcel
import android.os.Parcelable
import java.util.HashMap

data class DeepLinkObject(
    val deepLinkType: DeepLinkType,
    val deepLinkMap: HashMap<String, String>,
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel wrote them; an unknown type name or a null
     * key or value throws.
     */
    constructor(parcel: Parcel) : this(
        enumValueOf<DeepLinkType>(parcel.readString()!!),
        parcel.readInt().let { size ->
            HashMap<String, String>(size).apply {
                for (i in 0 until size) {
                    put(requireNotNull(parcel.readString()), requireNotNull(parcel.readString()))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deepLinkType.name)
        parcel.writeInt(deepLinkMap.size)
        deepLinkMap.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeepLinkObject> {
        override fun createFromParcel(parcel: Parcel): DeepLinkObject {
            return DeepLinkObject(parcel)
        }

        override fun newArray(size: Int): Array<DeepLinkObject?> {
            return arrayOfNulls(size)
        }
    }
}
