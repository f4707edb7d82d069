/*
 * Pairs a SurveyData question with a SurveyData progress value.
 */
package com.prilavik.one.surveys.models

data class ListeningToolQuestionResponse(val question: SurveyData.Question, val progress : SurveyData.Progress)
