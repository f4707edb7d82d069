/*
 * Abstract binding for the tracker overview screen. It holds the screen's views as public final
 * fields, plus two variables, a TrackerOverviewFragment.Handlers and a TrackerViewModel, whose
 * setters a subclass implements. inflate loads fragment_tracker_overview and returns its binding.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerOverviewFragment;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

public abstract class TrackerOverviewBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor and exposed to callers directly.
   */
  public final RecyclerView tabsView;

  public final View trackActionsView;

  public final TextView trackActionsLabel;

  public final View inviteSection;

  public final View deviceSection;

  /**
   * Holds the idButtonIcon argument.
   */
  public final TextView buttonIcon;

  public final RecyclerView dateRangeView;

  public final TextView leaderboardList;

  public final TextView dailyTotalView;

  public final TextView helpView;

  public final TextView deviceTrackerInfo;

  public final View tipView;

  public final TextView goalLabel;

  public final TextView percentLabel;

  public final ProgressBar progressBar;

  public final TextView sumLabel;

  public final RecyclerView celebrationView;

  public final View rewardView;

  public final View rewardDivider;

  public final TextView rewardLabel;

  public final TextView titleView;

  public final TextView subtitleView;

  public final RecyclerView chartView;

  public final TextView chartLabel;

  public final View chartTop;

  public final View chartBottom;

  public final TextView chartDivider;

  public final LinearLayout trackButton;

  public final EditText inputField;

  public final View lockIcon;

  public final TextView progressLabel;

  /**
   * fragment holds the fragment's Handlers and adapter holds a TrackerViewModel; setHandlers and
   * setAdapter receive them.
   */
  protected TrackerOverviewFragment.Handlers fragment;

  /**
   * Neither this field nor fragment has a getter; only a subclass reads them.
   */
  protected TrackerViewModel adapter;

  // The view with the id button_icon (idButtonIcon) is the track button's icon; the track button's
  // label (buttonIcon), progressSection, teamInvite, trackSection and trackSectionDivider are
  // accepted but not kept
  protected TrackerOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView tabsView, View trackActionsView, TextView trackActionsLabel, View inviteSection,
      View deviceSection, TextView idButtonIcon, TextView buttonIcon, RecyclerView dateRangeView,
      TextView leaderboardList, TextView dailyTotalView, TextView helpView, TextView deviceTrackerInfo,
      View tipView, TextView goalLabel, TextView percentLabel, ProgressBar progressBar,
      TextView sumLabel, View progressSection, RecyclerView celebrationView, View rewardView,
      View rewardDivider, TextView rewardLabel, TextView titleView, TextView subtitleView,
      TextView teamInvite, RecyclerView chartView, TextView chartLabel,
      View chartTop, View chartBottom, TextView chartDivider,
      LinearLayout trackButton, View trackSection, View trackSectionDivider, EditText inputField,
      View lockIcon, TextView progressLabel) {
    // Each kept parameter is stored in the field of the same name, in declaration order.
    super(_bindingComponent, _root, _localFieldCount);
    // Arguments are stored as passed, with no null checks.
    this.tabsView = tabsView;
    this.trackActionsView = trackActionsView;
    this.trackActionsLabel = trackActionsLabel;
    this.inviteSection = inviteSection;
    this.deviceSection = deviceSection;
    // Callers must put the view meant for buttonIcon in the idButtonIcon position, because the
    // later buttonIcon argument is ignored.
    this.buttonIcon = idButtonIcon;
    this.dateRangeView = dateRangeView;
    this.leaderboardList = leaderboardList;
    this.dailyTotalView = dailyTotalView;
    this.helpView = helpView;
    this.deviceTrackerInfo = deviceTrackerInfo;
    this.tipView = tipView;
    this.goalLabel = goalLabel;
    this.percentLabel = percentLabel;
    this.progressBar = progressBar;
    this.sumLabel = sumLabel;
    this.celebrationView = celebrationView;
    this.rewardView = rewardView;
    this.rewardDivider = rewardDivider;
    this.rewardLabel = rewardLabel;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.chartView = chartView;
    this.chartLabel = chartLabel;
    this.chartTop = chartTop;
    this.chartBottom = chartBottom;
    this.chartDivider = chartDivider;
    this.trackButton = trackButton;
    this.inputField = inputField;
    this.lockIcon = lockIcon;
    this.progressLabel = progressLabel;
  }

  public abstract void setHandlers(TrackerOverviewFragment.Handlers fragment);

  public abstract void setAdapter(TrackerViewModel adapter);

  public static TrackerOverviewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; the three-argument overload supplies the default component instead.
   */
  @Deprecated
  public static TrackerOverviewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout, attaching it to root only when attachToRoot is true,
    // and returns the binding created for it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_tracker_overview, root, attachToRoot, component);
  }
}
