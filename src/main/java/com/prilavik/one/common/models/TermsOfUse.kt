/*
 * A terms-of-use record whose version, title, content and language may each be null.
 */
package com.prilavik.one.common.models

 data class TermsOfUse(
    val Version: Int? = null,
    val Title: String? = null,
    val Content: String? = null,
    val Language: String? = null
)
