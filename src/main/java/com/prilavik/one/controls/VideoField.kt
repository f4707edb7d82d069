/*
 * Reads the thumbnail URL, video URL and video ID of a video control from JSON, each null when its
 * key is missing or null. createView builds the view class of the same simple name from the views
 * package, passing this component to it.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

class VideoField(json: JSONObject, version: Int, parent: BaseComponent<*>?) : BaseComponent<com.prilavik.one.views.VideoField>(json, version, parent) {
    val thumbnailUrl: String?
    val url: String?
    val videoId: String?

    init {
        thumbnailUrl = if (json.isNull("ThumbnailUrl")) null else json.getString("ThumbnailUrl")
        url = if (json.isNull("Url")) null else json.getString("Url")
        videoId = if (json.isNull("VideoId")) null else json.getString("VideoId")
    }

    /**
     * The fully qualified type separates the view class from this component class, since both are
     * named VideoField.
     */
    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): com.prilavik.one.views.VideoField {
        return com.prilavik.one.views.VideoField(context, this, cloudApplication, viewModel, metricsId)
    }
}
