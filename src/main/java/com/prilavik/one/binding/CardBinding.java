/*
 * Abstract base for the binding of the activity_card layout. It holds the card's overlay, logo,
 * container, progress bar and two text views, plus a RewardViewModel variable. The inflate methods
 * inflate the layout through ViewDataBinding.inflateInternal and cast the result, so the concrete
 * binding class for this layout must extend this class. setViewModel is left to that subclass, and
 * getViewModel returns whatever it stored in viewModel.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.main.viewmodels.RewardViewModel;
import com.prilavik.one.mytemobile.R;

public abstract class CardBinding extends ViewDataBinding {
    protected CardBinding(
            final Object bindingComponent, final View root, final int widgetCount,
            final View overlay, final ImageView cardLogo,
            final LinearLayout container, final ProgressBar progressBar,
            final TextView title, final TextView subtitle) {
        super(bindingComponent, root, widgetCount);
        this.overlay = overlay;
        this.logoView = cardLogo;
        this.container = container;
        this.progressBar = progressBar;
        this.titleView = title;
        this.subtitleView = subtitle;
    }

    public final View overlay;

    public final ImageView logoView;

    public final LinearLayout container;

    public final ProgressBar progressBar;

    public final TextView titleView;

    public final TextView subtitleView;

    /**
     * Uses DataBindingUtil's default component. attachToRoot follows LayoutInflater: when it is
     * true, the inflated view is added to root.
     */
    public static CardBinding inflate(
            final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return CardBinding
                .inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CardBinding inflateWithComponent(
            final LayoutInflater inflater, final ViewGroup root,
            final boolean attachToRoot, final Object bindingComponent) {
        return (CardBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.activity_card, root, attachToRoot,
                        bindingComponent);
    }

    public abstract void setViewModel(RewardViewModel mViewModel);

    /**
     * Returns null until a setViewModel implementation stores a value in viewModel.
     */
    public RewardViewModel getViewModel() {
        return this.viewModel;
    }

    protected RewardViewModel viewModel;
}
