/*
 * Distinguishes a banner picture from a profile picture.
 */
package com.prilavik.one.profile.models

enum class PictureType { BANNER, PROFILE }
