/*
 * Carries two optional image file paths, the original and the filtered one, as a Parcelable data
 * class. Both are written in declaration order and UIConfigCreator reads them back in that order,
 * so reordering either side swaps the paths; nulls pass through as null.
 */
package com.elvalia.billinguilib.fragment

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionUIConfig(
    val originalImagePath: String? = null,
    val filteredImagePath: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(originalImagePath)
        out.writeString(filteredImagePath)
    }

    class UIConfigCreator : Parcelable.Creator<SubscriptionUIConfig> {

        override fun createFromParcel(parcel: Parcel): SubscriptionUIConfig {
            return SubscriptionUIConfig(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SubscriptionUIConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = UIConfigCreator()
    }
}
