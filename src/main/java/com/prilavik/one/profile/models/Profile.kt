/*
 * Sealed base with the id, name, description, image and banner that ChannelProfile overrides.
 */
package com.prilavik.one.profile.models

sealed class Profile (
        open val id: Long,
        open val name: String,
        open val description: String?,
        open val image: String?,
        open val banner: String?
)

private const val TAG = "Profile"
