/*
 * Program settings holder; corp feeds AppResourceResolver's tenant key, and only injectUserID is
 * mutable, defaulting to true.
 */
package com.prilavik.one.auth.models

data class ProgramDetails (
  val corp: String? = null,
  val imageUrl: String? = null,
  val watermark: String? = null,
  val description: String? = null,
  var injectUserID: Boolean? = true,
  val briribexONETenant: Boolean = true,
  val briribexONEDomain: String? = null,
)
