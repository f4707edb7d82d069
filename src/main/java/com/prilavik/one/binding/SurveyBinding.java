/*
 * Abstract base for a survey screen binding. It keeps the header text as titleView and the
 * progress bar as progressBar, and holds a SurveyViewModel variable set through the abstract
 * setViewModel. The question list and the barrier passed to the constructor are not kept as
 * fields.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.surveys.view.ui.NestedRecyclerView;
import com.prilavik.one.surveys.viewmodels.SurveyViewModel;

public abstract class SurveyBinding extends ViewDataBinding {
    protected SurveyBinding(
            final Object bindingComponent, final View root, final int widgetCount,
            final TextView headerText, final ProgressBar progress,
            final NestedRecyclerView surveyQuestions, final Barrier topBarrier) {
        super(bindingComponent, root, widgetCount);
        this.titleView = headerText;
        this.progressBar = progress;
    }

    protected SurveyViewModel viewModel;

    public final TextView titleView;

    public final ProgressBar progressBar;

    public abstract void setViewModel(SurveyViewModel mViewModel);
}
