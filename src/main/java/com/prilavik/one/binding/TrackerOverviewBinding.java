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

/**
 * Holds the views of the tracker overview fragment. Callers reach each one directly as a public
 * final field.
 */
public abstract class TrackerOverviewBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public final View headerDivider;

  public final TextView headerTitle;

  public final View headerSpacer;

  public final View footerSpacer;

  public final TextView summaryText;

  public final TextView dateRangeText;

  public final RecyclerView leaderboardList;

  public final TextView rankText;

  public final TextView scoreText;

  public final TextView nameText;

  public final TextView valueText;

  public final View progressDivider;

  public final TextView statusText;

  public final TextView hintText;

  public final ProgressBar loadingBar;

  public final TextView emptyText;

  public final RecyclerView teamList;

  public final View teamDivider;

  public final View teamSpacer;

  public final TextView teamNameText;

  public final TextView teamScoreText;

  public final TextView teamSizeText;

  public final RecyclerView activityList;

  public final TextView activityText;

  public final View activityDivider;

  public final View activityFooter;

  public final TextView actionText;

  public final LinearLayout actionsContainer;

  public final EditText inputField;

  public final View inputDivider;

  public final TextView footerText;

  /**
   * mFragment holds the fragment's Handlers and mAdapter holds a TrackerViewModel; setFragment and
   * setAdapter receive them.
   */
  protected TrackerOverviewFragment.Handlers mFragment;

  protected TrackerViewModel mAdapter;

  // emptyDivider, teamLabelText, actionsDivider and inputSpacer are accepted but not kept
  protected TrackerOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View headerDivider, TextView headerTitle, View headerSpacer,
      View footerSpacer, TextView summaryText, TextView dateRangeText, RecyclerView leaderboardList,
      TextView rankText, TextView scoreText, TextView nameText, TextView valueText,
      View progressDivider, TextView statusText, TextView hintText, ProgressBar loadingBar,
      TextView emptyText, View emptyDivider, RecyclerView teamList, View teamDivider,
      View teamSpacer, TextView teamNameText, TextView teamScoreText, TextView teamSizeText,
      TextView teamLabelText, RecyclerView activityList, TextView activityText,
      View activityDivider, View activityFooter, TextView actionText,
      LinearLayout actionsContainer, View actionsDivider, View inputSpacer, EditText inputField,
      View inputDivider, TextView footerText) {
    // Each parameter is stored in the field of the same name, in declaration order.
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.headerDivider = headerDivider;
    this.headerTitle = headerTitle;
    this.headerSpacer = headerSpacer;
    this.footerSpacer = footerSpacer;
    this.summaryText = summaryText;
    this.dateRangeText = dateRangeText;
    this.leaderboardList = leaderboardList;
    this.rankText = rankText;
    this.scoreText = scoreText;
    this.nameText = nameText;
    this.valueText = valueText;
    this.progressDivider = progressDivider;
    this.statusText = statusText;
    this.hintText = hintText;
    this.loadingBar = loadingBar;
    this.emptyText = emptyText;
    this.teamList = teamList;
    this.teamDivider = teamDivider;
    this.teamSpacer = teamSpacer;
    this.teamNameText = teamNameText;
    this.teamScoreText = teamScoreText;
    this.teamSizeText = teamSizeText;
    this.activityList = activityList;
    this.activityText = activityText;
    this.activityDivider = activityDivider;
    this.activityFooter = activityFooter;
    this.actionText = actionText;
    this.actionsContainer = actionsContainer;
    this.inputField = inputField;
    this.inputDivider = inputDivider;
    this.footerText = footerText;
  }

  public abstract void setFragment(TrackerOverviewFragment.Handlers fragment);

  public abstract void setAdapter(TrackerViewModel adapter);

  /**
   * Uses the default binding component set through DataBindingUtil.
   */
  public static TrackerOverviewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TrackerOverviewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates fragment_tracker_overview with the given component. When attachToRoot is true the
    // view is added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_tracker_overview, root, attachToRoot, component);
  }
}
