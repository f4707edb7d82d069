/*
 * Extension functions on the MetricsDatabase class reference hand out the schema and new database
 * instances without exposing the internal implementation class.
 */
package com.prilavik.one.metrics.db

import com.prilavik.one.metrics.MetricsDatabase
import com.prilavik.one.metrics.cache.AdapterSet
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

public fun KClass<MetricsDatabase>.schema(): SqlDriver.Schema = MetricsDatabaseImpl.Schema

/**
 * Each call creates a separate MetricsDatabaseImpl with its own query objects over the given
 * driver.
 */
public fun KClass<MetricsDatabase>.newInstance(
  driver: SqlDriver,
  eventAdapter: AdapterSet
): MetricsDatabase = MetricsDatabaseImpl(driver, eventAdapter)
