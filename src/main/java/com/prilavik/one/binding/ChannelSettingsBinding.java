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

/**
 * Abstract binding for the channel settings screen. Subclasses implement the setters, each of
 * which marks its field dirty and requests a rebind.
 */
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
  @NonNull
  public final ScreenToolbarBinding actionBar;
  @NonNull
  public final ConstraintLayout addMembersLayout;
  @NonNull
  public final TextView muteLayout;
  @NonNull
  public final RecyclerView membersList;
  @NonNull
  public final ImageView muteIcon;
  @NonNull
  public final TextView muteTitle;
  @NonNull
  public final Switch muteSwitch;
  @NonNull
  public final TextView participantCount;
  @NonNull
  public final TextView leaveLayout;

  //endregion


  //region Constructors

  protected ChannelSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ScreenToolbarBinding actionBar, ImageView addMembersIcon, ConstraintLayout addMembersLayout, TextView addMembersTitle, View divider, View dividerBottom, TextView muteLayout, RecyclerView membersList, ConstraintLayout muteSettings, ImageView muteIcon, TextView muteTitle, Switch muteSwitch, TextView participantCount, TextView leaveLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBar = actionBar;
    // Registers the toolbar as a nested binding so it follows this binding's lifecycle and rebinds
    // with it.
    setContainedBinding(actionBar);
    this.addMembersLayout = addMembersLayout;
    this.muteLayout = muteLayout;
    this.membersList = membersList;
    this.muteIcon = muteIcon;
    this.muteTitle = muteTitle;
    this.muteSwitch = muteSwitch;
    this.participantCount = participantCount;
    this.leaveLayout = leaveLayout;
  }

  //endregion


  //region Public Methods

  public abstract void setVisible(boolean visible);

  public abstract void setChannelName(@Nullable String channelName);

  public abstract void setShowDivider(boolean showDivider);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  //endregion
}
