/*
 * Builds the current user's profile-settings data by merging three live sources into one
 * MediatorLiveData. The sources are the settings JSON fetched here, plus the profile JSON and the
 * profile load status, both taken from the shared ProfileRepository for this user.
 * getProfileSettings publishes LOADING and starts the fetch, and the merge runs whenever any
 * source changes. Saving sends the loaded profile back with the given values replacing matching
 * keys, then reloads the profile. The image uploads post a JPEG as a multipart file and return the
 * server's string reply.
 */
package com.prilavik.one.profile.dataaccess

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.common.network.StringResult
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.http.MultipartBuilder
import com.prilavik.one.profile.dataaccess.ProfileRepository.ProfileResponse
import com.prilavik.one.profile.models.ProfileSetting
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import org.json.JSONObject

class ProfileSettingsRepository(scope: CoroutineScope) : CoroutineScope by scope {
    /**
     * Construction throws IllegalStateException when UserData.userId is null, so this repository
     * can only exist for a signed-in user.
     */
    private val dataSource = ProfileRepository.getOrCreate(
        UserData.userId ?: error("How did I get here?!"),
        ProfileType.USER,
        scope
    )

    /**
     * Holds the settings JSON from the server and is written only by getProfileSettings.
     */
    private val rawUserProfile: MutableLiveData<JSONObject> = MutableLiveData()
    private val userProfileLive = dataSource.getProfileJson()
    // The own profile, loaded as its screen loads it (with its points and domain): the two share it
    private val statusLive = dataSource.getProfile(true)
    private val settingsResult = MediatorLiveData<ProfileSettingsResult>()

    /**
     * Each handler passes its own new value together with the current values of the other two
     * sources, so whichever source arrives last completes the merge.
     */
    init {
        settingsResult.addSource(rawUserProfile) {
            publishCombined(settingsResult, it, userProfileLive.value, statusLive.value)
        }

        settingsResult.addSource(userProfileLive) {
            publishCombined(settingsResult, rawUserProfile.value, it, statusLive.value)
        }

        settingsResult.addSource(statusLive) {
            publishCombined(settingsResult, rawUserProfile.value, userProfileLive.value, it)
        }
    }

    data class ProfileSettingsResult(
        val data: Map<String, ProfileSetting>?,
        val status: ProfileRepository.ProfileLoadStatus
    )

    // Publishes a result only once both JSON sources are present and the profile load has finished.
    private fun publishCombined(
        target: MutableLiveData<ProfileSettingsResult>,
        rawJson: JSONObject?,
        userJson: JSONObject?,
        response: ProfileResponse?
    ) {
        /**
         * For example, if the settings fetch finishes before the profile JSON, userJson is null
         * and nothing is published until userProfileLive emits.
         */
        if (rawJson == null || userJson == null || response == null || response.status == ProfileRepository.ProfileLoadStatus.LOADING) {
            return
        }

        if (response.status == ProfileRepository.ProfileLoadStatus.ERROR) {
            // Keeps the previously parsed data, so earlier settings stay available alongside the
            // ERROR status.
            target.value = ProfileSettingsResult(target.value?.data, ProfileRepository.ProfileLoadStatus.ERROR)
            return
        }

        target.value = ProfileSettingsResult(ProfileSetting.parseSettings(rawJson, userJson), ProfileRepository.ProfileLoadStatus.SUCCESS)
    }

    fun refresh() {
        // Only releases the shared data source and starts no fetch of its own.
        dataSource.release()
    }

    fun getProfileSettings(): LiveData<ProfileSettingsResult> {
        // Each call republishes LOADING with the last data and returns the same LiveData instance.
        settingsResult.value = ProfileSettingsResult(settingsResult.value?.data, ProfileRepository.ProfileLoadStatus.LOADING)

        // Sent even before the profile JSON has loaded: publishCombined waits for both.
        launch(Dispatchers.Main) {
            val result = HttpHelper.get(
                String.format("users/profile/settings?language=%s", AppUtils.getLanguageTag()),
                RemoteApi.ApiVersion.NEW
            )

            // A failed or non-JSON reply sets ERROR directly, bypassing publishCombined.
            if (result.response?.isSuccessful == true && result is JsonResult) {
                rawUserProfile.value = result.data
            } else
                settingsResult.value = ProfileSettingsResult(settingsResult.value?.data, ProfileRepository.ProfileLoadStatus.ERROR)
        }

        return settingsResult
    }

    suspend fun uploadBanner(bitmap: Bitmap): String? = uploadImageFile(bitmap, "profile/banner", "banner.jpg")

    private suspend fun uploadImageFile(bitmap: Bitmap, path: String, fileName: String): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Compresses at full JPEG quality, and all of the bytes are held in memory before sending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val builder = MultipartBuilder()

        builder.addPart(
            MultipartBuilder.FilePart(
                "file",
                fileName,
                byteArrayOutputStream.toByteArray(),
                "image/jpg"
            )
        )

        val result = HttpHelper.post(
            path,
            builder
        )

        // Any result that is not a StringResult yields null.
        return (result as? StringResult)?.data
    }

    suspend fun uploadProfileImage(bitmap: Bitmap): String? = uploadImageFile(bitmap, "profile/image", "profile.jpg")

    suspend fun saveProfileSettings(settings: Map<String, String>): Boolean {
        // Returns false without sending a request if the profile JSON has not loaded yet.
        val userProfile = userProfileLive.value ?: return false
        val profile = JSONObject()

        userProfile.keys().forEach {
            // Only keys already in the profile are sent, so settings entries with other keys are
            // ignored. Values are sent as strings, and a key that is null and not overridden is
            // dropped by JSONObject.put.
            val value = settings[it] ?: if (userProfile.isNull(it)) null else userProfile.getString(it)
            profile.put(it, value)
        }

        val result = HttpHelper.put("users/profile/me", profile, RemoteApi.ApiVersion.NEW)
        val success = result.response?.isSuccessful == true

        if (success) {
            // After a successful save, the profile is reloaded on the main thread so the shared
            // profile data picks up the change.
            withContext(Dispatchers.Main) {
                dataSource.getProfile(true)
            }
        }

        return success
    }
}
