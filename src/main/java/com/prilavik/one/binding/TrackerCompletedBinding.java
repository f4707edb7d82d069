/*
 * Holds the views of a tracker completed screen and inflates its layout, with a reward view model
 * and a handlers object as bindable variables whose setters a subclass supplies. inflate picks the
 * default binding component and hands off to inflateWithBindingComponent. That method inflates the
 * tracker completed layout through the base class and casts the result to this type.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerCompletedFragment;
import com.prilavik.one.trackers.viewmodels.RewardCompletedViewModel;

public abstract class TrackerCompletedBinding extends ViewDataBinding {
  //region Fields

  @NonNull
  public final Button doneButton;
  @NonNull
  public final View divider;
  @NonNull
  public final ImageView trackerIcon;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView subtitleText;
  @NonNull
  public final TextView timeText;
  @Bindable
  protected RewardCompletedViewModel tracker;
  @Bindable
  protected TrackerCompletedFragment.Handlers handlers;

  //endregion


  //region Constructors

  protected TrackerCompletedBinding(Object _bindingComponent, View _root, int _localFieldCount, Button doneButton, Barrier doneBarrier, Guideline guidelineHalf, View divider, ImageView trackerIcon, TextView titleText, TextView subtitleText, Barrier textBarrier, TextView timeText) {
    // Passes the component, root and local field count to the base class, then keeps the six views
    // that callers reach as fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.doneButton = doneButton;
    this.divider = divider;
    this.trackerIcon = trackerIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
  }

  //endregion


  //region Public Methods


  @NonNull
  public static TrackerCompletedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.getDefaultComponent returns whatever component was set as the default, which
    // is null if none was set.
    return inflateWithBindingComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrackerCompletedBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only if the layout's binding is this type or a subclass of it; attachToRoot
    // decides whether the inflated view is added to root.
    return (TrackerCompletedBinding)inflateInternal(inflater, R.layout.tracker_completed_fragment, root, attachToRoot, component);
  }

  public abstract void setTracker(@Nullable RewardCompletedViewModel tracker);

  public abstract void setHandlers(@Nullable TrackerCompletedFragment.Handlers handlers);

  //endregion
}
