/*
 * Holds one badge's headline, image URL, timestamp and title, each nullable.
 */
package com.prilavik.one.profile.models

data class Badge(
        val Headline: String?,
        val ImageUrl: String?,
        val TimeStamp: String?,
        val Title: String?
)
