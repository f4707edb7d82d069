/*
 * SQLDelight converter between GregorianCalendar values and Long columns; decode always builds a
 * fresh calendar from the stored number.
 */
package com.prilavik.one.metrics.cache.date

import com.squareup.sqldelight.ColumnAdapter
import java.util.GregorianCalendar

// Stores calendars as epoch milliseconds.
class CalendarAdapter : ColumnAdapter<GregorianCalendar, Long> {
  override fun decode(databaseValue: Long) = toCalendar(databaseValue)

  override fun encode(value: GregorianCalendar) = value.timeInMillis

  /**
   * Only the instant is restored, in the default time zone and locale, so 0 decodes to the epoch
   * start in local time.
   */
  fun toCalendar(millis: Long) = GregorianCalendar.getInstance().also { it.timeInMillis = millis } as GregorianCalendar
}
