/*
 * Loads a survey or quiz through SurveyRepository from the tracker's listening tool URL and
 * exposes it to a screen as LiveData: the question list, tool type, loading flag, progress and
 * inset sizes. The fetcher's data LiveData drives the rest: mapping it builds QuestionViewModel
 * items, finds the first unanswered question, then scrolls and updates progress, or publishes the
 * result when every question is answered. Status dialogs appear only after the host calls
 * observeState. recyclerView, messageListener and retakeCallback must be set before data arrives
 * to take part. Coroutines run on the Main dispatcher under a SupervisorJob, so one failing child
 * does not cancel the others.
 */
package com.prilavik.one.surveys.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.Spanned
import android.util.TypedValue
import androidx.core.text.HtmlCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.dataaccess.SurveyRepository
import com.prilavik.one.surveys.models.CustomMessage
import com.prilavik.one.surveys.models.ListeningToolType
import com.prilavik.one.surveys.models.SurveyData
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.utils.GenericMessageDialog
import com.prilavik.one.utils.GenericMessageType
import com.prilavik.one.utils.SingleLiveEvent
import java.text.SimpleDateFormat
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SurveyViewModel(
    private val app: Application,
    private val oneData: OneData,
    private val context: Context
) : AndroidViewModel(app), CoroutineScope {

    private val job = SupervisorJob()
    private val repository = SurveyRepository(this, oneData, context)
    /**
     * Construction throws unless partnerContent is TrackerContent with a non-null
     * listeningToolUrl, so every instance has a fetcher; the unchecked cast in trackerContent
     * below runs after this check because property initializers run in declaration order.
     */
    private val fetcher = (oneData.content.partnerContent as? PartnerContent.TrackerContent)
        ?.listeningToolUrl?.let { repository.loadSurveyData(it) }
        ?: throw IllegalStateException("ListeningToolsUrl missing in OneData")

    private val surveyLiveData = fetcher.data
    val toolTypeLiveData: LiveData<ListeningToolType> = surveyLiveData.map {
        SurveyRepository.getListeningToolType(it?.surveyUri)
    }
    private val retakeEvent = SingleLiveEvent<Unit>()
    val surveyPresentLiveData: LiveData<Boolean> = surveyLiveData.map {
        it != null
    }
    private val trackerContent = (oneData.content.partnerContent as PartnerContent.TrackerContent)
    val progressLiveData: MutableLiveData<Int> = MutableLiveData()
    val progressTextLiveData: MutableLiveData<String> = MutableLiveData()

    init {
        oneData.content.title
        toSpanned(trackerContent.strategyText)
    }

    val questionsLiveData: LiveData<MutableLiveData<ArrayList<QuestionViewModel>>?> =
        surveyLiveData.map {
            it?.let { data -> buildQuestions(data) }
        }
    private val questionItems: ArrayList<QuestionViewModel> = ArrayList()

    init {
        dateRange
        toSpanned(trackerContent.shortDescription + trackerContent.longDescription)
    }

    val loadingLiveData: LiveData<Boolean> =
        fetcher.status.map { it == SurveyRepository.LoadStatus.LOADING }
    /**
     * Index of the first question without a valid answer, or -1 when none is found.
     */
    private var firstUnansweredIndex = -1

    var recyclerView: RecyclerView? = null
    var messageListener: ((message: CustomMessage?, success: Boolean) -> Unit)? = null
    var retakeCallback: (() -> Unit)? = null

    /**
     * Throws when nothing has loaded, so callers such as publishResult and retakeQuiz need data to
     * be present first.
     */
    val surveyData: SurveyData
        get() = surveyLiveData.value ?: throw IllegalStateException("Survey data can't be null")

    val questionCount: Int
        get() {
            return surveyLiveData.value?.questions?.size ?: 0
        }

    /**
     * Pixel height of the action bar plus the status bar.
     */
    val topInset
        get() = actionBarHeight + statusBarHeight

    val bottomInset: Float
        get() {
            // Reads the platform's navigation bar dimension by name; the inset is 0 when the
            // resource is not found.
            val resourceId = app.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            var result = 0f
            if (resourceId > 0) {
                result = app.resources.getDimensionPixelSize(resourceId).toFloat()
            }
            return result
        }

    val statusBarInset: Float
        get() = statusBarHeight

    private fun toSpanned(string: String?): Spanned {
        return HtmlCompat.fromHtml(string ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    private val actionBarHeight: Float
        get() {
            val tv = TypedValue()
            // Falls back to 50 pixels when the theme defines no actionBarSize.
            return if (app.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, app.resources.displayMetrics).toFloat()
            } else {
                50f
            }
        }

    private val statusBarHeight: Float
        get() {
            // The default is 25dp in pixels, rounded up; at density 2.625 that is 65.625, which
            // becomes 66. A system status_bar_height dimension replaces it when present.
            var result = ceil(25 * app.resources.displayMetrics.density)
            val resourceId = app.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = app.resources.getDimensionPixelSize(resourceId).toFloat()
            }
            return result
        }

    @get:SuppressLint("SimpleDateFormat")
    val dateFormat: SimpleDateFormat
        get() {
            // Builds a new formatter on each access from the pattern in tracker_date_format, using
            // the default locale.
            return SimpleDateFormat(getApplication<Application>().getString(R.string.tracker_date_format))
        }

    private val dateRange: String
        get() {
            // Gives "start - end", or just "start" without an end date, or an empty string when
            // there is no start date; an end date alone is ignored.
            var dateString = ""
            val availability = oneData.targeting?.availability
            availability?.startDate?.let { startDate ->
                dateString = dateFormat.format(startDate)
                availability.endDate?.let { endDate ->
                    dateString += " - " + dateFormat.format(endDate)
                }
            }
            return dateString
        }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * For quizzes and surveys, only an ERROR status acts, by clearing the retake event and showing
     * the error dialog. A null tool type means no survey yet and is ignored, and any other type
     * shows the unsupported-version dialog.
     */
    private fun handleStatus(toolType: ListeningToolType?, data: SurveyData?, status: SurveyRepository.LoadStatus?) {
        when (toolType) {
            ListeningToolType.Quiz,
            ListeningToolType.Survey -> {
                when {
                    status == SurveyRepository.LoadStatus.ERROR -> {
                        retakeEvent.clearValue()
                        GenericMessageDialog.show(context, GenericMessageType.Error)
                    }
                }
            }
            null -> {
                // No-op
            }
            else -> {
                GenericMessageDialog.show(context, GenericMessageType.NotSupportedVersion)
            }
        }
    }

    private fun buildQuestions(data: SurveyData): MutableLiveData<ArrayList<QuestionViewModel>> {
        // Rebuilt from scratch on every new survey value, so the list and index never mix old and
        // new questions.
        questionItems.clear()
        firstUnansweredIndex = -1
        data.questions.withIndex().forEach { (index, question) ->
            val questionViewModel = QuestionViewModel(app, question, this)
            // For example, if questions 0 and 1 are answered and 2 is not, firstUnansweredIndex
            // becomes 2 and later unanswered ones do not change it.
            if (!questionViewModel.hasValidAnswer()) {
                if (firstUnansweredIndex == -1) {
                    firstUnansweredIndex = index
                }
            }
            questionItems.add(questionViewModel)
        }
        val listLiveData = MutableLiveData<ArrayList<QuestionViewModel>>()
        // The LiveData holds the questionItems instance itself, so later changes to questionItems
        // show through it and through isQuestionCompleted.
        listLiveData.value = questionItems

        // allAnswered reads surveyLiveData.value rather than data; during the map callback these
        // are the same value.
        if (allAnswered()) {
            publishResult()
        } else {
            // A locally active quiz whose server progress is still NotStarted has its active flag
            // cleared.
            if (SurveyRepository.isQuizActive && data.progress != null) {
                if (data.progress?.status == "NotStarted") {
                    SurveyRepository.setQuizActive(false)
                }
            }
            if (!repository.isJoinLinkMissing) {
                retakeCallback?.invoke()
            }
            recyclerView?.scrollToPosition(firstUnansweredIndex)
            // Positions are one-based for display; with firstUnansweredIndex 2, progress shows
            // step 3.
            updateProgress(firstUnansweredIndex + 1)
        }
        return listLiveData
    }

    private fun allAnswered(): Boolean {
        // A question counts as answered when any of its answers is selected; with no data or no
        // questions, this returns true.
        surveyLiveData.value?.questions?.forEach { question ->
            if (!question.answers.any { it.isSelected }) {
                return false
            }
        }
        return true
    }

    /**
     * A survey reports success with no message. A quiz builds a score text from correct and
     * answered counts and passes when the correct count reaches minimumCorrectQuestions, which
     * defaults to 0. For example, with a minimum of 4 and 3 correct, the listener gets the fail
     * message with a retake button and false.
     */
    fun publishResult() {
        when (toolTypeLiveData.value) {
            ListeningToolType.Survey -> {
                messageListener?.invoke(null, true)
            }
            ListeningToolType.Quiz -> {
                val progress = surveyData.progress

                val progressString = app.getString(R.string.survey_quiz_your_score) + " " +
                        app.getString(R.string.survey_of_progress)
                var message = String.format(
                    progressString,
                    progress?.correctQuestionCount,
                    progress?.answeredQuestionCount
                )
                val minimumCorrectQuestions = surveyData.minimumCorrectQuestions ?: 0
                val correctQuestionCount = progress?.correctQuestionCount ?: 0
                if (correctQuestionCount < minimumCorrectQuestions) {
                    val errorMessage = CustomMessage(
                        message,
                        app.getString(R.string.survey_quiz_fail_message),
                        app.getString(R.string.survey_quiz_retake_quiz_button)
                    )
                    messageListener?.invoke(
                        errorMessage,
                        false
                    )
                } else {
                    message += "\n" + app.getString(R.string.survey_quiz_pass_message)
                    val publishMessage = CustomMessage(
                        app.getString(R.string.tracker__completed_message1), message, null
                    )
                    messageListener?.invoke(
                        publishMessage,
                        true
                    )
                }
            }
            else -> {
            }
        }
    }

    fun isQuestionCompleted(position: Int): Boolean {
        // A negative position or an empty list counts as not completed.
        if (position < 0 || questionItems.size < 1) return false
        return questionItems[position].hasValidAnswer()
    }

    fun observeState(lifecycleOwner: LifecycleOwner, callback: () -> Unit) {
        // Registers observers on the retake event, load status, tool type and survey data; each of
        // the last three calls handleStatus with its own new value and the latest values of the
        // other two, so the outcome does not depend on which arrives first.
        retakeEvent.observe(lifecycleOwner, Observer<Unit?> {
            if (trackerContent.listeningToolUrl == null) callback()
        })
        val statusData = fetcher.status
        statusData.observe(lifecycleOwner, Observer { status ->
            if (status == SurveyRepository.LoadStatus.ERROR) retakeEvent.clearValue()
            handleStatus(toolTypeLiveData.value, surveyLiveData.value, status)
        })

        toolTypeLiveData.observe(lifecycleOwner, Observer { toolType ->
            val status = statusData.value
            handleStatus(toolType, surveyLiveData.value, status)
        })

        surveyLiveData.observe(lifecycleOwner, Observer { data ->
            val status = statusData.value
            handleStatus(toolTypeLiveData.value, data, status)
        })
    }

    fun retakeQuiz(): Job {
        // The quiz flag is set before the cache is cleared and the quiz reset, so the rebuilt
        // questions see an active quiz. The returned Job lets the caller wait for or cancel the
        // reset.
        return launch {
            SurveyRepository.setQuizActive(true)
            SurveyRepository.clearCache()
            repository.resetQuiz(surveyData)
        }
    }

    suspend fun trackResponse(question: SurveyData.Question) {
        // Routes the answer to quiz or survey tracking by the current tool type; nothing is
        // tracked when no type is known or for other types.
        when (toolTypeLiveData.value) {
            ListeningToolType.Quiz -> {
                repository.trackQuiz(surveyLiveData.value, question)
            }
            ListeningToolType.Survey -> {
                repository.trackResponse(surveyLiveData.value, question)
            }
            null -> {
                // No-op
            }
            else -> {
            }
        }
    }

    fun updateProgress(position: Int) {
        if (questionCount == 0) return
        // Integer division: with 3 questions each step adds 33, so step 3 of 3 shows 99, and a
        // count over 100 gives 0 per step. An empty survey leaves both values unchanged.
        val totalPercent = 100 / questionCount
        progressLiveData.value = totalPercent * position
        progressTextLiveData.value = "$position of $questionCount"
    }

    class SurveyViewModelFactory(
        private val application: Application,
        private val oneData: OneData,
        private val context: Context
    ) :
        ViewModelProvider.Factory {
        /**
         * Returns a SurveyViewModel whatever modelClass is requested, so it fits only requests for
         * this class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SurveyViewModel(application, oneData, context) as T
        }
    }
}
