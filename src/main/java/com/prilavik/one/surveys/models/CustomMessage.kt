/*
 * Carries a required title plus an optional subtitle and action text through a Parcel.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.prilavik.one.surveys.models

import android.os.Parcel
import android.os.Parcelable

data class CustomMessage(
    val title : String, val subTitle : String?, val actionText : String?): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(actionText)
    }

    companion object CREATOR : Parcelable.Creator<CustomMessage> {
        /**
         * The title is read with !!, so a parcel whose first string is null throws here.
         */
        override fun createFromParcel(parcel: Parcel) = CustomMessage(parcel.readString()!!, parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<CustomMessage?> = arrayOfNulls(size)
    }
}
