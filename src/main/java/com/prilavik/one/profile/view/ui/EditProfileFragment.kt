/*
 * Drives the profile-editing screen. It shows a settings list backed by an EditProfileViewModel
 * scoped to this fragment, and copies uploaded image URLs into a ProfileViewModel that is shared
 * at activity scope for the current user. Choosing an image records pictureType before the request
 * is made, and the returned bitmap goes to backgroundImage or avatarImage according to it. Header
 * and picture rows are redrawn whenever any one of their three sources changes. Each observer
 * reads the current values of the other two sources. The Save action disables itself, saves on the
 * view model's IO scope, and then re-enables from canSave.
 */
package com.prilavik.one.profile.view.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.R
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.imagepicker.CanRequestImages
import com.prilavik.one.common.imagepicker.ProgressIndicator
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.profile.models.PictureType
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.adapters.EditProfileAdapter
import com.prilavik.one.profile.viewmodels.EditProfileViewModel
import com.prilavik.one.profile.viewmodels.ProfileViewModel
import com.prilavik.one.views.ScreenHeader
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class EditProfileFragment : BaseFragment(), CanRequestImages, ProgressIndicator {

    /**
     * Last progress state applied for saving, so a repeated emission of the same value does not
     * toggle the holder again.
     */
    private var progressShown: Boolean = false
    /**
     * Same idea as progressShown but for loadingState; both observers drive the same
     * progress_bar_holder.
     */
    private var busy: Boolean = false

    private lateinit var profileViewModel: ProfileViewModel

    private lateinit var viewModel: EditProfileViewModel
    /**
     * Which slot the pending image request fills; null is treated like PROFILE by deliverBitmap.
     */
    private var pictureType: PictureType? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Restored before the early returns, so a bitmap delivered after recreation still lands in
        // the right slot.
        if (savedInstanceState != null) {
            pictureType = savedInstanceState.getSerializable(CURRENT_PICTURE_TYPE) as PictureType?
        }

        // With no activity or no user id, nothing is wired and both lateinit view models stay
        // unset, so isSaveEnabled, awaitReady and coroutineContext must not be reached in that
        // case.
        val activity = activity ?: return
        val currentUserId = UserData.userId ?: return

        viewModel = ViewModelProvider(this).get(EditProfileViewModel::class.java)
        val factory = ProfileViewModel.Factory(currentUserId, ProfileType.USER)
        // Activity scope with the user id and USER type, so other fragments of this activity that
        // request it get the same instance and its uploaded URLs.
        profileViewModel = ViewModelProvider(activity, factory).get(ProfileViewModel::class.java)

        requireView().findViewById<ScreenHeader>(R.id.toolbar).setContextActionLabel(getString(R.string.save_text), object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled before launching so the save cannot be started a second time while one
                // is still running.
                requireView().findViewById<ScreenHeader>(R.id.toolbar).setContextActionEnabled(false)
                viewModel.ioScope.launch {
                    val success = viewModel.saveSettings()
                    // Re-enabled from canSave after the save ends, whether it succeeded or not,
                    // unless the screen was left meanwhile.
                    view?.findViewById<ScreenHeader>(R.id.toolbar)?.setContextActionEnabled(viewModel.canSave.value == true)
                    if (success) {
                        // Cleared only on success; a failed save leaves the shared busy flag as it
                        // was.
                        profileViewModel.profileImageBusy.value = false
                    }
                }
            }

        })

        viewModel.uploadedImageUrl.observe(this.viewLifecycleOwner) { url ->
            profileViewModel.uploadedImageUrl.value = url
        }

        viewModel.uploadedBannerUrl.observe(this.viewLifecycleOwner) { url ->
            profileViewModel.uploadedBannerUrl.value = url
        }

        viewModel.savingState.observe(viewLifecycleOwner) { saving ->
            if (saving == null || saving == progressShown) return@observe
            setProgressVisible(saving, requireView().findViewById(R.id.progress_bar_holder))
            progressShown = saving
        }

        viewModel.loadingState.observe(viewLifecycleOwner) { loading ->
            if (loading == null || loading == busy) return@observe
            setProgressVisible(loading, requireView().findViewById(R.id.progress_bar_holder))
            busy = loading
        }

        viewModel.canSave.observe(viewLifecycleOwner) { save ->
            requireView().findViewById<ScreenHeader>(R.id.toolbar).setContextActionEnabled(save == true)
        }

        val editProfileAdapter = EditProfileAdapter(this,
                { view ->
                    pictureType = PictureType.PROFILE
                    // pictureType is set before the request because deliverBitmap reads it only
                    // when the result comes back.
                    requestImage(activity)
                },
                {
                    pictureType = PictureType.BANNER
                    requestImage(activity)
                }
        )


        requireView().findViewById<RecyclerView>(R.id.settings).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.settings).adapter = editProfileAdapter

        profileViewModel.primaryColor.observe(viewLifecycleOwner, { primaryColor ->
            editProfileAdapter.updateHeader(profileViewModel.bannerUrl.value, primaryColor, viewModel.backgroundImage.value)
        })

        profileViewModel.bannerUrl.observe(viewLifecycleOwner) { banner ->
            editProfileAdapter.updateHeader(banner, profileViewModel.primaryColor.value, viewModel.backgroundImage.value)
        }
        // The bitmap picked locally but not yet saved is passed alongside the stored banner URL
        // and colour.
        viewModel.backgroundImage.observe(viewLifecycleOwner) { bitmap ->
            editProfileAdapter.updateHeader(profileViewModel.bannerUrl.value, profileViewModel.primaryColor.value, bitmap)
        }
        profileViewModel.profileName.observe(viewLifecycleOwner) { name ->
            editProfileAdapter.updateProfilePictures(name, profileViewModel.profileImage.value, viewModel.avatarImage.value)
        }
        profileViewModel.profileImage.observe(viewLifecycleOwner) { image ->
            editProfileAdapter.updateProfilePictures(profileViewModel.profileName.value, image, viewModel.avatarImage.value)
        }
        viewModel.avatarImage.observe(viewLifecycleOwner) { bitmap ->
            editProfileAdapter.updateProfilePictures(profileViewModel.profileName.value, profileViewModel.profileImage.value, bitmap)
        }

        // settings is nullable; when it is null no observer is attached and the list stays empty.
        viewModel.settings?.observe(viewLifecycleOwner, ProfileListObserver(editProfileAdapter))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results the image-picking flow does not recognise fall through to the default handling.
        val isHandled = handleActivityResult(activity, requestCode, resultCode, data)
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun deliverBitmap(bitmap: Bitmap?) {
        // A null bitmap, for example from a failed or cancelled pick, changes nothing.
        bitmap?.let {
            if (pictureType == PictureType.BANNER) {
                viewModel.backgroundImage.value = it
            } else {
                viewModel.avatarImage.value = it
            }
        }
    }

    override fun requestImage(context: Activity, title: String?, failureDialog: (() -> Unit)?) {
        super<CanRequestImages>.requestImage(context, title, failureDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    /**
     * Coroutines started through this fragment run in the view model's IO scope, so viewModel must
     * already be initialised.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModel.ioScope.coroutineContext
    override fun getViewModel(activity: Activity): CanRequestImages.CameraFileViewModel? = super<CanRequestImages>.getViewModel(activity)

    override fun onGalleryImageResult(activity: Activity, uri: Uri?, resultCode: Int): Job = super<CanRequestImages>.onGalleryImageResult(activity, uri, resultCode)

    override suspend fun loadBitmap(activity: Activity, uri: Uri) = super<CanRequestImages>.loadBitmap(activity, uri)

    override fun onCameraResult(activity: Activity, imageCode: Int) {
        super<CanRequestImages>.onCameraResult(activity, imageCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(CURRENT_PICTURE_TYPE, pictureType)
    }


    /**
     * Asks for the status for the Save button
     */
    fun isSaveEnabled(): Boolean {
        // A null canSave counts as disabled.
        return viewModel.canSave.value == true
    }

    /**
     * Saves the profile.
     */
    suspend fun awaitReady(): Boolean {
        // Unlike the toolbar action, this neither disables the Save action nor clears
        // profileImageBusy.
        return viewModel.saveSettings()
    }

    override fun setProgressVisible(busy: Boolean, progress_bar_holder: FrameLayout) {
        super<ProgressIndicator>.setProgressVisible(busy, progress_bar_holder)
    }

    companion object Factory {
        /**
         * Bundle key under which pictureType is kept across recreation.
         */
        private const val CURRENT_PICTURE_TYPE = "com.prilavik.one.CURRENT_PICTURE_TYPE"

        fun create() = EditProfileFragment()
    }

}
