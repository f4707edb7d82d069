package com.prilavik.one.profile.view.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType

/*
 * Helpers for loading profile banner and profile images.
 * - Profile banners:
 * If the color is present and the image url is null, the color
 * will be set as the image of the ImageView. If the image url is not null a callback
 * can be provided for custom fallback.
 * - Profile images:
 * Static or dynamic fallback images will be used if the image url is null or invalid.
 */

/**
 * Load a profile banner from a url, falling back to the profile color.
 */
fun loadBanner(
    fragment: Fragment,
    banner: ImageView,
    bannerUrl: String?,
    profileColor: Int?,
    errorCallback: ((Boolean, Drawable?) -> Unit)? = null
) {
    // The profile color serves as the loader's error image and as the direct image when there is
    // no url.
    val errorDrawable = profileColor?.let {
        ColorDrawable(profileColor)
    }

    if (bannerUrl != null) {
        ImageLoader.loadIntoFragment(
            fragment,
            bannerUrl,
            banner,
            placeholder = errorDrawable,
            listener = errorCallback
        )
    } else if (errorDrawable != null) {
        // With neither url nor color, the banner keeps whatever it showed before.
        banner.setImageDrawable(errorDrawable)
    }
}

fun loadProfileImage(
    fragment: Fragment,
    profile: ImageView, profileImage: String?,
    profileName: String?,
    type: ProfileType
) {
    // Returns without loading anything when the fragment has no activity.
    val resources = fragment.activity?.resources ?: return

    val fallbackDrawable: Drawable? = when (type) {
        ProfileType.CHANNEL -> {
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_channel_fallback_with_background,
                null
            )
        }
        ProfileType.USER -> {
            // A user with a null name gets no fallback image.
            profileName?.let {
                val iconSize =
                    resources.getDimensionPixelOffset(R.dimen.profile_picture_size_expanded)

                // Do not use full name for avatar.
                val avatarName = if (profileName.isNotEmpty()) {
                    // Initials come from the first two whitespace-separated parts, for example
                    // "Ada Byron King" gives "AB". A leading space yields an empty first part that
                    // still counts, so " Ada Byron" gives only "A".
                    profileName.split(Regex("\\s+")).take(2).fold(StringBuilder()) {
                        builder: StringBuilder,
                        nameSection: String ->
                        if (nameSection.isNotBlank()) {
                            builder.append(nameSection[0])
                        }

                        builder
                    }.toString()
                } else {
                    // An empty name is passed through unchanged.
                    profileName
                }

                val bitmap = ImageUtils.createTextAvatar(
                    avatarName,
                    Size(iconSize, iconSize)
                )
                BitmapDrawable(resources, bitmap)
            }
        }
    }

    if (profileImage != null) {
        // Crops the loaded image to a circle and shows the fallback if loading fails.
        ImageLoader.loadIntoFragment(
            fragment,
            profileImage,
            profile,
            placeholder = fallbackDrawable,
            circleCrop = true
        )
    } else if (fallbackDrawable != null) {
        profile.setImageDrawable(fallbackDrawable)
    }
}
