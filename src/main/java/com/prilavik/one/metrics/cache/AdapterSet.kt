/*
 * Bundles the column adapters MetricsDatabase needs: EventType to String, and start and end
 * calendars to Long.
 */
package com.prilavik.one.metrics.cache

import com.squareup.sqldelight.ColumnAdapter
import java.util.GregorianCalendar

class AdapterSet(
    val typeAdapter: ColumnAdapter<EventType,String>,
    val startAdapter: ColumnAdapter<GregorianCalendar,Long>,
    val endAdapter: ColumnAdapter<GregorianCalendar,Long>
)
