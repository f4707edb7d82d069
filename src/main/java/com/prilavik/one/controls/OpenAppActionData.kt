/*
 * Reads the optional identifiers of an OpenApp action from JSON. Running the action forwards the
 * instance to the delegate's executeCallAction. Equality and hashing add these identifiers on top
 * of the ImageTextField base.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import org.json.JSONObject

/**
 * API for the OpenApp action from V4 model.
 */
class OpenAppActionData(json: JSONObject, version: Int, parent: BaseComponent<*>?): ImageTextField(json, version, parent) {
    /**
     * Each identifier is null when its key is absent or JSON null, and is otherwise read as a
     * string.
     */
    val appId = if (json.isNull("AppId")) null else json.getString("AppId")
    val routingId =  if (json.isNull("RoutingId")) null else json.getString("RoutingId")
    val appVersion =  if (json.isNull("AppVersion")) null else json.getString("AppVersion")
    val categoryAppId=  if (json.isNull("CategoryAppId")) null else json.getString("CategoryAppId")
    private val targetScreen = if (json.isNull("TargetScreen")) null else json.getString("TargetScreen")

    override suspend fun execute(
        context: Context,
        delegate: ActionsDelegate,
        viewModel: ViewModel,
        queue: ActionsDelegate.ActionQueue
    ): Boolean {
        // Whether the action succeeded is whatever executeCallAction returns; this class adds no
        // logic of its own.
        return delegate.executeCallAction(context, this, viewModel, queue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so an instance of any subclass never equals an
        // OpenAppActionData.
        if (other == null || OpenAppActionData::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        other as OpenAppActionData

        if (appId != other.appId) return false
        if (routingId != other.routingId) return false
        if (appVersion != other.appVersion) return false
        if (categoryAppId != other.categoryAppId) return false
        if (targetScreen != other.targetScreen) return false

        return true
    }

    /**
     * Starts from the base hash and folds in the same five fields as equals, so equal instances
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + (routingId?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + (categoryAppId?.hashCode() ?: 0)
        result = 31 * result + (targetScreen?.hashCode() ?: 0)
        return result
    }

}
