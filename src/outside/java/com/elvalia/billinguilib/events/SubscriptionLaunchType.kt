/*
 * Wraps one launch-type string as a Parcelable: writeToParcel writes it and LaunchTypeCreator
 * reads it back, exposed through the static CREATOR field Android looks up.
 */
package com.elvalia.billinguilib.events

import android.os.Parcel
import android.os.Parcelable

class SubscriptionLaunchType(val launchType: String) : Parcelable {

    class LaunchTypeCreator : Parcelable.Creator<SubscriptionLaunchType> {

        /**
         * The !! makes a null string read from the parcel throw.
         */
        override fun createFromParcel(parcel: Parcel) = SubscriptionLaunchType(parcel.readString()!!)

        override fun newArray(size: Int): Array<SubscriptionLaunchType?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(launchType)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = LaunchTypeCreator()
    }
}
