/*
 * Builds the database over one SqlDriver. It creates the app, control and event query objects in
 * declaration order and exposes the app and event ones as summary and queries. It keeps the
 * AdapterSet, which EventQueriesImpl reads through this reference whenever it decodes a row.
 * Schema reports version 1 and creates the event, control and app tables.
 */
package com.prilavik.one.metrics.db

import com.prilavik.one.metrics.MetricsDatabase
import com.prilavik.one.metrics.cache.AdapterSet
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class MetricsDatabaseImpl(
    driver: SqlDriver,
    val eventAdapter: AdapterSet
) : TransacterImpl(driver), MetricsDatabase {
    /**
     * eventAdapter is a constructor property, so it is already set when EventQueriesImpl is given
     * this. The query objects only read it while mapping rows.
     */
    private val appQueries: AppQueriesImpl = AppQueriesImpl(this, driver)

    init {
        ControlQueriesImpl(this, driver)
    }

    private val eventQueries: EventQueriesImpl = EventQueriesImpl(this, driver)

    /**
     * summary returns the app-table query object and queries returns the event-table one. Each
     * returns the single instance built in this constructor.
     */
    override val summary: AppQueriesImpl get() = appQueries

    override val queries: EventQueriesImpl get() = eventQueries

    object Schema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            driver.execute(null,
                "CREATE TABLE event(\n" +
                        "    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "    metrics_id INTEGER NOT NULL,\n" +
                        "    type TEXT NOT NULL,\n" +
                        "    control_id TEXT,\n" +
                        "    start INTEGER NOT NULL,\n" +
                        "    end INTEGER NOT NULL,\n" +
                        "    FOREIGN KEY (metrics_id) REFERENCES app(id),\n" +
                        "    FOREIGN KEY (control_id) REFERENCES control(id)\n" +
                        ")", 0)
            driver.execute(null,
                "CREATE TABLE control(\n" +
                        "    id TEXT NOT NULL PRIMARY KEY,\n" +
                        "    type TEXT NOT NULL\n" +
                        ")", 0)
            // The UNIQUE triple of app_id, category_app_id and card_id is the same key that
            // EventsPerAppQuery filters on to find an app's events.
            driver.execute(null,
                "CREATE TABLE app (\n" +
                        "    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "    app_id TEXT NOT NULL,\n" +
                        "    category_app_id INTEGER,\n" +
                        "    card_id INTEGER,\n" +
                        "    UNIQUE(app_id, category_app_id, card_id)\n" +
                        ")", 0)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {}
    }
}
