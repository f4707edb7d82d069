/*
 * Immutable app row with a nullable category link and card link; equality and hashing cover all
 * four fields, and toString prints them under snake_case labels.
 */
package com.prilavik.one.metrics.cache

import kotlin.text.trimMargin

class AppRecord (
  val id: Long,
  val appId: String,
  val categoryAppId: Long?,
  val cardId: Long?
) {
    override fun toString(): String = """
  |App [
  |  id: $id
  |  app_id: $appId
  |  category_app_id: $categoryAppId
  |  card_id: $cardId
  |]
  """.trimMargin()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppRecord) return false

        if (id != other.id) return false
        if (appId != other.appId) return false
        if (categoryAppId != other.categoryAppId) return false
        if (cardId != other.cardId) return false

        return true
    }

    /**
     * Uses a 31 multiplier with 0 for nulls: id 1, appId "a" and both links null give 31*1+97=128,
     * then 3968, then 123008.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + (categoryAppId?.hashCode() ?: 0)
        result = 31 * result + (cardId?.hashCode() ?: 0)
        return result
    }
}
