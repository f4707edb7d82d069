/*
 * Immutable result row of EventQueries.selectEvents. It carries an event's type, control id and
 * start and end calendars, together with the appId, categoryAppId and cardId fields that AppRecord
 * also has, plus the event's name and detail. Equality, hashing and toString each span all twelve
 * fields.
 */
package com.prilavik.one.metrics.cache

import java.util.GregorianCalendar

public class EventRecord (
  val id: Long,
  val metricsId: Long,
  val type: EventType,
  val controlId: String?,
  val start: GregorianCalendar,
  val end: GregorianCalendar,
  val eventId: Long,
  val appId: String,
  val categoryAppId: Long?,
  val cardId: Long?,
  val eventName: String?,
  val eventDetail: String?
) {
    override fun toString(): String = """
  |GetEventsPerApp [
  |  id: $id
  |  metrics_id: $metricsId
  |  type: $type
  |  control_id: $controlId
  |  start: $start
  |  end: $end
  |  id_: $eventId
  |  app_id: $appId
  |  category_app_id: $categoryAppId
  |  card_id: $cardId
  |  id__: $eventName
  |  type_: $eventDetail
  |]
  """.trimMargin()

    /**
     * start and end use Calendar.equals, which also compares time zone and other calendar
     * settings, so the same instant in two zones is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventRecord) return false

        if (id != other.id) return false
        if (metricsId != other.metricsId) return false
        if (type != other.type) return false
        if (controlId != other.controlId) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (eventId != other.eventId) return false
        if (appId != other.appId) return false
        if (categoryAppId != other.categoryAppId) return false
        if (cardId != other.cardId) return false
        if (eventName != other.eventName) return false
        if (eventDetail != other.eventDetail) return false

        return true
    }

    /**
     * Same pattern as AppRecord.hashCode: each field is folded in with a 31 multiplier and nulls
     * count as 0; the calendar hashes follow their equals, so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + metricsId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (controlId?.hashCode() ?: 0)
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + (categoryAppId?.hashCode() ?: 0)
        result = 31 * result + (cardId?.hashCode() ?: 0)
        result = 31 * result + (eventName?.hashCode() ?: 0)
        result = 31 * result + (eventDetail?.hashCode() ?: 0)
        return result
    }
}
