/*
 * Parses an image's settings from JSON into fields that an ImageField view reads, handling two
 * layouts chosen by the version number. Versions below 4 may keep the image settings in a nested
 * "Image" object, while newer ones keep them flat and add estimated sizes. Parsing runs once in
 * the constructor, and the two enums turn stored ordinals into alignment and preset values,
 * logging and falling back when a value is too large. equals and hashCode cover the parsed
 * settings on top of the parent class's, and createView builds the view from this control.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.ImageField
import org.json.JSONException
import org.json.JSONObject

open class ImageControl(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : BaseComponent<ImageField>(json, version, parent) {

    /**
     * Built from an integer ordinal, so the constant order must match the stored numbers: 0 None,
     * 1 FullWidth, 2 Icon, 3 ProfilePicture.
     */
    enum class ImagePreset {
        None,
        FullWidth,
        Icon,
        ProfilePicture;

        companion object {
            /**
             * Returns the constant at that ordinal; a value of 4 or more is logged and mapped to
             * None, e.g. 7 gives None.
             */
            fun fromOrdinal(value: Int): ImagePreset {
                return if (value < values().size) {
                    values()[value]
                } else {
                    val message =
                        "Unrecognized value for Image.ImagePreset. Needs to be smaller than ${values().size}." +
                                " Actual value was: $value"
                    AppLogger.logEvent(message)
                    None
                }
            }
        }
    }

    /**
     * Ordinals map in declaration order: 0 Left, 1 Center, 2 Right, 3 FullWidth.
     */
    enum class ImageAlignment {
        Left, Center, Right, FullWidth;

        companion object {
            /**
             * Same lookup as ImagePreset, but a value of 4 or more is logged and falls back to
             * Center.
             */
            fun fromOrdinal(value: Int): ImageAlignment {
                return if (value < values().size) {
                    values()[value]
                } else {
                    val message =
                        "Unrecognized value for Image.Alignment. Needs to be smaller than ${values().size}." +
                                " Actual value was: $value"
                    AppLogger.logEvent(message)
                    Center
                }
            }
        }
    }

    /**
     * Assigned last in parsing, so it stays false if parsing throws earlier.
     */
    var isVisible: Boolean = false
        private set
    var imageType: Int = 0
        private set
    private var storeOnDevice: Boolean = false

    /** Image URL, or a binding that resolves to it. */
    private var url: String? = null

    /**
     * Passed to ImageUtils when the URL is resolved.
     */
    private var proxied: Boolean = false

    var align: ImageAlignment? = null
        private set
    var preset: ImagePreset? = null
        private set
    var tappable: String? = null
        private set
    /**
     * Read only for version 4 and later; stays 0 for older payloads.
     */
    var estimatedHeight = 0
        private set
    var estimatedWidth = 0
        private set

    init {
        // Before version 4 the image fields may sit in a nested "Image" object
        val imageObject = version < 4
        // For old versions json2 is the nested object, or null when it is absent; for newer ones
        // the estimated sizes are read here and json2 is null.
        val json2 = if (imageObject) {
            json.optJSONObject("Image")
        } else {
            estimatedHeight = json.optInt("EstimatedHeight")
            estimatedWidth = json.optInt("EstimatedWidth")
            null
        }
        try {
            // Falls back to the outer object, so an old payload without a nested object reads
            // these fields from the top level.
            val obj = json2 ?: json
            // getInt throws on a missing or non-numeric key, which jumps to the catch and leaves
            // every later field at its default.
            imageType = obj.getInt(if (imageObject) "Image" else "ImageType")
            storeOnDevice = obj.optBoolean("StoreOnDevice")
            url = if (obj.isNull("Url")) null else obj.getString("Url")
            // Unlike the lines above, the proxy flag, alignment, preset and tap setting are always
            // read from the outer object, even when a nested one exists.
            proxied = json.getBoolean(if (imageObject) "Proxied" else "IsProxied")
            // The default differs by layout: old payloads default to 1 (Center), newer ones to 0
            // (Left).
            align = ImageAlignment.fromOrdinal(json.optInt(if (imageObject) "ImageAlign" else "Alignment", if (imageObject) 1 else 0))
            preset = ImagePreset.fromOrdinal(json.optInt("ImagePreset", 0))
            tappable = if (json.isNull("IsTappable")) null else json.getString("IsTappable")
            // Image type 0 is shown only with a non-blank URL, e.g. a URL of "  " gives false; any
            // other type is always visible.
            isVisible = if (imageType == 0) {
                url?.isNotBlank() == true
            } else {
                true
            }
        } catch (e: JSONException) {
            val logMessage = "There was an error parsing Image data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, logMessage)
            AppLogger.logInfo(logMessage, e)
        }
    }

    fun resolveUrl(viewModel: ViewModel) : String? {
        return ImageUtils.resolveImageUrl(url, viewModel, proxied)
    }

    fun hasImageType() : Boolean {
        // Zero and negative types both count as having no image type.
        return imageType > 0
    }

    fun isFullWidth() : Boolean {
        // Either setting alone is enough, e.g. alignment Center with preset FullWidth still
        // returns true.
        return align == ImageAlignment.FullWidth || preset == ImagePreset.FullWidth
    }

    /**
     * Compares the parsed settings after the parent's checks; tappable is not part of the
     * comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        if (!super.equals(other)) return false

        other as ImageControl

        if (estimatedHeight != other.estimatedHeight) return false
        if (estimatedWidth != other.estimatedWidth) return false
        if (imageType != other.imageType) return false
        if (proxied != other.proxied) return false
        if (storeOnDevice != other.storeOnDevice) return false
        if (align != other.align) return false
        if (preset != other.preset) return false
        return url == other.url
    }

    /**
     * Mixes the same fields that equals compares, using the multiply-by-31 pattern, so equal
     * controls give equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + estimatedHeight
        result = 31 * result + estimatedWidth
        result = 31 * result + imageType
        result = 31 * result + (if (proxied) 1 else 0)
        result = 31 * result + (if (storeOnDevice) 1 else 0)
        result = 31 * result + (align?.hashCode() ?: 0)
        result = 31 * result + (preset?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: MetricsId,
    ): ImageField {
        return ImageField(context, cloudApplication, this, viewModel, metricsId)
    }
}
