/*
 * Transacter exposing a single argument-free query that yields AppRecord rows.
 */
package com.prilavik.one.metrics.cache

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AppQueries : Transacter {
  public fun selectApps(): Query<AppRecord>
}
