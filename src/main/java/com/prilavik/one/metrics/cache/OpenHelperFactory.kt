/*
 * Builds a MetricsOpenHelper from the configuration's context and name, passing no cursor factory,
 * along with the secret and version fixed here.
 */
package com.prilavik.one.metrics.cache

import androidx.sqlite.db.SupportSQLiteOpenHelper

internal class OpenHelperFactory(private val secret: CharArray, private val version: Int) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return MetricsOpenHelper(configuration.context, configuration.name, null, version, secret)
    }
}
