/*
 * Describes a carousel control and its frames. The constructor reads the aspect ratio and a Frames
 * string from JSON. If that string holds a JSON array, the nested Frame.Parser turns each element
 * into a Frame. Frames can also be built from ViewModel items through the same parser. createView
 * hands the control to a CarouselField for display.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.CarouselField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONArray
import org.json.JSONObject

class CarouselControl(json: JSONObject,
                      version: Int,
                      parent: BaseComponent<*>?): BaseComponent<CarouselField>(json, version, parent) {
    /**
     * getDouble throws a JSONException when AspectRatio is missing or not numeric, so such JSON
     * fails construction.
     */
    val aspectRatio = json.getDouble("AspectRatio")

    val framesJson = json.getString("Frames")

    /**
     * Only text that begins exactly with an opening bracket is parsed, so any other string,
     * including one with leading whitespace, leaves frames null.
     */
    val frames = if (!framesJson.startsWith("[")) {
        null
    } else {
        Frame.Parser.fromJsonArray(framesJson)
    }

    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): CarouselField {
        return CarouselField(context, cloudApplication, this, viewModel, metricsId)
    }

    /**
     * Frame types are picked by their position in this enum, so the integer 0 means Image and 1
     * means Video.
     */
    enum class FrameType {
        Image,
        Video
    }

    class Frame(private val frameType: FrameType,
                val url: String,
                private val thumbnailUrl: String?,
                val isProxied: Boolean,
                val caption: String?,
                private val videoId: String?,
                val visible: String?) {

        companion object Parser {
            fun fromJsonArray(jsonString: String): List<Frame> {
                val array = JSONArray(jsonString)
                // Builds a list of exactly array.length() frames, parsing each element in order.
                return List(array.length()) {
                    fromJson(array.getJSONObject(it))
                }
            }

            fun fromViewModels(items: List<ViewModel>): List<Frame> {
                return items.map { fromViewModel(it) }
            }

            fun fromViewModel(viewModel: ViewModel): Frame {
                // The casts require FrameType to be an Int, Url a String and IsProxied a non-null
                // Boolean, otherwise the cast throws; the other fields may be null.
                val typeValue = viewModel.getValue("FrameType") as Int

                return Frame(
                    if (typeValue >= FrameType.values().size) FrameType.Image else FrameType.values()[typeValue],
                    viewModel.getValue("Url") as String,
                    viewModel.getValue("ThumbnailUrl") as String?,
                    viewModel.getValue("IsProxied") as Boolean,
                    viewModel.getValue("Caption") as String?,
                    viewModel.getValue("VideoId") as String?,
                    viewModel.getValue("Visible") as String?
                )
            }

            /**
             * The JSON counterpart of fromViewModel. FrameType and Url are required, because
             * getInt and getString throw when a key is missing. isNull is true for both absent
             * keys and JSON null, so optional strings become null in either case. optBoolean makes
             * a missing IsProxied false. A FrameType of 5, being at least the enum size of 2,
             * falls back to Image.
             */
            fun fromJson(json: JSONObject): Frame {
                val typeValue = json.getInt("FrameType")

                return Frame(
                    if (typeValue >= FrameType.values().size) FrameType.Image else FrameType.values()[typeValue],
                    json.getString("Url"),
                    if (json.isNull("ThumbnailUrl")) null else json.getString("ThumbnailUrl"),
                    json.optBoolean("IsProxied"),
                    if (json.isNull("Caption")) null else json.getString("Caption"),
                    if (json.isNull("VideoId")) null else json.getString("VideoId"),
                    if (json.isNull("Visible")) null else json.getString("Visible")
                )
            }
        }

        /**
         * Two frames are equal only when all seven constructor fields match, including the private
         * ones.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Frame) return false

            if (frameType != other.frameType) return false
            if (url != other.url) return false
            if (thumbnailUrl != other.thumbnailUrl) return false
            if (isProxied != other.isProxied) return false
            if (caption != other.caption) return false
            if (videoId != other.videoId) return false
            if (visible != other.visible) return false

            return true
        }

        /**
         * Combines the same seven fields as equals, using the 31 multiplier, with 0 for null
         * strings and 1 or 0 for isProxied, so equal frames hash alike.
         */
        override fun hashCode(): Int {
            var result = frameType.hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + (thumbnailUrl?.hashCode() ?: 0)
            result = 31 * result + (if (isProxied) 1 else 0)
            result = 31 * result + (caption?.hashCode() ?: 0)
            result = 31 * result + (videoId?.hashCode() ?: 0)
            result = 31 * result + (visible?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Frame(frameType=$frameType, url=$url, thumbnailUrl=$thumbnailUrl, isProxied=$isProxied, caption=$caption, videoId=$videoId, visible=$visible)"
        }
    }

}
