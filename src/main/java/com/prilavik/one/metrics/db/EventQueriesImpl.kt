/*
 * Fetches the events of one app, identified by app_id plus nullable category and card ids. Each
 * event comes joined with its app row and, where one exists, its control row. The
 * no-argument-mapper selectEvents wraps the generic overload with a mapper that builds an
 * EventRecord. The generic overload reads twelve columns by position and decodes type, start and
 * end through the database's eventAdapter. EventsPerAppQuery builds its SQL each time it executes,
 * from the ids it captured when constructed.
 */
package com.prilavik.one.metrics.db

import com.prilavik.one.metrics.cache.EventRecord
import com.prilavik.one.metrics.cache.EventType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.GregorianCalendar

internal class EventQueriesImpl(
    private val database: MetricsDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), com.prilavik.one.metrics.cache.EventQueries {
    private val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun selectEvents(
        appId: String,
        categoryAppId: Long?,
        cardId: Long?
    ): Query<EventRecord> = selectEvents(
        appId,
        categoryAppId,
        cardId,
        mapper = { id: Long, metrics_id: Long, type: EventType, control_id: String?, start:
                GregorianCalendar, end: GregorianCalendar, app_id: Long, app_appId: String,
                  app_categoryAppId: Long?, app_cardId: Long?, control_id_: String?, control_type: String? ->
            EventRecord(
                id, metrics_id, type, control_id, start, end, app_id, app_appId, app_categoryAppId,
                app_cardId, control_id_, control_type
            )
        }
    )

    /**
     * SELECT * returns event's six columns, then app's four, then control's two. That gives
     * indices 0 to 5 for event, 6 to 9 for app and 10 to 11 for control. The control columns are
     * read as nullable because the LEFT OUTER JOIN yields NULL for events without a control, even
     * though the schema declares them NOT NULL.
     */
    fun <T : Any> selectEvents(
        appId: String,
        categoryAppId: Long?,
        cardId: Long?,
        mapper: (id: Long, metrics_id: Long, type: EventType, control_id: String?, start: GregorianCalendar, end: GregorianCalendar, app_id: Long, app_appId: String, app_categoryAppId: Long?, app_cardId: Long?, control_id_: String?, control_type: String?) -> T
    ): Query<T> = EventsPerAppQuery(appId, categoryAppId, cardId) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            database.eventAdapter.typeAdapter.decode(cursor.getString(2)!!),
            cursor.getString(3),
            database.eventAdapter.startAdapter.decode(cursor.getLong(4)!!),
            database.eventAdapter.endAdapter.decode(cursor.getLong(5)!!),
            cursor.getLong(6)!!,
            cursor.getString(7)!!,
            cursor.getLong(8),
            cursor.getLong(9),
            cursor.getString(10),
            cursor.getString(11)
        )
    }

    /**
     * This is an inner class so that execute can reach the outer driver, and the constructor can
     * pass the outer queries list to Query.
     */
    private inner class EventsPerAppQuery<out T : Any>(
        val appId: String,
        val categoryAppId: Long?,
        val cardId: Long?,
        mapper: (SqlCursor) -> T
    ) : Query<T>(queries, mapper) {
        // A NULL column only matches a bound NULL with IS, not with =
        override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT * FROM event
    |INNER JOIN app ON event.metrics_id = app.id
    |LEFT OUTER JOIN control ON event.control_id = control.id
    |WHERE app.app_id = ? AND app.category_app_id ${ if (categoryAppId == null) "IS" else "=" } ? AND app.card_id ${ if (cardId == null) "IS" else "=" } ?
    """.trimMargin(), 3) {
            // All three parameters are always bound, even when null. For example, categoryAppId =
            // null and cardId = 5 produce "category_app_id IS ? AND card_id = ?" with NULL bound
            // to 2 and 5 bound to 3.
            bindString(1, appId)
            bindLong(2, categoryAppId)
            bindLong(3, cardId)
        }

        override fun toString(): String = "Event.sq:getEventsPerApp"
    }
}
