/*
 * Represents an error as a Message that can also be written to and read from a Parcel. Instances
 * come from direct values, from a JSON error object (keys Message, StatusCode, SystemName) or from
 * a Parcel. systemName and isServerError can only be set in the bodies of those secondary
 * constructors.
 */
package com.prilavik.one.common.models

import android.os.Parcel
import android.os.Parcelable
import com.prilavik.one.androidext.readBooleanCompat
import com.prilavik.one.androidext.writeBooleanCompat
import org.json.JSONObject

class OneError(
    val message: String? = null,
    val isCritical: Boolean = false,
    val statusCode: Int = -1
) : Message(), Parcelable {

    constructor(isCritical: Boolean) : this(null, isCritical)

    private constructor(source: Parcel) : this(
        source.readString(),
        source.readBooleanCompat(),
        source.readInt()
    ) {
        systemName = source.readString()
        isServerError = source.readBooleanCompat()
    }

    constructor(errorJson: JSONObject) : this(
        if (errorJson.isNull("Message")) null else errorJson.getString("Message"),
        statusCode = (if (errorJson.isNull("StatusCode")) null else errorJson.getString("StatusCode"))
            ?.toIntOrNull() ?: -1
    ) {
        systemName = if (!errorJson.isNull("SystemName")) errorJson.getString("SystemName") else null
        // JSON errors are always server errors, even when the code is -1.
        isServerError = true
    }

    /**
     * This initializer runs before any secondary constructor body, which may then overwrite the
     * value.
     */
    var isServerError: Boolean = (statusCode != -1)
        private set
    var systemName: String? = null
        private set

    override fun toString(): String {
        return "Message: $message\nCritical: $isCritical"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the Parcel constructor's read order, or every field after a
        // mismatch is misread.
        dest.writeString(message)
        dest.writeBooleanCompat(isCritical)
        dest.writeInt(statusCode)
        dest.writeString(systemName)
        dest.writeBooleanCompat(isServerError)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneError> = object : Parcelable.Creator<OneError> {
            override fun createFromParcel(source: Parcel): OneError {
                return OneError(source)
            }

            override fun newArray(size: Int): Array<OneError?> {
                return arrayOfNulls(size)
            }
        }
    }
}
