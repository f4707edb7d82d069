/*
 * Checks forward progress through the survey at each scroll-state change. It reads the first
 * visible question, reports progress as a 1-based number, and compares the position with
 * lastPosition, the last position it accepted. Leaving a completed question is accepted. Leaving
 * an uncompleted one shows a toast and scrolls back. lastPosition moves only when the question it
 * points to is completed.
 */
package com.prilavik.one.surveys.view.ui

import android.app.Application
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.viewmodels.SurveyViewModel

class SurveyScrollListener(private val app: Application, private val parentViewModel: SurveyViewModel, private val recyclerViewParent: NestedRecyclerView) : RecyclerView.OnScrollListener() {
    private var lastPosition = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition()
        // Progress is 1-based: position 0 reports question 1.
        parentViewModel.updateProgress(position + 1)
        // If the list has not moved from the accepted position, there is nothing to check.
        if (position == lastPosition) return
        if (parentViewModel.isQuestionCompleted(lastPosition)) {
            lastPosition = position
            parentViewModel.updateProgress(position + 1)
        } else {
            // The last question is still unanswered
            when {
                // A move one ahead of an uncompleted question onto another uncompleted one goes
                // back. For example, with lastPosition 2 and position 3, both unanswered, the list
                // scrolls to 2.
                !parentViewModel.isQuestionCompleted(position) && position == lastPosition+1-> {
                    Toast.makeText(app, app.getString(R.string.survey_not_answered_message), Toast.LENGTH_LONG).show()
                    recyclerViewParent.smoothScrollToPosition(lastPosition)
                    parentViewModel.updateProgress(lastPosition+1)
                }
                // Landing on a completed question only updates progress, and lastPosition stays
                // where it was.
                parentViewModel.isQuestionCompleted(position)-> parentViewModel.updateProgress(position+1)
                else-> {
                    // Any other landing on an uncompleted question scrolls to that question itself
                    // and leaves lastPosition unchanged.
                    Toast.makeText(app, app.getString(R.string.survey_not_answered_message), Toast.LENGTH_SHORT).show()
                    recyclerViewParent.smoothScrollToPosition(position)
                    parentViewModel.updateProgress(position+1)
                }
            }
        }
    }
}
