/*
 * Keeps one repository per profile id and type in a shared set, and loads a channel or user
 * profile over HTTP into LiveData that callers observe. getProfile first posts a LOADING state
 * that keeps the previous profile. It then fetches the profile, and optionally a Briribex record
 * in parallel, on the main dispatcher, and posts SUCCESS or ERROR. Callers get instances through
 * getOrCreate and call release to drop them. toggleSubscribe is a separate suspend call that
 * reports only whether the HTTP request succeeded.
 */
package com.prilavik.one.profile.dataaccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.profile.models.ChannelProfile
import com.prilavik.one.profile.models.Profile
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.models.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Delegating to the given scope makes every launch and async here run in that scope and get
 * cancelled with it.
 */
class ProfileRepository private constructor(
    private val profileId: Long,
    private val profileType: ProfileType,
    scope: CoroutineScope
) : CoroutineScope by scope {

    enum class ProfileLoadStatus {
        LOADING,
        ERROR,
        SUCCESS
    }

    /**
     * Holds the last ProfileResponse, so a reload can carry the previous profile through the
     * LOADING and ERROR states.
     */
    private val profileLiveData = MutableLiveData<ProfileResponse>()
    /**
     * Set only when a user profile loads for the signed-in user, and otherwise left unchanged.
     */
    private val profileJsonLiveData = MutableLiveData<JSONObject>()
    /**
     * statusCode is the HTTP code on success. It is -1 while loading or after a parse failure, and
     * 0 when the request failed or returned no JSON.
     */
    data class ProfileResponse(
        val statusCode: Int,
        val channelProfile: Profile?,
        val status: ProfileLoadStatus
    )

    companion object {
        private val repositories = mutableSetOf<ProfileRepository>()

        // Lookup scans for a match on both id and type. A later call with another scope gets the
        // existing instance, which keeps the scope it was built with.
        fun getOrCreate(id: Long, type: ProfileType, scope: CoroutineScope): ProfileRepository {
            var repository = repositories.firstOrNull {
                it.profileId == id && it.profileType == type
            }
            if (repository == null) {
                repository = ProfileRepository(id, type, scope)
                repositories.add(repository)
            }
            return repository
        }
    }

    /**
     * After release, the next getOrCreate for the same id and type builds a new instance with
     * empty LiveData.
     */
    fun release() {
        repositories.remove(this)
    }

    /**
     * Returns the same LiveData object on every call. The LOADING value is set synchronously with
     * setValue, so this must be called on the main thread.
     */
    fun getProfile(fetchBriribex: Boolean): LiveData<ProfileResponse> {
        val oldProfile = profileLiveData.value?.channelProfile
        profileLiveData.value = ProfileResponse(-1, oldProfile, ProfileLoadStatus.LOADING)

        launch(Dispatchers.Main) {
            val url: String
            val version: RemoteApi.ApiVersion
            // The %d is filled with profileId below, so id 42 gives "channels/42" or
            // "users/profile/42".
            when (profileType) {
                ProfileType.CHANNEL -> {
                    url = "channels/%d"
                    version = RemoteApi.ApiVersion.V2
                }
                ProfileType.USER -> {
                    url = "users/profile/%d"
                    version = RemoteApi.ApiVersion.NEW
                }
            }

            // Briribex is on for a tenant with a Briribex account; a null or 0 id counts as off.
            val useBriribexApi = (AppState.getBriribexAccountId().value ?: 0) != 0 && fetchBriribex
            val briribexProfile = if (useBriribexApi) async {
                val educationResponse = HttpHelper.get("proxy/limeadegateway/profile", version, quietly = true)
                val educationResp = educationResponse.response
                // A missing Data or me key throws, is logged, and makes the Briribex result null.
                if (educationResp != null && educationResp.isSuccessful && educationResponse is JsonResult) {
                    try {
                        return@async educationResponse.data.getJSONObject("Data")
                            .getJSONObject("me")
                    } catch (e: Exception) {
                        AppLogger.logError("Briribex API error creating profile.", e, "ProfileRepository")
                    }
                }
                null
            } else null

            // Both requests start before either is awaited, so they run concurrently; a failed
            // Briribex call yields null and does not fail the profile.
            val profile = async { HttpHelper.get(url.format(profileId), version) }

            val briribexResponse = briribexProfile?.await()
            val response = profile.await()

            val resp = response.response
            if (resp != null && resp.isSuccessful && response is JsonResult) {
                try {
                    val data = when (profileType) {
                        ProfileType.CHANNEL -> {
                            ChannelProfile.create(response.data)
                        }
                        ProfileType.USER -> {
                            val currentUserId = UserData.userId
                            // The raw JSON is exposed only when the loaded user is the current
                            // user.
                            if (currentUserId != null && this@ProfileRepository.profileId == currentUserId) {
                                profileJsonLiveData.value = response.data
                            }
                            // The Briribex record is used only for user profiles, and it may be
                            // null.
                            UserProfile.create(response.data, briribexResponse)
                        }
                    }
                    profileLiveData.value = ProfileResponse(resp.code, data, ProfileLoadStatus.SUCCESS)
                } catch (e: IllegalArgumentException) {
                    AppLogger.logError(
                        "Error creating profile.",
                        e,
                        "ProfileRepository"
                    )
                    profileLiveData.value = ProfileResponse(-1, oldProfile, ProfileLoadStatus.ERROR)
                }
            } else {
                profileLiveData.value = ProfileResponse(0, oldProfile, ProfileLoadStatus.ERROR)
            }
        }
        return profileLiveData
    }

    fun getProfileJson(): LiveData<JSONObject> {
        return profileJsonLiveData
    }

    suspend fun toggleSubscribe(channelId: Long, subscribe: Boolean): Boolean {

        val url = String.format("channels/%d/subscribe", channelId)
        val response = HttpHelper.post(url, subscribe)
        val resp = response.response
        // True only when a response exists and reports success; the body is not read.
        return (resp != null && resp.isSuccessful)
    }
}
