/*
 * Hosts a user's profile in one container. A base profile fragment sits underneath, and three
 * overlay fragments (bookmarks, profile feed and edit profile) slide over it. Each overlay is
 * driven by one boolean LiveData on ProfileViewModel. Setting a flag to true hides the base
 * fragment and adds the overlay under its own tag. Setting it to false shows the base fragment
 * again and removes the overlay. Back presses clear the first true flag rather than leaving the
 * activity, and only fall through to the default handling when no overlay flag is set.
 */
package com.prilavik.one.profile.view.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.prilavik.one.activities.AppFieldContainerActivity
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.viewmodels.ProfileViewModel
import com.prilavik.one.utils.PermissionsDelegate

import kotlinx.coroutines.launch

@Suppress("TooManyFunctions", "LongMethod")
/**
 * Activity that represents an application user's public profile
 *
 * **/
class ProfileActivity : AppFieldContainerActivity(), PermissionsDelegate.HasPermissionsDelegate {

    /**
     * Both stay null until onCreate copies them from the intent extras, so the two getters below
     * return null if called before then.
     */
    private var profileId: Long? = null
    private var profileType: ProfileType? = null

    /**
     * Lazy, so the delegate is fetched only on first use, which in this class is either
     * onActivityResult or onDestroy.
     */
    private val permissionsDelegate: PermissionsDelegate by lazy {
        PermissionsDelegate.getInstance(this)
    }

    /**
     * BackClickHandler
     * - `activity` A [FragmentActivity] object, or null if not set
     * Class that handles the back click event
     * **/
    class BackClickHandler(private val activity: FragmentActivity?) {
        /**
         * onBackClick
         * - `view` An [View] object
         *
         * Simulates the back click event by starting the activities default back click event
         * **/
        fun onBackClick(view: View) {
            // Does nothing when no activity was given. When the host is this ProfileActivity, the
            // call goes through its onBackPressed override, so a toolbar back click closes the top
            // overlay before it ever leaves the screen.
            activity?.onBackPressed()
        }
    }

    /**
     * Assigned in onCreate before any observer is registered. onBackPressed reads it, so back
     * handling relies on onCreate having run.
     */
    private lateinit var viewModel: ProfileViewModel

