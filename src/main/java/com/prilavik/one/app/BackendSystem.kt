/*
 * Holds a backend endpoint's name, image path and credential state. It is created either from JSON
 * through parse or from a Parcel through CREATOR.
 */
package com.prilavik.one.app

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class BackendSystem(
    val systemName: String,
    var imagePath: String,
    var credentialState: String
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order of name, image path and credential state must match the read order in
	 * createFromParcel, or the fields get swapped.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.also {
			it.writeString(systemName)
			it.writeString(imagePath)
			it.writeString(credentialState)
		}
	}

    class BackendSystemCreator : Parcelable.Creator<BackendSystem> {
        override fun createFromParcel(parcel: Parcel): BackendSystem {
            // The !! throws if a parcel string reads back as null.
            return BackendSystem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BackendSystem?> {
            return arrayOfNulls(size)
        }

    }

	companion object BackendSystemParser {
    @JvmField val CREATOR: Parcelable.Creator<BackendSystem> = BackendSystemCreator()

        /**
         * JSON key names differ from the property names. getString throws JSONException if a key
         * is missing.
         */
        fun parse(json: JSONObject): BackendSystem {
            val systemName = json.getString("EndpointName")
            val imagePath = json.getString("EndpointImageUrl")
            val credentialState = json.getString("CredentialState")

            return BackendSystem(
                    systemName,
                    imagePath,
                    credentialState
            )
        }
    }
}
