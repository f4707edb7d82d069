/*
 * Parses an audio entry whose required Url string is kept in url, on top of the id and visibility
 * read by BaseComponent, and builds an AudioField view from this component. A missing or JSON-null
 * Url makes construction fail with a JSONException.
 */
package com.prilavik.one.controls

import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.audio.field.AudioField
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * Contains the representation of the URL of a piece of audio to play
 */
class AudioComponent @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : BaseComponent<AudioField>(json, version, parent) {
    /**
     * Never null once constructed, because init either assigns it or throws.
     */
    val url: String

    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): AudioField {
        return AudioField(context, cloudApplication, this, viewModel, metricsId)
    }

    init {
        // isNull is true for an absent key as well as for an explicit JSON null, so both cases
        // throw here.
        val url: String =
            if (json.isNull("Url")) throw JSONException("String field " + "Url" + " was null.") else json.getString(
                "Url"
            )
        this.url = url
        if (!json.isNull("AudioId")) {
            json.getString("AudioId")
        }
    }
}
