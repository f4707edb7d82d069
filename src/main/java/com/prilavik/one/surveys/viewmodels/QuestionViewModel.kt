/*
 * Drives one question of a survey or quiz shown as a row in a list. It maps the question's type
 * string to a selection mode, builds one AnswerViewModel per answer, and exposes LiveData for the
 * action button's enabled state and label and for whether an answer is selected. SurveyViewModel
 * supplies the tool type and question count, and receives progress updates, tracked responses and
 * the final publish. Callers must call setQuestionIndex and assign recyclerView and
 * answersRecyclerView before renderAnswers, because last-question checks, scrolling and adapter
 * setup all read them. Coroutines run on the main dispatcher under this model's own Job.
 */
package com.prilavik.one.surveys.viewmodels

import com.prilavik.one.logging.AppLogger
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.models.ListeningToolType
import com.prilavik.one.surveys.models.SurveyData
import com.prilavik.one.survey.adapters.AnswerAdapter
import com.prilavik.one.utils.GenericMessageDialog
import com.prilavik.one.utils.GenericMessageType
import com.prilavik.one.views.PollField
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QuestionViewModel(
        app: Application,
        private val question: SurveyData.Question,
        private val parentViewModel: SurveyViewModel) : AndroidViewModel(app), CoroutineScope {
    /**
     * Pairing the Job with Dispatchers.Main keeps launched work on the main thread, where LiveData
     * values and views are set. The getter reads job at call time, so it can be declared below.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val app: Application = app
    private val job = Job()

    /**
     * Any type string not listed here becomes NotSupported.
     */
    val selectionType: PollField.SelectionMode =
            when (question.type) {
                "commentbox" -> PollField.SelectionMode.CommentBox
                "textbox" -> PollField.SelectionMode.ShortCommentBox
                "multiselect" -> PollField.SelectionMode.MultiSelect
                "singleselect" -> PollField.SelectionMode.SingleSelect
                else -> PollField.SelectionMode.NotSupported
            }
    /**
     * Stays -1 until setQuestionIndex runs; at -1, isLastQuestion is true only when questionCount
     * is 0.
     */
    private var questionIndex: Int = -1
    val questionText = question.text
    val actionEnabled = MutableLiveData<Boolean>(false)
    val hasSelectedAnswer = MutableLiveData<Boolean>(false)
    val actionText = MutableLiveData<String>("")
    val currentToolType = parentViewModel.toolTypeLiveData

    private val actionComplete: String =
            app.getString(R.string.survey_complete_button)
    private val actionNext: String =
            app.getString(R.string.survey_next_button)
    private val actionCheckAnswer: String =
            app.getString(R.string.survey_quiz_check_my_answer_button)
    private val actionSubmit: String =
            app.getString(R.string.survey_quiz_submit_button)

    /**
     * Shared between renderAnswers, which clears and refills it, and executeActionButton, which
     * refreshes quiz feedback on each entry.
     */
    private val answers: ArrayList<AnswerViewModel> = arrayListOf()
    private var selectedAnswerViewModel: AnswerViewModel? = null

    private var questionPending = false
    var recyclerView: RecyclerView? = null
    var answersRecyclerView: RecyclerView? = null

    /**
     * Each answer already marked selected goes through selectAnswer, so a later one replaces an
     * earlier one as the selected model. Every call wraps the same list in a new LiveData.
     */
    private fun createAnswers(): MutableLiveData<ArrayList<AnswerViewModel>> {
        question.answers.forEach { a ->
            val answerViewModel =
                    AnswerViewModel(app,
                            a,
                            this)
            if (a.isSelected) {
                selectAnswer(answerViewModel)
            }
            answers.add(answerViewModel)
        }
        val result = MutableLiveData<ArrayList<AnswerViewModel>>()
        result.value = answers
        return result
    }

    /**
     * For example, index 4 with a questionCount of 5 gives 4 + 1 == 5, so it is the last question.
     */
    private val isLastQuestion: Boolean
        get() = questionIndex + 1 == parentViewModel.questionCount

    /**
     * From index 2, progress is set to 3 and the outer list scrolls to position 3.
     */
    private fun scrollToNextQuestion() {
        val index = questionIndex + 1
        parentViewModel.updateProgress(index)
        recyclerView?.smoothScrollToPosition(index)
    }

    /**
     * A survey is valid when any answer is selected. A quiz is valid when any answer is flagged
     * correct, whether or not it is selected. A null or other tool type shows the not-supported
     * dialog and returns false.
     */
    fun hasValidAnswer(): Boolean {
        when (currentToolType.value) {
            ListeningToolType.Survey -> return question.answers.any { a -> a.isSelected }
            ListeningToolType.Quiz -> return question.answers.any { a -> a.isCorrect == true }
            else -> {
            }
        }
        // Any other tool type is reported as unsupported
        recyclerView?.context?.let { GenericMessageDialog.show(it, GenericMessageType.NotSupportedVersion) }
        return false
    }

    fun onActionButtonClick() {
        launch { executeActionButton() }
    }

    /**
     * Quiz only refreshes the buttons. A survey on its last question also just refreshes them,
     * leaving completion to the action button. Earlier survey questions are tracked, then the list
     * advances after a 400 ms pause. A null tool type does nothing.
     */
    fun performAnswerAction() {
        launch {
            val toolType = currentToolType.value ?: return@launch

            when (toolType) {
                ListeningToolType.Quiz -> updateButtons()
                ListeningToolType.Survey -> {
                    val isLast = isLastQuestion

                    if (isLast) {
                        updateButtons()
                        return@launch
                    }

                    submitAnswer()
                    delay(400)
                    scrollToNextQuestion()
                }
                else -> {
                }
            }
        }
    }

    fun setQuestionIndex(index: Int) {
        questionIndex = index
    }

    /**
     * Deselects the previously held model before replacing it, so at most one answer model is
     * held. Passing null only deselects.
     */
    fun selectAnswer(model: AnswerViewModel?) {
        selectedAnswerViewModel?.deselect()
        selectedAnswerViewModel = model
    }

    /**
     * Quiz: enabled once any answer is selected. Survey: enabled on the last question or for
     * multi-select and comment types, while single-select surveys advance through
     * performAnswerAction.
     */
    fun updateButtons() {
        val isLast = isLastQuestion
        val isSelected = question.answers.any { a -> a.isSelected }

        currentToolType.value?.let { toolType ->
            when (toolType) {
                ListeningToolType.Quiz -> {
                    val isCorrect = question.answers.any { a -> a.isCorrect == true }

                    actionEnabled.value = isSelected

                    // Selected with a correct answer on the last question gives Submit, on an
                    // earlier question gives Next, and any other case gives Check my answer.
                    actionText.value = when {
                        isLast && isSelected && isCorrect -> actionSubmit
                        isSelected && isCorrect -> actionNext
                        else -> actionCheckAnswer
                    }

                    hasSelectedAnswer.value = isSelected
                }
                ListeningToolType.Survey -> {
                    val isEnabled = isLast
                            || selectionType == PollField.SelectionMode.MultiSelect
                            || selectionType == PollField.SelectionMode.CommentBox
                            || selectionType == PollField.SelectionMode.ShortCommentBox

                    actionEnabled.value = isEnabled

                    actionText.value = if (isLast) actionComplete else actionNext

                    hasSelectedAnswer.value = isSelected
                }
                else -> {
                }
            }
        }
    }

    private suspend fun submitAnswer() {
        parentViewModel.trackResponse(question)
    }

    /**
     * Rebuilds the answer list, with the outer list's context serving both as LifecycleOwner and
     * as context for the adapter and a vertical LinearLayoutManager. If that context is not a
     * LifecycleOwner, the ClassCastException is logged and no adapter is set. With no
     * answersRecyclerView, only the answers list is cleared.
     */
    fun renderAnswers() {
        answers.clear()
        answersRecyclerView?.let { answersView ->
            try {
                answersView.removeAllViews()
                updateButtons()
                createAnswers().let { answerViewModels ->
                    answerViewModels.observe(recyclerView?.context as LifecycleOwner, Observer { list ->
                        val adapter =
                                AnswerAdapter(recyclerView?.context
                                                      ?: throw NullPointerException(),
                                        list)
                        answersRecyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context
                                                                                         ?: throw NullPointerException())
                        answersRecyclerView?.adapter = adapter
                    })
                }
            } catch (e: ClassCastException) {
                AppLogger.logInfo("Could not parse dynamic poll.", e)
            }
        }
    }

    /**
     * Afterwards the soft keyboard is hidden through recyclerView, whichever branch ran.
     */
    private suspend fun executeActionButton() {
        currentToolType.value?.let { toolType ->
            when (toolType) {
                ListeningToolType.Quiz ->
                    when (actionText.value) {
                        actionCheckAnswer -> {
                            submitAnswer()
                            questionPending = false

                            answers.forEach { a -> a.refreshQuizFeedback() }

                            updateButtons()
                        }
                        actionNext -> scrollToNextQuestion()
                        actionSubmit -> parentViewModel.publishResult()
                    }
                // A survey tap always records the response, then either publishes or scrolls on.
                ListeningToolType.Survey -> {
                    submitAnswer()
                    questionPending = false
                    if (isLastQuestion)
                        parentViewModel.publishResult()
                    else
                        scrollToNextQuestion()
                }
                else -> {
                }
            }
        }
        recyclerView?.let { it.hideSoftKeyboard() }
    }

    /**
     * The button is enabled when this answer is selected or its text input is enabled. The label
     * is only ever Complete or Next here, even in a quiz, and hasSelectedAnswer is set to true on
     * every call.
     */
    fun onAnswerChanged(viewModel: AnswerViewModel) {
        val isLast = isLastQuestion

        val isButtonEnabled = viewModel.answer.isSelected
                || viewModel.textInputEnabled

        actionEnabled.value = isButtonEnabled
        actionText.value = if (isLast) actionComplete else actionNext

        hasSelectedAnswer.value = true
    }

    fun onPendingChanged(pending: Boolean) {
    }
}
