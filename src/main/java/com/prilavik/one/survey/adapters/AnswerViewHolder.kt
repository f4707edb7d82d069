/*
 * Wraps one inflated answer row; each bind points the binding at a new AnswerViewModel and
 * reattaches the context, which must be a LifecycleOwner.
 */
package com.prilavik.one.survey.adapters

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.FormBinding
import com.prilavik.one.surveys.viewmodels.AnswerViewModel

class AnswerViewHolder(private val binding: FormBinding) :
        RecyclerView.ViewHolder(binding.root) {

    fun bind(context: Context, answerViewModel: AnswerViewModel){
        binding.setViewState(answerViewModel)
        binding.lifecycleOwner = context as LifecycleOwner
    }
}
