/*
 * Shows one RecyclerView row per AnswerViewModel in the given list, inflating the survey answer
 * container layout through data binding and passing each row's view model to AnswerViewHolder. The
 * adapter reads the list only by position and size and never calls a notify method itself.
 */
package com.prilavik.one.survey.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.FormBinding
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.viewmodels.AnswerViewModel

class AnswerAdapter(private val context: Context, private val answers: ArrayList<AnswerViewModel>) : RecyclerView.Adapter<AnswerViewHolder>() {

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val answer = answers[position]
        holder.bind(context, answer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(context),
                R.layout.survey_answer_container, parent, false) as FormBinding
        // The context must implement LifecycleOwner or this cast throws; the owner lets LiveData
        // bound in the layout update the row.
        binding.lifecycleOwner = context as LifecycleOwner
        return AnswerViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return answers.size
    }

}
