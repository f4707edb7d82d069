/*
 * Holds partner prefix constants and one lazily built Klaxon instance with the date converter,
 * which SurveyData's parse and serialize calls share.
 */
package com.prilavik.one.surveys.models

import com.beust.klaxon.Klaxon
import com.prilavik.one.converters.dateConverter

internal const val QUIZ_PARTNER_PREFIX = "Quiz"
internal const val SURVEY_PARTNER_PREFIX = "Survey"
const val LISTENINGTOOLS_PARTNER_PREFIX = "briribex.listeningtools"

internal val klaxon by lazy {
    Klaxon()
        .converter(dateConverter)
}
