/*
 * Holds the state of a profile edit screen: loaded settings become a sorted list of editable rows,
 * row edits collect in a map of changed values, and chosen avatar and banner bitmaps wait until
 * save. Each row's setters write into that map, and canSave recomputes whenever the map or either
 * bitmap changes. saveSettings starts up to three async tasks on the shared scope, then awaits
 * them in a fixed order while savingState reports progress. It sets LiveData values directly, so
 * it must be called on the main thread.
 */
package com.prilavik.one.profile.viewmodels

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.InputType
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.profile.dataaccess.ProfileRepository
import com.prilavik.one.profile.dataaccess.ProfileSettingsRepository
import com.prilavik.one.profile.models.ProfileSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class EditProfileViewModel : ViewModel() {

    /**
     * A SupervisorJob keeps one failed task from cancelling its siblings; both scopes share this
     * job.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)
    val ioScope = CoroutineScope(Dispatchers.Main + job)

    private val repository = ProfileSettingsRepository(scope)
    /**
     * Fetched once when the view model is built; settings and loadingState are both derived from
     * it.
     */
    private var settingsState: LiveData<ProfileSettingsRepository.ProfileSettingsResult> =
        repository.getProfileSettings()
    val uploadedImageUrl = MutableLiveData<String>()
    val uploadedBannerUrl = MutableLiveData<String>()

    /**
     * Keeps entries that are visible or editable and sorts them by order, e.g. {A: order 2
     * visible, B: order 1 editable, C: neither} gives [B, A].
     */
    val settings: LiveData<List<SettingItem>?> =
        settingsState.map {
            it.data
                ?.entries
                ?.filter { p -> p.value.visible || p.value.editable }
                ?.sortedBy { p -> p.value.order }
                ?.map { p -> SettingItem(p.value, p.key) }
        }

    val backgroundImage = MutableLiveData<Bitmap?>()
    val avatarImage = MutableLiveData<Bitmap?>()

    /**
     * Maps a setting key to its edited text and holds only keys whose text differs from the loaded
     * value; it starts empty so the row setters always have a map to write into.
     */
    private val dirtySettings: MutableLiveData<MutableMap<String, String>> =
        MutableLiveData<MutableMap<String, String>>().also { it.value = mutableMapOf() }


    suspend fun saveSettings(): Boolean {
        savingStateData.value = true
        // Saves a copy, so edits made while saving go into the live map and not the one being
        // sent.
        val dirty = dirtySettings.value?.toMutableMap() ?: return false
        var settingsTask : Deferred<Boolean>? = null
        var imageTask : Deferred<Boolean>? = null
        var bannerTask : Deferred<Boolean>? = null

        if (!dirty.isEmpty()) {
            settingsTask = scope.async {
                val isSaved = repository.saveProfileSettings(dirty)
                if (isSaved){
                    // Removes the saved entries that were not edited again and sets the map again,
                    // so canSave sees what is left to save.
                    withContext(Dispatchers.Main) {
                        // Example: the copy holds {Name: "Ann"} and the user types "Anna" during
                        // the save; "Anna" differs from "Ann", so Name stays dirty.
                        dirtySettings.value = dirtySettings.value?.apply { dirty.forEach { (k, v) -> if (this[k] == v) remove(k) } }
                    }
                }
                isSaved
            }
        }

        val profileImage = avatarImage.value
        if (profileImage != null){
            imageTask = scope.async{
                var url = repository.uploadProfileImage(profileImage)
                // The pending avatar is cleared whether or not the upload returned a URL.
                avatarImage.postValue(null)

                if (!url.isNullOrBlank()){
                    uploadedImageUrl.postValue(url)
                    // A corner radius of half the side turns the 80dp square into a circle.
                    val size = ImageUtils.dpToPx(80)
                    val resources = PrilavikOne.context.resources
                    val rounded = ImageUtils.roundCorners(profileImage, (size / 2.0).roundToInt(), Size(size, size))
                    val av = BitmapDrawable(resources, rounded)
                    // The toolbar's picture views are touched: on the main thread
                    withContext(Dispatchers.Main) {
                        UserData.setProfileImage(av)
                    }
                    true
                } else {
                    false
                }
            }
        }

        val bannerImage = backgroundImage.value
        if (bannerImage != null){
            bannerTask = scope.async {
                val bannerUrl = repository.uploadBanner(bannerImage)
                if (!bannerUrl.isNullOrBlank()){
                    uploadedBannerUrl.postValue(bannerUrl)
                }
                backgroundImage.postValue(null)
                !bannerUrl.isNullOrBlank()
            }
        }

        // Results are awaited as settings, then avatar, then banner; an early failure returns
        // false without awaiting the later tasks, which keep running in scope.
        if (settingsTask != null){
            if (!settingsTask.await()){
                savingStateData.value = false
                return false
            }
        }

        if (imageTask != null){
            if (!imageTask.await()) {
                savingStateData.value = false
                return false
            }
        }

        // No banner to upload, and every earlier task succeeded or was never started.
        if (bannerTask == null) {
            savingStateData.value = false
            return true
        }

        val res = bannerTask.await()
        savingStateData.value = false
        return res
    }

    inner class SettingItem(private val setting: ProfileSetting, val key: String) {
        val editable = setting.editable
        val minLines = if (setting.multiline) 3 else 0
        val maxLines = if (setting.multiline) Int.MAX_VALUE else 1
        val inputType = (if (setting.multiline) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE else InputType.TYPE_CLASS_TEXT) or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val label = setting.label
        val dateField = key == "Birthday" || key == "Anniversary"

        val valueLive = object: MutableLiveData<String>() {
            // Null counts as an empty string in the comparison. Setting the text back to the
            // loaded value removes the key, so undoing an edit clears the change. Reassigning the
            // map notifies canSave.
            override fun setValue(value: String?) {
                super.setValue(value)
                val dirty = dirtySettings.value
                if (dirty != null) {
                    if (value != (setting.value ?: "")) {
                        dirty[key] = value ?: ""
                    } else {
                        dirty.remove(key)
                    }
                    dirtySettings.value = dirty
                }
            }
        }

        /**
         * Display text; non-date rows copy it into valueLive, while date rows pass on only an
         * empty string, so clearing the field clears the value. Any other text on a date row
         * leaves valueLive unchanged.
         */
        val visibleLive = object: MutableLiveData<String>() {
            override fun setValue(value: String?) {
                super.setValue(value)

                if (!dateField){
                    valueLive.value = value
                } else if (value == ""){
                    valueLive.value = value
                }
            }
        }

        /**
         * valueLive is set first to the loaded value, so it marks nothing dirty. On a non-date
         * row, visibleLive then copies visibleValue into valueLive, which marks the row dirty if
         * the two differ.
         */
        init {
            valueLive.value = setting.value ?: ""
            visibleLive.value = setting.visibleValue ?: ""
        }
    }

    /**
     * Each source's callback passes its new value and reads the other two sources' current values.
     */
    val canSave: LiveData<Boolean> = MediatorLiveData<Boolean>().also{mediatorLiveData ->
        mediatorLiveData.addSource(dirtySettings) { mediatorLiveData.value = hasChanges(it, avatarImage.value, backgroundImage.value) }
        mediatorLiveData.addSource(avatarImage) { mediatorLiveData.value = hasChanges(dirtySettings.value, it, backgroundImage.value) }
        mediatorLiveData.addSource(backgroundImage) { mediatorLiveData.value = hasChanges(dirtySettings.value, avatarImage.value, it) }
    }

    private fun hasChanges(dirties: Map<String, String>?, avatar: Bitmap?, banner: Bitmap?): Boolean {
        // A null map counts as no edits.
        return ((dirties?.isNotEmpty()) ?: false || (avatar != null) || (banner != null))
    }

    private val savingStateData = MutableLiveData<Boolean>()

    val savingState: LiveData<Boolean>
        get() = savingStateData

    /**
     * True only while the repository reports LOADING.
     */
    val loadingState = settingsState.map { it.status == ProfileRepository.ProfileLoadStatus.LOADING }
}
