/*
 * Holds the state of one answer choice in a question and exposes LiveData flags for selection,
 * free-text entry, a character-count progress label and quiz right or wrong feedback. Its mode
 * flags come from the parent QuestionViewModel's selection type. The tool type, read in init,
 * decides whether a saved survey answer is restored or quiz feedback is shown. User actions write
 * straight into the shared answer model and, on most paths, report back through the parent's
 * onAnswerChanged, onPendingChanged, selectAnswer, performAnswerAction or updateButtons.
 */
package com.prilavik.one.surveys.viewmodels

import android.app.Application
import android.text.Editable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.models.ListeningToolType
import com.prilavik.one.surveys.models.SurveyData
import com.prilavik.one.views.PollField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class AnswerViewModel(private val app: Application,
                      val answer: SurveyData.Question.Answer,
                      private val parentViewModel: QuestionViewModel)
    : AndroidViewModel(app), CoroutineScope {

    private var freeTextLength = 0

    private val job: Job = Job()
    /**
     * Starts from the model's saved selection; toggle flips it and changeSelection compares
     * against it.
     */
    val selectedState = MutableLiveData<Boolean>(answer.isSelected)

    val freeFormText = MutableLiveData<String>("")

    /**
     * At most one of these four flags is true, since each compares the same selection type with a
     * different mode.
     */
    val singleSelect: Boolean = parentViewModel.selectionType ==
            PollField.SelectionMode.SingleSelect
    val multiSelect: Boolean =
            parentViewModel.selectionType == PollField.SelectionMode.MultiSelect

    val commentBox: Boolean =
            parentViewModel.selectionType == PollField.SelectionMode.CommentBox
    val shortCommentBox: Boolean =
            parentViewModel.selectionType == PollField.SelectionMode.ShortCommentBox
    val progressText = MutableLiveData<String>("")
    val freeTextHidden = MutableLiveData<Boolean>(true)
    val freeTextVisible = MutableLiveData<Boolean>(false)
    /**
     * A missing limit becomes 0, and that 0 is then shown as the limit in the progress text.
     */
    val textCharacterLimit: Int = answer.textCharacterLimit ?: 0
    val textInputEnabled = commentBox || shortCommentBox
    val plainAnswer = !textInputEnabled
    val text = answer.text
    val correctVisible = MutableLiveData(false)
    val incorrectVisible = MutableLiveData(false)
    val feedbackHidden = MutableLiveData(true)
    val answerLocked = MutableLiveData(true)

    /**
     * Not observed: it is read once in init and again in refreshQuizFeedback, so a later change
     * takes effect only through that refresh.
     */
    private val toolType: LiveData<ListeningToolType> = parentViewModel.currentToolType

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    init {
        // If the tool type is null, nothing is restored and no feedback is shown.
        toolType.value?.let { type ->
            when (type) {
                ListeningToolType.Survey -> {
                    // Restore a previously entered free-text answer
                    if (answer.isSelected && answer.isFreeText) {
                        freeFormText.value = answer.freeFormText
                        freeTextHidden.value = false
                        freeTextVisible.value = true
                    }
                    // Comment boxes are always selected and show their input
                    if (textInputEnabled && answer.isFreeText) {
                        // Example: a comment box with saved text "Hi" and limit 100 comes up
                        // selected, shows "Hi", sets its progress from length 2 and limit 100,
                        // then clears the parent's pending state and reports the answer.
                        answer.isSelected = true
                        freeFormText.value = answer.freeFormText
                        freeTextVisible.value = true
                        updateProgress()
                        parentViewModel.onPendingChanged(false)
                        parentViewModel.onAnswerChanged(this)
                    }
                }
                ListeningToolType.Quiz -> showQuizFeedback()
                else -> {
                }
            }
        }
    }

    /**
     * Used by select and changeSelection for free-text answers: the text input is shown exactly
     * when the answer is selected, and the parent hears about each change.
     */
    private fun applySelection(selected: Boolean) {
        answer.isSelected = selected
        freeTextHidden.value = !selected
        freeTextVisible.value = selected
        parentViewModel.onAnswerChanged(this)
    }

    /**
     * Empties the text in both the model and the LiveData, hides the input and notifies the
     * parent; only deselect calls it.
     */
    private fun clearFreeText() {
        answer.freeFormText = ""
        freeTextHidden.value = true
        freeTextVisible.value = false
        freeFormText.value = ""
        parentViewModel.onAnswerChanged(this)
    }

    private fun showQuizFeedback() {
        // With no correctness value the answer gets no feedback and stays locked. A correct answer
        // always shows its mark; a wrong one is marked only if it was selected.
        if (answer.isCorrect != null) {
            answerLocked.value = false
            if (answer.isCorrect == true) {
                correctVisible.value = true
                feedbackHidden.value = false
            }
            if (answer.isSelected && answer.isCorrect == false) {
                incorrectVisible.value = true
            }
        }
    }

    private fun updateProgress() {
        // A null text counts as length 0.
        freeTextLength = answer.freeFormText?.length ?: 0
        progressText.value = String.format(app.getString(R.string.survey_of_progress),
                freeTextLength, textCharacterLimit)
    }

    fun toggle() {
        // Multi-select flips this answer alone; other modes only ever select, so tapping an answer
        // that is already chosen keeps it chosen.
        if (multiSelect) {
            val selected = selectedState.value != true
            select(selected)
            selectedState.value = selected
        } else {
            changeSelection(true)
            // Set after changeSelection, because that method's early return compares against the
            // previous state; setting it first would make the call return at once.
            selectedState.value = true
        }
    }

    fun select(selected: Boolean) {
        // Free-text answers skip the pending and button updates and go through applySelection
        // instead.
        if (answer.isFreeText) {
            applySelection(selected)
            return
        }

        // Pending is raised only in multi-select mode.
        parentViewModel.onPendingChanged(multiSelect)

        answer.isSelected = selected
        parentViewModel.updateButtons()
    }

    fun changeSelection(selected: Boolean) {
        // Nothing to do when the state is unchanged
        if (selectedState.value == selected) return

        // The parent is told before this answer's model changes.
        parentViewModel.selectAnswer(this)

        if (answer.isFreeText) {
            applySelection(selected)
            return
        }

        answer.isSelected = selected
        parentViewModel.performAnswerAction()
    }

    fun deselect() {
        answer.isSelected = false
        // Clears the visible state too. Free text is wiped only for free-text answers, and only on
        // that path is the parent notified.
        selectedState.value = false

        if (answer.isFreeText) {
            clearFreeText()
        }
    }

    fun refreshQuizFeedback() {
        // Unlike showQuizFeedback, this unlocks the answer even when isCorrect is null, and it
        // rereads the current tool type.
        if (toolType.value == ListeningToolType.Quiz) {
            answerLocked.value = false
            if (answer.isCorrect == true) {
                correctVisible.value = true
                feedbackHidden.value = false
            }
            if (answer.isSelected && answer.isCorrect == false) {
                incorrectVisible.value = true
            }
        }
    }

    fun onTextChanged(input: Editable) {
        // Typing is accepted only when the answer is already selected or is a comment box, and
        // either way it marks the answer selected. Example: typing "abc" stores "abc", sets
        // progress from length 3 and notifies the parent.
        if (answer.isSelected || textInputEnabled) {
            answer.isSelected = true
            answer.freeFormText = input.toString()
            freeFormText.value = answer.freeFormText
            updateProgress()
            parentViewModel.onAnswerChanged(this)
        }
    }
}
