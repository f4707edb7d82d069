/*
 * Fetches the channel list once and exposes it as LiveData holding a NetworkResource whose status
 * starts as LOADING and then becomes SUCCESS, ERROR or TIMEOUT. The first getChannels call sets
 * LOADING and launches the request in the caller's scope. Later calls return the same LiveData
 * without fetching again. The response's "List" array becomes ChannelProfile objects, and entries
 * that fail to parse are skipped.
 */
package com.prilavik.one.search.dataaccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.models.NetworkResource
import com.prilavik.one.common.models.Status
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.profile.models.ChannelProfile
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException

class ChannelRepository {

    /**
     * Holds null until the first getChannels call, and that null is what triggers the fetch. Once
     * any value is set, even ERROR or TIMEOUT, no further request is made.
     */
    private val channels = MutableLiveData<NetworkResource<List<ChannelProfile>?>>()

    fun getChannels(scope: CoroutineScope): LiveData<NetworkResource<List<ChannelProfile>?>> {
        if (channels.value == null) {
            val public = "channels"
            val networkResource =
                NetworkResource<List<ChannelProfile>?>(Status.LOADING, null, 0)
            // This is set synchronously, unlike the posts in the coroutine. A second call made
            // before the request finishes therefore sees a non-null value and does not launch a
            // duplicate request.
            channels.value = networkResource
            scope.launch {
                val result = HttpHelper.get(public)
                if (result is JsonResult) {
                    val code = result.response?.code ?: 0
                    val data = result.data.optJSONArray("List")
                    // A response without a "List" array is reported as ERROR. Data stays null, but
                    // the HTTP code is kept, or 0 when there is no response.
                    if (data == null) {
                        AppLogger.logInfo("Got a successful response for channels, but did not contain channel list.")
                        channels.postValue(
                            networkResource.copy(
                                status = Status.ERROR,
                                statusCode = code
                            )
                        )
                    } else {
                        val channelList = ArrayList<ChannelProfile>()
                        for (i in 0 until data.length()) {
                            // Each entry is parsed on its own, and one that is not an object or
                            // that ChannelProfile.create rejects is logged and dropped. With three
                            // entries where the second is a string, two channels are posted.
                            try {
                                val channelJson = data.getJSONObject(i)
                                channelList.add(ChannelProfile.create(channelJson))
                            } catch (e: JSONException) {
                                AppLogger.logInfo(
                                    "Channel entry isn't a JSON object.",
                                    e,
                                    "ChannelRepository"
                                )
                            } catch (e: IllegalArgumentException) {
                                AppLogger.logInfo(
                                    "Could not parse channel JSON.",
                                    e,
                                    "ChannelRepository"
                                )
                            }
                        }

                        // SUCCESS is posted even when every entry was skipped, giving an empty
                        // list.
                        channels.postValue(NetworkResource(Status.SUCCESS, channelList, code))
                    }
                } else if (result is VoidResult) {
                    // Keeps the LOADING resource's null data and status code 0.
                    channels.postValue(
                        networkResource.copy(
                            status = Status.TIMEOUT
                        )
                    )
                } else {
                    channels.postValue(
                        networkResource.copy(
                            status = Status.ERROR
                        )
                    )
                }
            }
        }

        return channels
    }
}
