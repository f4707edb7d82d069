/*
 * Declares the view references and bindable state for a channel settings screen, and leaves each
 * setter to a subclass that must store the value and trigger a rebind. The constructor stores the
 * views it is handed. It also registers the included toolbar binding as contained, so the toolbar
 * is handled together with this binding. Each getter returns the value its setter last stored,
 * which is what was set, not what the views show before the next binding pass.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChannelSettingsBinding extends ViewDataBinding {
  //region Fields

  @Bindable
  protected boolean visible;
  @Bindable
  protected String channelName;
  @Bindable
  protected boolean showDivider;
  @Bindable
  protected View.OnClickListener clickListener;
  @Bindable
  protected boolean memberNamesVisible;
  /**
   * Binding of the included toolbar layout rather than a plain view; the implementation sets its
   * title and click listener from this binding's state.
   */
  @NonNull
  public final ScreenToolbarBinding actionBar;
  @NonNull
  public final ConstraintLayout addMembersLayout;
  @NonNull
  public final TextView reportAbuseLayout;
  @NonNull
  public final RecyclerView channelSettingsMembers;
  @NonNull
  public final ImageView muteIcon;
  @NonNull
  public final TextView channelSettingsMuteTitle;
  @NonNull
  public final Switch channelSettingsMuteToggle;
  @NonNull
  public final TextView channelSettingsNumParticipantsText;
  @NonNull
  public final TextView leaveLayout;
  @NonNull
  public final View divider;
  @NonNull
  public final View dividerBottom;

  //endregion


  //region Constructors

  protected ChannelSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ScreenToolbarBinding actionBar, ImageView addMembersIcon, ConstraintLayout addMembersLayout, TextView addMembersTitle, View divider, View dividerBottom, TextView reportAbuseLayout, RecyclerView channelSettingsMembers, ConstraintLayout muteSettings, ImageView muteIcon, TextView channelSettingsMuteTitle, Switch channelSettingsMuteToggle, TextView channelSettingsNumParticipantsText, TextView leaveLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBar = actionBar;
    // Registers the toolbar binding as contained in this one, which the data binding base class
    // uses to tie the toolbar's rebinding to this binding.
    setContainedBinding(actionBar);
    this.addMembersLayout = addMembersLayout;
    this.reportAbuseLayout = reportAbuseLayout;
    this.channelSettingsMembers = channelSettingsMembers;
    this.muteIcon = muteIcon;
    this.channelSettingsMuteTitle = channelSettingsMuteTitle;
    this.channelSettingsMuteToggle = channelSettingsMuteToggle;
    this.channelSettingsNumParticipantsText = channelSettingsNumParticipantsText;
    this.leaveLayout = leaveLayout;
    this.divider = divider;
    this.dividerBottom = dividerBottom;
  }

  //endregion


  //region Public Methods

  public abstract void setVisible(boolean visible);

  /**
   * Each setter is abstract; an implementation must write the matching protected field for the
   * getters below to return the new value.
   */
  public abstract void setChannelName(@Nullable String channelName);

  public abstract void setShowDivider(boolean showDivider);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  public abstract void setMemberNamesVisible(boolean memberNamesVisible);

  /**
   * Returns the field as last stored by setVisible, which is false before any call.
   */
  public boolean getVisible() {
    return visible;
  }

  @Nullable
  public String getChannelName() {
    return channelName;
  }

  public boolean getShowDivider() {
    return showDivider;
  }

  @Nullable
  public View.OnClickListener getClickListener() {
    return clickListener;
  }

  public boolean getMemberNamesVisible() {
    return memberNamesVisible;
  }

  //endregion
}
