/*
 * Shows survey questions in a RecyclerView, one data-bound row per QuestionViewModel. setItems
 * replaces the whole list and redraws every row. On bind, the adapter stamps each question with
 * its position. The holder then gives the question the outer list and the row's inner answers
 * list, asks it to render its answers, and sets it as the row's presenter, so each question view
 * model fills its own nested answer list.
 */
package com.prilavik.one.survey.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.ListPanelBinding
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.viewmodels.QuestionViewModel

class QuestionAdapter(private val context: Context) : RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {

    private var items: List<QuestionViewModel> = emptyList()

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val questionViewModel = items[position]
        // Set on each bind, so a recycled row's question carries the position it is shown at now,
        // not the one it had when created.
        questionViewModel.setQuestionIndex(position)
        holder.bind(questionViewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(context),
                R.layout.survey_row_question, parent, false) as ListPanelBinding
        binding.lifecycleOwner = context as LifecycleOwner

        // The parent must be the RecyclerView itself or this cast throws; the holder keeps it and
        // passes it on to each question it binds.
        return QuestionViewHolder(binding, parent as RecyclerView)
    }

    fun setItems(value: List<QuestionViewModel>) {
        items = value
        // Replacing the list rebinds all rows, which also reassigns the index of every visible
        // question.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class QuestionViewHolder(private val binding: ListPanelBinding,
                             private val recyclerView: RecyclerView) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(questionViewModel: QuestionViewModel){

            // Both lists are attached before renderAnswers runs, and the presenter is set only
            // after the answers are rendered.
            questionViewModel.recyclerView = recyclerView

            questionViewModel.answersRecyclerView = binding.itemsList
            questionViewModel.renderAnswers()

            binding.setPresenter(questionViewModel)
        }
    }
}
