/*
 * Maps a partner survey-type string to a tool type by exact, case-sensitive match; null or
 * unmatched strings give None.
 */
package com.prilavik.one.surveys.models

enum class ListeningToolType(val partnerValue: String) {
    None(""), Quiz("Quiz"), Survey("Survey");

    companion object {
        fun getBySurveyTypeValue(surveyValue : String?): ListeningToolType {
            if (surveyValue == null) return None
            ListeningToolType.values().forEach {
                if (it.partnerValue == surveyValue) {
                    return it
                }
            }
            return None
        }
    }
}
