/*
 * Exposes one profile (user or channel) to the UI as LiveData derived from a single repository
 * stream, and handles picture uploads and channel subscription toggles. The repository's profile
 * feeds every field through small mapper and filter objects. Image and banner URLs come from
 * mediators that let a freshly uploaded URL win over the profile's. Uploads run on ioScope and
 * post their results back, while subscription changes run on uiScope and update the screen before
 * the repository answers. Both scopes share one job, which onCleared cancels before releasing the
 * repository and uploader.
 */
package com.prilavik.one.profile.viewmodels

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Size
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.imagepicker.CanRequestImages
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.profile.dataaccess.ProfileRepository
import com.prilavik.one.profile.dataaccess.ProfileSettingsRepository
import com.prilavik.one.profile.models.Badge
import com.prilavik.one.profile.models.ChannelProfile
import com.prilavik.one.profile.models.PictureType
import com.prilavik.one.profile.models.Profile
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.models.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

/**
 * Needs profileId and profileType at construction, so instances are built through Factory.
 */
@Suppress("ProtectedInFinal", "MemberVisibilityCanBePrivate")
class ProfileViewModel(val profileId: Long, val profileType: ProfileType)
    : ViewModel(), CanRequestImages {
    /**
     * A SupervisorJob lets one failed upload or toggle end without cancelling its siblings, and
     * cancelling it in onCleared stops both scopes at once.
     */
    private val job = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.Default + job)
    internal val uiScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * True only for a USER profile whose id equals the signed-in user id; when no user id is known
     * the comparison is false.
     */
    val isOwnProfile = profileType == ProfileType.USER && profileId == UserData.userId
    internal val isChannel = profileType == ProfileType.CHANNEL

    /**
     * The repository is shared per id and type and must be released in onCleared.
     */
    private val profileRepository: ProfileRepository = ProfileRepository.getOrCreate(
            profileId, profileType, uiScope)

    private val imageUploader = ProfileSettingsRepository(ioScope)

    val isUploading = MutableLiveData<Boolean>()
    val pictureType = MutableLiveData<PictureType>()
    /**
     * Set from background coroutines with postValue once an upload returns a non-blank URL; the
     * image mediator prefers it over the profile's own image.
     */
    val uploadedImageUrl = MutableLiveData<String>()
    val uploadedBannerUrl = MutableLiveData<String>()

    val profileImageBusy = MutableLiveData<Boolean>()
    val bannerBusy = MutableLiveData<Boolean>()
    val pictureBusy = MutableLiveData<Boolean>()
    val badges = MutableLiveData<List<Badge>>()
    val isSaving = MutableLiveData(false)

    val profileName: LiveData<String?>
    private val profile: LiveData<Profile?>
    val profileImage: LiveData<String?>
    val bannerUrl: LiveData<String?>
    val profileSubtitle: LiveData<String?>
    val points: LiveData<String?>
    val hasSubtitle: LiveData<Boolean>
    val description: LiveData<String?>
    val hasDescription: LiveData<Boolean>
    val isSubscribed: LiveData<Boolean>
    /**
     * Backing value for isSubscribed, written both from the profile and by toggleSubscribe.
     */
    private val subscribedFlag = MutableLiveData<Boolean>()
    val canSubscribe: LiveData<Boolean>
    /**
     * Starts true, is set false while a toggle request runs and true again when it finishes.
     */
    private val subscribeLoadingFlag = MutableLiveData<Boolean>().apply { value = true }
    val subscribeLoading: LiveData<Boolean> get() = subscribeLoadingFlag
    /**
     * distinctUntilChanged drops repeated emissions of the same color.
     */
    val primaryColor: LiveData<Int?> = AppState.getPrimaryColor().distinctUntilChanged()

    val canChat: LiveData<Boolean>
    val contactEmail: LiveData<String?>
    val hasContactEmail: LiveData<Boolean>
    val phone: LiveData<String?>
    val employerDomain: LiveData<String?>
    val hasPhone: LiveData<Boolean>

    init {
        // Every field below derives from this stream, which carries the response's channelProfile.
        profile = profileRepository.getProfile(isOwnProfile).map(ProfileExtractor::apply)

        profileName = profile.map(NameMapper::apply)

        // Each source's observer rereads the other source's current value, so an upload URL "b"
        // keeps winning over a profile image "a" even when the profile later refreshes.
        val imageMediator = MediatorLiveData<String?>()
        imageMediator.addSource(profile, ImageFromProfileObserver(imageMediator, this))
        imageMediator.addSource(uploadedImageUrl, ImageFromUploadObserver(imageMediator, this))
        profileImage = imageMediator

        val bannerMediator = MediatorLiveData<String?>()
        bannerMediator.addSource(profile, BannerFromProfileObserver(bannerMediator, this))
        bannerMediator.addSource(uploadedBannerUrl, BannerFromUploadObserver(bannerMediator, this))
        bannerUrl = bannerMediator

        profileSubtitle = profile.map(SubtitleMapper::apply)
        points = profile.map(PointsMapper::apply)
        // A subtitle of only spaces counts as absent.
        hasSubtitle = profileSubtitle.map(NotBlankSubtitleFilter::apply)
        description = profile.map(DescriptionMapper::apply)
        hasDescription = description.map(NotBlankDescriptionFilter::apply)
        // Every profile emission resets the flag to the server value, dropping any local change;
        // non-channel and null profiles give false.
        isSubscribed = profile.switchMap {
            subscribedFlag.value = ((it as? ChannelProfile)?.subscribed == true)
            subscribedFlag
        }
        // True only for a ChannelProfile whose mandatory is false; user or null profiles give
        // false.
        canSubscribe = profile.map(OptionalChannelFilter::apply)
        canChat = profile.map(CanChatFilter::apply)
        contactEmail = profile.map(ContactEmailMapper::apply)
        // Only a null check is needed because ContactEmailMapper already turns blank emails into
        // null.
        hasContactEmail = contactEmail.map(NotNullEmailFilter::apply)
        phone = profile.map(PhoneMapper::apply)
        employerDomain = profile.map(EmployerDomainMapper::apply)
        hasPhone = phone.map(NotNullStringFilter::apply)
    }

    /**
     * Local upload first, then the profile's image, else null.
     */
    private fun pickImage(profile: Profile?, localImage: String?): String? {
        return localImage ?: profile?.image
    }

    private fun pickBanner(profile: Profile?, localBanner: String?): String? {
        return localBanner ?: profile?.banner
    }

    /** Handle image picker results, used by [CanRequestImages] */
    override fun deliverBitmap(bitmap: Bitmap?) {
        // A null bitmap leaves isUploading untouched.
        if (bitmap == null) return
        // setValue must run on the main thread, so deliverBitmap must be called there.
        isUploading.value = true
        // With no pictureType chosen nothing is uploaded and the flag is cleared again.
        pictureType.value?.also { pt ->
            when (pt) {
                PictureType.PROFILE -> {
                    ioScope.async {
                        // The finally block clears isUploading even when the upload throws or
                        // returns null or a blank URL.
                        try {
                        imageUploader.uploadProfileImage(bitmap)?.also {
                            if (!it.isNullOrBlank()) {
                                uploadedImageUrl.postValue(it)
                                isUploading.postValue(false)
                                // Use the uploaded bitmap, with rounded corners, as the user's profile image
                                val imageSize = ImageUtils.dpToPx(40)
                                // The toolbar's picture views are touched: on the main thread
                                withContext(Dispatchers.Main) {
                                    // The corner radius is half the side, so the square bitmap
                                    // becomes a circle; a 105 px side gives 52.5, rounded to 53.
                                    UserData.setProfileImage(BitmapDrawable(
                                            PrilavikOne.instance.resources,
                                            ImageUtils.roundCorners(bitmap,
                                                    (imageSize / 2.0).roundToInt(),
                                                    Size(imageSize, imageSize))))
                                }
                            }
                        }
                        } finally { isUploading.postValue(false) }
                    }
                }
                // Same flow as PROFILE, but the banner URL feeds only bannerUrl and nothing else
                // is updated.
                PictureType.BANNER ->
                    ioScope.async {
                        try {
                        imageUploader.uploadBanner(bitmap)?.also {
                            if (!it.isNullOrBlank()) {
                                uploadedBannerUrl.postValue(it)
                                isUploading.postValue(false)
                            }
                        }
                        } finally { isUploading.postValue(false) }
                    }
            }
        } ?: run { isUploading.value = false }
    }

    /**
     * Coroutines started through CanRequestImages run on the Main dispatcher under the shared job,
     * so they end with onCleared.
     */
    override val coroutineContext: CoroutineContext
        get() = uiScope.coroutineContext

    class Factory(
            private val profileId: Long,
            private val profileType: ProfileType
    ) :
            ViewModelProvider.Factory {
        /**
         * modelClass is not checked; any requested class receives a ProfileViewModel through an
         * unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel(profileId,
                                                                                        profileType) as T
    }

    /**
     * Handles the subscribe button toggle.
     */
    fun toggleSubscribe() {
        // Marks a request as running; the button state is set optimistically before the repository
        // call.
        subscribeLoadingFlag.value = false
        // A null state counts as not subscribed, so the first toggle subscribes.
        val newState = isSubscribed.value != true
        subscribedFlag.value = newState
        uiScope.launch {
            // Suspends on the main scope and reports whether the server applied the change; if
            // not, the flag flips back, and the loading flag is reset either way.
            val stateChanged = profileRepository.toggleSubscribe(profileId, newState)
            // restore the previous state on the UI if the change was not applied
            if (!stateChanged) subscribedFlag.value = !newState
            subscribeLoadingFlag.value = true
        }
    }

    /**
     * Cancelling first stops pending uploads and toggles before the uploader and the shared
     * repository are let go.
     */
    override fun onCleared() {
        super.onCleared()
        job.cancel()
        imageUploader.refresh()
        profileRepository.release()
    }

    private object NotBlankSubtitleFilter : Function<String?, Boolean> {
        override fun apply(input: String?): Boolean {
            return !input.isNullOrBlank()
        }
    }

    /**
     * Joins title and department with a separator only when both are non-blank: "Lead" and "Sales"
     * are joined, "Lead" with no department gives "Lead", and non-user profiles give "".
     */
    private object SubtitleMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String {
            return when (input) {
                is UserProfile -> {
                    val title = input.title ?: ""
                    val department = input.department ?: ""
                    return "$title${if (title.isNotBlank() && department.isNotBlank()) " \u2022 " else ""}$department"
                }
                else -> ""
            }
        }
    }

    /**
     * Re-evaluates the choice whenever an upload URL arrives, using the latest profile.
     */
    private class ImageFromUploadObserver(private val mediator: MediatorLiveData<String?>,
                                          private val viewModel: ProfileViewModel) : Observer<String?> {
        override fun onChanged(it: String?) {
            mediator.value = viewModel.pickImage(viewModel.profile.value, it)
        }
    }

    /**
     * Re-evaluates the choice when the profile changes, keeping any uploaded URL.
     */
    private class ImageFromProfileObserver(private val mediator: MediatorLiveData<String?>,
                                           private val viewModel: ProfileViewModel) : Observer<Profile?> {
        override fun onChanged(it: Profile?) {
            mediator.value = viewModel.pickImage(it, viewModel.uploadedImageUrl.value)
        }
    }

    /**
     * Same as the image observer, but for the banner.
     */
    private class BannerFromUploadObserver(private val mediator: MediatorLiveData<String?>,
                                          private val viewModel: ProfileViewModel) : Observer<String?> {
        override fun onChanged(it: String?) {
            mediator.value = viewModel.pickBanner(viewModel.profile.value, it)
        }
    }

    private class BannerFromProfileObserver(private val mediator: MediatorLiveData<String?>,
                                           private val viewModel: ProfileViewModel) : Observer<Profile?> {
        override fun onChanged(it: Profile?) {
            mediator.value = viewModel.pickBanner(it, viewModel.uploadedBannerUrl.value)
        }
    }

    /**
     * Only user profiles carry points; anything else, or a null value, becomes "".
     */
    private object PointsMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String = if (input is UserProfile) {
            input.points ?: ""
        } else ""
    }

    /**
     * Takes the channelProfile field of each response as the screen's profile, which may be null.
     */
    private object ProfileExtractor : Function<ProfileRepository.ProfileResponse, Profile?> {
        override fun apply(input: ProfileRepository.ProfileResponse): Profile? {
            return input.channelProfile
        }
    }
    private object NameMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String? {
            return input?.name
        }
    }
    private object DescriptionMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String? {
            return input?.description
        }
    }
    private object NotBlankDescriptionFilter : Function<String?, Boolean> {
        override fun apply(input: String?): Boolean {
            return !input.isNullOrBlank()
        }
    }
    /**
     * A null or non-channel profile cannot be subscribed to.
     */
    private object OptionalChannelFilter : Function<Profile?, Boolean> {
        override fun apply(input: Profile?): Boolean {
            return (input as? ChannelProfile)?.mandatory == false
        }
    }
    private object NotNullEmailFilter : Function<String?, Boolean> {
        override fun apply(input: String?): Boolean {
            return input != null
        }
    }
    /**
     * Shared by hasPhone; PhoneMapper already turns blank phones into null.
     */
    private object NotNullStringFilter : Function<String?, Boolean> {
        override fun apply(input: String?): Boolean {
            return input != null
        }
    }
    /**
     * Shows an email only on another user's profile, and on any user profile when no user id is
     * known; blank emails become null.
     */
    private object ContactEmailMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String? {
            return if (input is UserProfile && (UserData.userId.let {
                        it == null || input.id != it
                    }) && !input.contactEmail.isNullOrBlank()) {
                input.contactEmail
            } else null
        }
    }
    /**
     * Same rule as the email: another user's non-blank phone, else null.
     */
    private object PhoneMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String? {
            return if (input is UserProfile && (UserData.userId.let {
                        it == null || input.id != it
                    }) && !input.phone.isNullOrBlank()) {
                input.phone
            } else null
        }
    }

    /**
     * Null and channel profiles give "", user profiles give their own value, which may be null.
     */
    private object EmployerDomainMapper : Function<Profile?, String?> {
        override fun apply(input: Profile?): String? {
            return if (input == null) "" else {
                return if (input is UserProfile) input.employerDomain else ""
            }
        }
    }

    /**
     * Chat is possible only with another user who has chat enabled; with no known user id any user
     * profile with chat enabled qualifies.
     */
    private object CanChatFilter : Function<Profile?, Boolean> {
        override fun apply(input: Profile?): Boolean {
            return when (input) {
                is UserProfile -> {
                    (UserData.userId.let {
                        it == null || input.id != it
                    }) && input.enableChat
                }
                else -> false
            }
        }
    }
}
