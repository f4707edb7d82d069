/*
 * Extends LinkControl with a document MIME type read from the integer "MimeType". If that key is
 * missing or not an integer, the JSONException is logged to InsightsLogger and AppLogger and
 * mimeType stays null. Within this class the type takes part only in equals and hashCode.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.Logger
import org.json.JSONException
import org.json.JSONObject

class DocumentAction(json: JSONObject, index: Int, parent: BaseComponent<*>?): LinkControl(json, index, parent) {

  private var mimeType: MimeType? = null

  init {
    try {
      mimeType = MimeType.fromValue(json.getInt("MimeType"))
    } catch (e: JSONException) {
      val errorMessage = "There was an error parsing DocumentAction data. JSON: $json".toString()
      InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, errorMessage)
      AppLogger.logInfo(errorMessage, e)
    }
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    if (!super.equals(o)) return false
    val that = o as DocumentAction?
    return if (mimeType !== that!!.mimeType) false else true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (mimeType?.hashCode() ?: 0)
    return result
  }

  enum class MimeType {
    BasedOnFile, Generic, PDF, Word, Powerpoint, Excel;
    companion object {
      /**
       * Maps the number by position: 2 gives PDF, 5 gives Excel, and 6 or more is logged and falls
       * back to BasedOnFile.
       */
      fun fromValue(typeId: Int):MimeType{
        return if (typeId < values().size){
          values()[typeId]
        } else {
          AppLogger.logEvent("Unrecognized value for Document.MimeType. Needs to be smaller than ${values().size}. Actual value was: $typeId")
          BasedOnFile
        }
      }
    }
  }
}