    override fun finish() {
        super.finish()
        // Plays the reverse of the slide animation set in onCreate, so the screen leaves to the
        // right the way it came in.
        overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    /**
     * getProfileId
     * - return A [Long] object, or null if not set
     *
     * Return the id of the profile
     * **/
    fun getProfileId(): Long? {
        return profileId
    }

    /**
     * getProfileType
     * - return A [ProfileType] object, or null if not set
     *
     * Return the profile type of the profile
     * **/
    fun getProfileType(): ProfileType? {
        return profileType
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are passed to the permissions delegate. super is still
        // called for every code, so fragments receive all results too.
        if (requestCode == 42 ||
            requestCode == 44
        ) {
            permissionsDelegate.reRequestLocationPermission(requestCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        when {
            // The checks run in a fixed order and only one branch runs per press. For example,
            // with both bannerBusy and pictureBusy true, the first back clears bannerBusy and the
            // second clears pictureBusy.
            viewModel.profileImageBusy.value == true -> {
                // Edit Profile
                val editProfileFragment = supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_EDIT_PROFILE_FRAGMENT")
                        as EditProfileFragment?

                if (editProfileFragment != null && editProfileFragment.isSaveEnabled()) {
                    // Shown only when the edit fragment reports save as enabled. "Yes" closes the
                    // overlay at once. "No" launches a coroutine that waits for awaitReady on the
                    // fragment and only then clears the flag.
                    AlertDialog.Builder(this)
                            .setTitle(R.string.profile_unsaved_changes_title)
                            .setMessage(R.string.profile_unsaved_changes_message)
                            .setPositiveButton(R.string.yes_text) { _, _ ->
                                viewModel.profileImageBusy.value = false
                            }
                            .setNegativeButton(R.string.no_text) { _, _ ->
                                launch {
                                    editProfileFragment.awaitReady()
                                    viewModel.profileImageBusy.value = false
                                }
                            }.show()
                } else {
                    // Either no edit fragment is found under the tag or saving is not enabled, so
                    // the overlay closes without asking.
                    viewModel.profileImageBusy.value = false
                }
            }
            viewModel.bannerBusy.value == true -> {
                // Profile Feed
                viewModel.bannerBusy.value = false
            }
            viewModel.pictureBusy.value == true -> {
                // Profile Bookmarks
                viewModel.pictureBusy.value = false
            }
            else -> {
                // No overlay flag is true, so the default back handling runs. That handling can
                // reach finish() and its reverse animation.
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)
        // A missing id extra falls back to -1L. The type extra must be present, because a null
        // value fails the cast to ProfileType.
        val userId = intent.getLongExtra("com.prilavik.one.EXTRA_PROFILE_ID", -1L)
        val type = intent.getSerializableExtra("com.prilavik.one.EXTRA_PROFILE_TYPE") as ProfileType
        val factory = ProfileViewModel.Factory(userId, type)
        viewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        // After recreation the fragment manager restores the base fragment itself, so adding it
        // again here would leave a second copy in the container.
        if (savedInstanceState == null) {
            val profileFragment = ProfileFragment.newInstance(userId, type)
            supportFragmentManager.beginTransaction().run {
                add(
                    R.id.profile_fragment_container,
                    profileFragment,
                    "com.prilavik.one.TAG_PROFILE_FRAGMENT")
                commit()
            }
        }
        // With recursive set to false, only fragments held directly by this manager are seen. The
        // callback stays registered, so each overlay pushed later gets its menu too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object :
                FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                super.onFragmentAttached(fm, f, context)
                f.setHasOptionsMenu(true)
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                f.setHasOptionsMenu(false)
            }
        }, false)

        // Stored only after the view model and the base fragment are set up. From then on the
        // getters return the intent values.
        profileId = userId
        profileType = type
        // The LiveData delivers its current value when the observer becomes active, including
        // after recreation. The findFragmentByTag ?: guard means a restored bookmarks fragment is
        // reused rather than added a second time.
        viewModel.pictureBusy.observe(this, Observer { busy ->
            if (busy == true) {

                // pushBookmarks
                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_BOOKMARKS_FRAGMENT")
                    ?: supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_left)
                        .run {
                            val fragment = BookmarksFragment.create()
                            // The base fragment is hidden rather than removed, so its state and
                            // views survive and the pop branch can simply show it again.
                            supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.run {
                                hide(this)
                            }
                            add(R.id.profile_fragment_container,
                                fragment,
                                "com.prilavik.one.TAG_PROFILE_BOOKMARKS_FRAGMENT")
                            commit()
                        }
            } else {
                // popBookmarks
                supportFragmentManager
                    .findFragmentByTag("com.prilavik.one.TAG_PROFILE_BOOKMARKS_FRAGMENT")?.also { fragment ->
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.activity_slide_in_from_left,
                            R.anim.activity_slide_out_to_right)
                        .run {
                            // Show and remove happen in one transaction with the reverse
                            // animation. If no bookmarks fragment carries the tag, the whole
                            // branch is skipped, so a false value on first observation changes
                            // nothing.
                            supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.also { show(it) }
                            remove(fragment)
                            commit()
                        }
                }
            }
        })
        // Uses the same push and pop pattern for the profile feed overlay. It hands the new
        // fragment the same id and type the activity read from its intent.
        viewModel.bannerBusy.observe(this, Observer { busy ->
            if (busy == true) {

                // pushProfileFeed
                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FEED_FRAGMENT")
                        ?: supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.activity_slide_in_from_right,
                                R.anim.activity_slide_out_to_left)
                            .run {
                                val fragment = ProfileFeedFragment.newInstance(userId, type)
                                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.run {
                                    hide(this)
                                }
                                add(R.id.profile_fragment_container,
                                        fragment,
                                        "com.prilavik.one.TAG_PROFILE_FEED_FRAGMENT")
                                commit()
                            }
            } else {
                // popProfileFeed
                supportFragmentManager
                        .findFragmentByTag("com.prilavik.one.TAG_PROFILE_FEED_FRAGMENT")?.also { fragment ->
                            supportFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.activity_slide_in_from_left,
                                        R.anim.activity_slide_out_to_right)
                                .run {
                                    supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.also { show(it) }
                                    remove(fragment)
                                    commit()
                                }
                        }
            }
        })
        // Uses the same pattern for the edit profile overlay. onBackPressed looks up this fragment
        // by tag to check for unsaved changes before it sets the flag to false.
        viewModel.profileImageBusy.observe(this, Observer { busy ->
            if (busy == true) {

                // pushEditProfile
                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_EDIT_PROFILE_FRAGMENT")
                        ?: supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.activity_slide_in_from_right,
                                R.anim.activity_slide_out_to_left)
                            .run {
                                val fragment = EditProfileFragment.create()
                                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.run {
                                    hide(this)
                                }
                                add(R.id.profile_fragment_container,
                                        fragment,
                                        "com.prilavik.one.TAG_EDIT_PROFILE_FRAGMENT")
                                commit()
                            }
            } else {
                // popEditProfile
                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_EDIT_PROFILE_FRAGMENT")?.also { fragment ->
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.activity_slide_in_from_left,
                                    R.anim.activity_slide_out_to_right)
                            .run {
                                supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PROFILE_FRAGMENT")?.also { show(it) }
                                remove(fragment)
                                // The keyboard is hidden through the currently focused view before
                                // the commit, so input opened in the edit fields does not stay
                                // over the base profile. If nothing has focus, this step is
                                // skipped.
                                currentFocus?.apply {
                                    hideSoftKeyboard()
                                }
                                commit()
                            }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the delegate's location updates when the activity is destroyed. If the delegate
        // was never used before this point, the lazy property creates it here first.
        permissionsDelegate.stopLocationUpdates()
    }
}
