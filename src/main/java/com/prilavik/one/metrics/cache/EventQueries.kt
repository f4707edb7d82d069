/*
 * Transacter exposing one query: EventRecord rows for an appId with nullable start and end.
 */
package com.prilavik.one.metrics.cache

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface EventQueries : Transacter {
  public fun selectEvents(
    appId: String,
    start: Long?,
    end: Long?,
  ): Query<EventRecord>
}
