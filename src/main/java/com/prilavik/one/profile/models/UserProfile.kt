/*
 * Builds a UserProfile from a required JSON object plus an optional second object that supplies
 * extra fields. The companion's create reads each field, turning absent or JSON-null values into
 * null (or an empty display name), and passes the About Me text through HtmlTextFormatter. The
 * data class hands id, name, aboutMe, image and banner up to Profile, so those five serve as the
 * shared profile fields. Malformed input surfaces as an IllegalArgumentException after being
 * logged.
 */
package com.prilavik.one.profile.models

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.text.HtmlTextFormatter
import com.prilavik.one.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * name is the only non-null text field, which is why create substitutes an empty string for a
 * missing display name; map defaults to null and create never fills it.
 */
data class UserProfile(
    override val id: Long,
    val firstName: String?,
    val lastName: String?,
    override val name: String,
    val email: String?,
    val contactEmail: String?,
    override val image: String?,
    override val banner: String?,
    val title: String?,
    val aboutMe: String?,
    val department: String?,
    val location: String?,
    val skills: String?,
    val points: String?,
    val phone: String?,
    val expertise: String?,
    val modifiedDate: Date?,
    val revision: String?,
    val enableChat: Boolean,
    val map: Map<String, ProfileSetting>? = null,
    val employerDomain: String? = null,
) : Profile(id, name, aboutMe, image, banner) {
    companion object {
        /**
         * OneUserId is the one key that must be present, because getLong throws for a missing key,
         * and that JSONException becomes an IllegalArgumentException.
         */
        fun create(json: JSONObject, briribexJson: JSONObject?): UserProfile {
            try {
                val oneUserId = json.getLong("OneUserId")
                // isNull is true both for a missing key and for an explicit JSON null, so checking
                // it first keeps getString from throwing on absent optional fields.
                val firstName = if (json.isNull(ProfileKey.FIRST_NAME.value)) null else json.getString(
                    ProfileKey.FIRST_NAME.value
                )
                val lastName = if (json.isNull(ProfileKey.LAST_NAME.value)) null else json.getString(
                    ProfileKey.LAST_NAME.value
                )
                // Unlike the other text fields, a missing display name yields "" because the
                // constructor's name parameter cannot be null.
                val displayName =
                    if (json.isNull(ProfileKey.DISPLAY_NAME.value)) "" else json.getString(ProfileKey.DISPLAY_NAME.value)
                val email = if (json.isNull(ProfileKey.EMAIL.value)) null else json.getString(ProfileKey.EMAIL.value)
                val contactEmail = if (json.isNull(ProfileKey.CONTACT_EMAIL.value)) null else json.getString(
                    ProfileKey.CONTACT_EMAIL.value
                )
                // Image, Banner, ModifiedDate and Revision are read by literal key names rather
                // than through ProfileKey.
                val image = if (json.isNull("Image")) null else json.getString("Image")
                val banner = if (json.isNull("Banner")) null else json.getString("Banner")
                val title = if (json.isNull(ProfileKey.TITLE.value)) null else json.getString(ProfileKey.TITLE.value)
                val aboutMe: String? =
                    if (json.isNull(ProfileKey.ABOUT_ME.value)) null else json.getString(
                        ProfileKey.ABOUT_ME.value
                    )
                val department =
                    if (json.isNull(ProfileKey.DEPARTMENT.value)) null else json.getString(ProfileKey.DEPARTMENT.value)
                val location =
                    if (json.isNull(ProfileKey.LOCATION.value)) null else json.getString(ProfileKey.LOCATION.value)
                val skills = if (json.isNull(ProfileKey.SKILLS.value)) null else json.getString(ProfileKey.SKILLS.value)
                val phone = if (json.isNull(ProfileKey.PHONE.value)) null else json.getString(ProfileKey.PHONE.value)
                val expertise =
                    if (json.isNull(ProfileKey.EXPERTISE.value)) null else json.getString(ProfileKey.EXPERTISE.value)
                // When ModifiedDate is absent, null is what gets passed to StringUtils.parseDate,
                // so the resulting date depends on how that function treats null.
                val modifiedDate =
                    StringUtils.parseDate(if (json.isNull("ModifiedDate")) null else json.getString("ModifiedDate"))
                val revision = if (json.isNull("Revision")) null else json.getString("Revision")
                // optBoolean returns true when the key is missing or its value cannot be read as a
                // boolean, so chat stays enabled by default.
                val enableChat = json.optBoolean("EnableChat", true)
                // points and employerDomain come only from the second object, so both stay null
                // when briribexJson is null.
                val points: String? =
                    if (briribexJson != null && !briribexJson.isNull("points")) briribexJson.getString("points") else null
                val employerDomain: String? =
                    if (briribexJson != null && !briribexJson.isNull("employer_domain")) briribexJson.getString("employer_domain") else null
                // Only a non-null aboutMe is run through HtmlTextFormatter, so a missing About Me
                // stays null and is passed to Profile as null.
                return UserProfile(
                    oneUserId,
                    firstName,
                    lastName,
                    displayName,
                    email,
                    contactEmail,
                    image,
                    banner,
                    title,
                    aboutMe?.let { HtmlTextFormatter.format(it) },
                    department,
                    location,
                    skills,
                    points,
                    phone,
                    expertise,
                    modifiedDate,
                    revision,
                    enableChat,
                    map = null,
                    employerDomain = employerDomain,
                )
            } catch (e: JSONException) {
                // Only JSONException is caught here; any exception thrown by parseDate or the
                // formatter passes through without being logged.
                AppLogger.logEvent("Unexpected JSON while parsing user profile.", e, "Profile")
                // The original JSONException is kept as the cause, so callers handle one exception
                // type while the parse failure detail is preserved.
                throw IllegalArgumentException("JSON not as expected.", e)
            }
        }
    }
}
