/*
 * A closed set of four parcelable cartoon deep-link kinds; @Parcelize generates their parcel code,
 * and none carries data.
 */
package com.elvalia.deeplinklib.model.cartoon

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class DeepLinkCartoonType : Parcelable {

    @Parcelize
    class Animal : DeepLinkCartoonType(), Parcelable

    @Parcelize
    class Caricature : DeepLinkCartoonType(), Parcelable

    @Parcelize
    class Default : DeepLinkCartoonType(), Parcelable

    @Parcelize
    class ProfilePicture : DeepLinkCartoonType(), Parcelable
}
