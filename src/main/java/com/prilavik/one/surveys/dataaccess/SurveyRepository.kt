/*
 * Fetches survey data from a URI over HTTP, keeps each parsed survey in a cache shared by all
 * instances and keyed by that URI, and sends quiz answers, survey responses and quiz resets back
 * to the server. Callers observe the SurveyStatusData returned by loadSurveyData, where status
 * goes to LOADING and then COMPLETE or ERROR, and the survey itself is set alongside it. Network
 * calls run on Dispatchers.IO or in the caller's suspend context, and LiveData values are set on
 * the main dispatcher or posted. The suspend methods need a SurveyData whose surveyUri is set,
 * which loadSurveyData does before caching it.
 */
package com.prilavik.one.surveys.dataaccess

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.surveys.models.ListeningToolType
import com.prilavik.one.surveys.models.SurveyData
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.PartnerContent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SurveyRepository(private val scope: CoroutineScope,
                                private val oneData: OneData,
                                context: Context) : CoroutineScope {
    /**
     * Delegating to the supplied scope's context means the launch in loadSurveyData runs under
     * that scope's job and ends when it is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * True only for tracker content with no join link; any other content, including null, gives
     * false.
     */
    val isJoinLinkMissing: Boolean
        get() {
            val partnerContent: PartnerContent? = oneData.content.partnerContent
            return when (partnerContent) {
                is PartnerContent.TrackerContent -> partnerContent.joinActivityLink == null
                else -> false
            }
        }

    companion object {
        /**
         * LinkedHashMap keeps entries in insertion order. Entries are added by loadSurveyData
         * after a successful parse and replaced by trackResponse on success.
         */
        private val surveyCache = LinkedHashMap<Uri, SurveyData>()
        /**
         * Typed as a read-only Map, but it is the same live instance, so later loads show up
         * through it.
         */
        fun getSurveyCache(): Map<Uri, SurveyData> {
            return surveyCache
        }

        var isQuizActive: Boolean = false
            private set

        /**
         * A null URI gives None, and a URI not yet cached falls back to Survey, for example while
         * the first load is still in flight; otherwise the type is mapped from the cached survey's
         * type value.
         */
        fun getListeningToolType(surveyDataUri: Uri?): ListeningToolType {
            surveyDataUri ?: return ListeningToolType.None
            val surveyData = surveyCache[surveyDataUri]
            return when (surveyData) {
                null -> ListeningToolType.Survey
                else -> ListeningToolType.getBySurveyTypeValue(surveyData.type)
            }
        }

        fun clearCache() {
            surveyCache.clear()
        }

        fun setQuizActive(active: Boolean) {
            isQuizActive = active
        }
    }

    /**
     * Sets LiveData values directly, so it must be called on the main thread. It returns the same
     * SurveyStatusData object on every call.
     */
    fun loadSurveyData(surveyDataUri: Uri): SurveyStatusData {
        statusLive.value = LoadStatus.LOADING

        val cachedData = surveyCache[surveyDataUri]
        // A cache hit lets observers show content right away, and the fresh fetch overwrites it
        // when it arrives.
        if (cachedData != null) {
            surveyDataLive.value = cachedData
        }

        launch(Dispatchers.IO) {
            val surveyResult = HttpHelper.get(surveyDataUri.toString(),
                    relativePath = false, requireToken = true)

            var surveyData: SurveyData? = null
            // Only a JsonResult is treated as a reply; any other result ends in ERROR and leaves
            // the data unchanged.
            if (surveyResult is JsonResult) {
                try {
                    surveyData = when {
                        // The body is parsed only for a successful response; otherwise surveyData
                        // stays null.
                        null != surveyResult.response && surveyResult.response?.isSuccessful == true ->
                            SurveyData.create(surveyResult.data.toString())
                        else ->
                            null
                    }
                } catch (ex: Exception) {
                    AppLogger.logInfo("Could not parse activity data: " + ex.message, ex)
                    statusLive.postValue(LoadStatus.ERROR)
                }

                if (surveyData != null) {
                    // Stamping the URI here lets trackQuiz, trackResponse and resetQuiz build
                    // their endpoints from it.
                    surveyData.surveyUri = surveyDataUri
                    surveyCache[surveyDataUri] = surveyData
                }

                // Data is set before status, so an observer reacting to COMPLETE already sees the
                // new survey. A null result clears the data and gives ERROR.
                withContext(Dispatchers.Main) {
                    try {
                        surveyDataLive.value = surveyData
                        statusLive.value = if (surveyData == null) LoadStatus.ERROR else LoadStatus.COMPLETE
                    } catch (ex: Exception) {
                        AppLogger.logInfo("Survey Repository: Could not parse activity data: " + ex.message, ex)
                        statusLive.value = LoadStatus.ERROR
                    }
                }
            } else {
                statusLive.postValue(LoadStatus.ERROR)
            }
        }

        return surveyStatus
    }

    /**
     * Sets LoadStatus on the calling thread before the request, so it must be called from the main
     * thread. A null survey is only logged, and a missing surveyUri throws.
     */
    suspend fun resetQuiz(surveyData: SurveyData?) {
        surveyData ?: run {
            AppLogger.logInfo("Could not send the survey activity data, because it's null")
            return
        }

        statusLive.value = LoadStatus.LOADING

        val httpUrl = surveyData.surveyUri ?: throw IllegalStateException("SurveyData::surveyUri needs to be set when creating SurveyData objects.")

        // For example, a survey URI ending in /surveys/7 becomes /surveys/7/responses/.
        val responsesUrl = httpUrl.toString() + "/responses/"

        val result = HttpHelper.delete(responsesUrl,
                relativePath = false, requireToken = true)

        withContext(Dispatchers.Main) {
            statusLive.value = when {
                result.response?.isSuccessful == true -> LoadStatus.COMPLETE
                else -> LoadStatus.ERROR
            }
        }
    }

    suspend fun trackQuiz(surveyData: SurveyData?, question: SurveyData.Question) {
        surveyData ?: run {
            AppLogger.logInfo("Could not send the survey activity data, because it's null")
            return
        }

        statusLive.value = LoadStatus.LOADING

        val httpUrl = surveyData.surveyUri ?: throw IllegalStateException(
                "SurveyData::surveyUri needs to be set when creating SurveyData objects.")

        // The question is PUT to <surveyUri>/question/<externalId>, the same endpoint
        // trackResponse uses.
        val questionUrl = httpUrl.toString() + "/question/" + question.externalId
        val questionData = SurveyData.serializeQuestion(question)
        val result = HttpHelper.put(questionUrl, questionData,
                relativePath = false, requireToken = true)

        withContext(Dispatchers.Main) {
            statusLive.value =
                when {
                    result.response?.isSuccessful == true -> {
                        val listeningToolQuestionResponse = SurveyData.createListeningToolQuestionResponse(result.data.toString())
                        listeningToolQuestionResponse?.also {
                            // Server progress is copied onto the caller's SurveyData object, so
                            // holders of that object see it.
                            surveyData.progress = it.progress

                            // Takes the first answer that the server response flags as correct.
                            val correctAnswerData = it.question.answers.firstOrNull { answerData -> answerData.isCorrect == true }

                            // Mark only the answer reported as correct by the server
                            withContext(Dispatchers.Main) {
                                // Each local answer is first reset to false. Only answers whose
                                // answerId matches the server's correct answer become true, so if
                                // the server marks none, all of them stay false.
                                question.answers.forEach { answer ->
                                    answer.isCorrect = false
                                    val answerId = answer.answerId

                                    if (correctAnswerData != null && answerId == correctAnswerData.answerId) {
                                        answer.isCorrect = true
                                    }
                                }

                                statusLive.value = LoadStatus.COMPLETE
                            }
                        }.run {
                            // A successful response yields COMPLETE whether or not its body
                            // parsed.
                            LoadStatus.COMPLETE
                        }
                    }
                    else -> LoadStatus.ERROR
                }
        }
    }

    /**
     * Sends the same PUT as trackQuiz but ignores the response body. On success it stores this
     * object in the cache under its URI, so later loads and getListeningToolType use it.
     */
    suspend fun trackResponse(surveyData: SurveyData?, question: SurveyData.Question) {
        surveyData ?: run {
            AppLogger.logInfo("Could not send the survey activity data, because it's null")

            return
        }

        statusLive.value = LoadStatus.LOADING

        val httpUrl = surveyData.surveyUri ?: throw IllegalStateException(
                "SurveyData::surveyUri needs to be set when creating SurveyData objects.")

        val responseUrl = httpUrl.toString() + "/question/" + question.externalId
        val responseJson = SurveyData.serializeQuestion(question)

        val result = HttpHelper.put(responseUrl, responseJson,
                relativePath = false, requireToken = true)

        withContext(Dispatchers.Main) {
            statusLive.value = when {
                result.response?.isSuccessful == true -> {
                    surveyCache[httpUrl] = surveyData
                    LoadStatus.COMPLETE
                }
                else -> LoadStatus.ERROR
            }
        }
    }

    enum class LoadStatus {
        COMPLETE, LOADING, ERROR
    }

    /**
     * Pairs the read-only status stream with the survey stream so callers cannot set either one.
     */
    data class SurveyStatusData(val status: LiveData<LoadStatus>, val data: LiveData<SurveyData?>)

    private val statusLive = MutableLiveData<LoadStatus>()
    private val surveyDataLive = MutableLiveData<SurveyData?>()
    private val surveyStatus: SurveyStatusData

    init {
        // distinctUntilChanged drops repeated equal surveys, while status is exposed unfiltered so
        // each LOADING, COMPLETE or ERROR still reaches observers.
        val surveyData = surveyDataLive.distinctUntilChanged()
        surveyStatus = SurveyStatusData(statusLive, surveyData)
    }
}
