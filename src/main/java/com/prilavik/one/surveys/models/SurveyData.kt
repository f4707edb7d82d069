/*
 * Models a survey or quiz parsed from JSON, with nested intro, progress, questions and answers,
 * and turns it back into JSON through the shared klaxon instance. The companion's functions are
 * the entry points for parsing and serializing; create and createListeningToolQuestionResponse
 * return null when Klaxon yields nothing.
 */
package com.prilavik.one.surveys.models

import android.net.Uri
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.prilavik.one.utils.StringUtils
import java.io.StringReader
import java.util.Date

data class SurveyData(
    val endDate: String,
    val endDateConverted: Date? = StringUtils.parseDate(endDate),
    val intro: Intro,
    val name: String,
    val questions: List<Question>,
    val startDate: String,
    val startDateConverted: Date? = StringUtils.parseDate(startDate),
    val subHeader: String?,
    val type: String,
    val minimumCorrectQuestions: Int?,
    var progress: Progress?,
    val userListeningToolId: String
) {

    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * copy and toString.
     */
    var surveyUri: Uri? = null

    companion object {
        fun create(json: String): SurveyData? = klaxon.parse<SurveyData>(json)
        fun serialize(data: SurveyData) = klaxon.toJsonString(data)
        fun serializeQuestion(data: Question) = klaxon.toJsonString(data)
        fun createListeningToolQuestionResponse(json: String) = klaxon.parse<ListeningToolQuestionResponse>(json)
    }

    data class Intro(
        val text: String
    )

    data class Progress(
        val correctQuestionCount: Int?,
        val answeredQuestionCount: Int,
        val status: String
    )

    data class Question(
        val additionalText: String?,
        val externalId: String,
        val answers: List<Answer>,
        val questionId: Int,
        val text: String,
        val type: String,
        val userListeningToolId: String
    ) {

        data class Answer(
            val answerId: Int,
            var freeFormText: String?,
            val isFreeText: Boolean,
            var isSelected: Boolean,
            val questionId: Int,
            var text: String?,
            val textCharacterLimit: Int?,
            var isCorrect: Boolean?
        )
    }
}
