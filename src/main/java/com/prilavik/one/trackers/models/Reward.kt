/*
 * Immutable reward description that Android can pass between components by writing it into a
 * Parcel and reading it back.
 */
package com.prilavik.one.trackers.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

public data class Reward(val value: String,
                  val unit: String,
                  val type: RewardType,
                  val rewardLink: Uri?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(unit)
        // Stored by name and read back with RewardType.valueOf, so both sides must use the same
        // constant names.
        parcel.writeString(type.name)
        parcel.writeParcelable(rewardLink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Reward> {
            // Reads fields in the exact order writeToParcel wrote them, and a null string here
            // throws at the non-null assertion.
            override fun createFromParcel(parcel: Parcel): Reward {
                return Reward(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        RewardType.valueOf(parcel.readString()!!),
                        parcel.readParcelable(Reward::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<Reward?> {
                return arrayOfNulls(size)
            }
        }
    }
}
