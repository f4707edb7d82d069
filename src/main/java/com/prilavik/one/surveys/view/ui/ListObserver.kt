/*
 * Pushes the list held by an observed LiveData into the question adapter, and does nothing when
 * the LiveData is null or has no value yet.
 */
package com.prilavik.one.surveys.view.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.prilavik.one.survey.adapters.QuestionAdapter
import com.prilavik.one.surveys.viewmodels.QuestionViewModel

class ListObserver<T>(private val adapter: QuestionAdapter) : Observer<LiveData<ArrayList<QuestionViewModel>>?> {

    override fun onChanged(data: LiveData<ArrayList<QuestionViewModel>>?) {
        data?.value?.let {
            adapter.setItems(it)
        }
    }
}
