/*
 * Name and code pair whose toString gives the name, or empty text when the name is null.
 */
package com.prilavik.one.auth.models

data class CompanyProgramcodeMapItem (
  val Name: String? = null,
  val Code: String? = null
) {
  override fun toString(): String {
    return Name ?: ""
  }
}
