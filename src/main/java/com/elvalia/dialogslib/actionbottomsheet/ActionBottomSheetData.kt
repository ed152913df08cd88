/*
 * Parcelable arguments of the action sheet, written and read by hand. The constructor reads the
 * ints and the string in exactly the order writeToParcel writes them, so a new field must be added
 * at the same place in both.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.os.Parcel
import android.os.Parcelable

/**
 * What ActionBottomSheetDialog shows (read from its arguments under "ActionBottomSheetDialogBundle").
 * subtitleRes 0 hides the subtitle. A button press is sent as a fragment result under requestKey,
 * with the pressed action under KEY_ACTION.
 */
data class ActionBottomSheetData(
    val titleRes: Int,
    val subtitleRes: Int,
    val primaryButtonTextRes: Int,
    val secondaryButtonTextRes: Int,
    val showNativeAd: Boolean,
    val requestKey: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleRes)
        dest.writeInt(subtitleRes)
        dest.writeInt(primaryButtonTextRes)
        dest.writeInt(secondaryButtonTextRes)
        // Written as 1 or 0; the reader takes any non-zero value as true.
        dest.writeInt(if (showNativeAd) 1 else 0)
        // A null string is read back as an empty request key.
        dest.writeString(requestKey)
    }

    /**
     * 0, because no file descriptors travel in this parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        const val KEY_ACTION = "action"
        const val ACTION_PRIMARY = 0

        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActionBottomSheetData> {
            override fun createFromParcel(parcel: Parcel) = ActionBottomSheetData(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ActionBottomSheetData>(size)
        }
    }
}
