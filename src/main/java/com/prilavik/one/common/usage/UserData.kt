/*
 * Keeps the signed-in user's profile as a single shared object, filled by loadFromJson either from
 * server JSON or, on first access, from JSON saved earlier in SecurePreferences. loadFromJson
 * stores the names under a lock, reads the other fields, starts an asynchronous load of the
 * profile image and then saves the same JSON so the next start restores it. The loaded drawable
 * reaches the UI in two ways: through LiveData observers, and through ImageViews registered with
 * bindImageView, which are updated directly. clear() undoes all of this, including the saved JSON.
 */
package com.prilavik.one.common.usage

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.request.target.Target
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.NamedItem
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.utils.SecurePreferences
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Information about the currently logged-in user
 */
object UserData : NamedItem {

    private val lock = Any()

    /**
     * The set's keys are weak, so a bound ImageView that nothing else references drops out without
     * an explicit unbind.
     */
    private val imageViews = Collections.newSetFromMap(WeakHashMap<ImageView, Boolean>())
    /**
     * Holds the current drawable so a newly bound view gets it at once, while LiveData observers
     * receive it later through postValue.
     */
    private var profileImage: Drawable? = null
    private val profileImageData = MutableLiveData<Drawable>()
    val profileImageLive: LiveData<Drawable>
        get() = profileImageData

    var firstName: String? = null
        get() = synchronized(lock) { field }
        private set
    var fullName: String? = null
        get() = synchronized(lock) { field }
        private set
    var imageUrl: String? = null
        private set
    var userId: Long? = null
        get() = synchronized(lock) { field }
        private set
    private var companyName: String? = null
    var companyDisplayName: String? = null
        private set


    /**
     * Runs on first access: removes three keys, then restores the fields from the saved JSON,
     * which also starts an image load and saves the same JSON again.
     */
    init {
        SecurePreferences.edit().remove("firstname").remove("lastname").remove("fullname").apply()
        SecurePreferences.getString("com.prilavik.one.PREF_KEY_USER_DATA", null)?.let {
            loadFromJson(JSONObject(it))
        }
    }

    private fun loadProfileImage() {
        // Runs on the main dispatcher because setProfileImage touches ImageViews; when imageUrl is
        // null, nothing is loaded and the previous image stays.
        GlobalScope.launch(Dispatchers.Main) {
            imageUrl?.let {
                // SIZE_ORIGINAL keeps the source dimensions.
                val image = ImageLoader.loadImageForUrl(it, width = Target.SIZE_ORIGINAL, height = Target.SIZE_ORIGINAL, circleCrop = true)
                setProfileImage(image)
            }
        }
    }

    private fun saveUserData(userJson: JSONObject) {
        SecurePreferences.edit().putString("com.prilavik.one.PREF_KEY_USER_DATA", userJson.toString()).apply()
    }

    private fun storeNames(firstName: String?, lastName: String?, fullName: String?) {
        synchronized(lock) {
            this.firstName = firstName
            this.fullName = fullName
        }
    }

    fun bindImageView(imageView: ImageView) {
        imageView.setImageDrawable(profileImage)
        imageViews.add(imageView)
    }

    fun clear() {
        imageViews.clear()

        // Remove saved data.
        with(SecurePreferences.edit()) {
            remove("com.prilavik.one.PREF_KEY_USER_DATA")
            apply()
        }

        firstName = null
        fullName = null
        setProfileImage(null)
        imageUrl = null
        userId = null
        companyName = null
        companyDisplayName = null
    }

    fun loadFromJson(json: JSONObject) {
        AppLogger.logError("Obtained user information")
        storeNames(
            if (json.isNull("FirstName")) null else json.getString("FirstName"),
            if (json.isNull("LastName")) null else json.getString("LastName"),
            if (json.isNull("FullName")) null else json.getString("FullName")
        )
        imageUrl = if (json.isNull("ImageUrl")) null else json.getString("ImageUrl")
        // A missing OneUserId gives 0 rather than null, so userId is null only before loading or
        // after clear().
        userId = json.optLong("OneUserId", 0L)
        companyName = if (json.isNull("CompanyName")) null else json.getString("CompanyName")
        companyDisplayName =
            if (json.isNull("CompanyDisplayName")) null else json.getString("CompanyDisplayName")
        loadProfileImage()
        saveUserData(json)
    }

    fun setProfileImage(drawable: Drawable?) {
        profileImage = drawable
        profileImageData.postValue(drawable)
        // Every bound view that is still alive receives the same drawable, including null after
        // clear().
        for (imageView in imageViews)
            imageView.setImageDrawable(profileImage)
    }

    override val name: String?
        get() = companyName

    override val description
        get() = Token.getProgramCode()
}
