/*
 * Binds the channel settings screen in two steps. Each setter stores its value, sets one dirty bit
 * and requests a rebind; executeBindings later takes and clears those bits under the same lock and
 * updates only the views whose bits are set. The click listener goes raw to the toolbar and,
 * through one reused ForwardingClickListener, to four row views. The included toolbar is watched
 * through onFieldChange, follows this binding's lifecycle owner and invalidation, and is bound at
 * the end of every pass.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Dirty bits: 0x1 action bar changed, 0x2 visible, 0x4 channelName, 0x8 clickListener, 0x10
 * showDivider, 0x20 full invalidation, 0x40 memberNamesVisible. Every check below also includes
 * 0x20.
 */
public class ChannelSettingsBindingImpl extends ChannelSettingsBinding  {

  //region Fields

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  /**
   * Created the first time a non-null listener is bound, then reused on every later pass.
   */
  private ChannelSettingsBindingImpl.ForwardingClickListener listenerWrapper;
  /**
   * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x20 alone.
   */
  private long dirtyFlags = -1L;
  @NonNull
  private final LinearLayout rootLayout;

  //endregion


  //region Constructors

  static {
    // Fifteen slots: 0 is the root, 1 to 4 are the views whose tags the constructor clears, 5 is
    // the included toolbar, and 6 to 14 come from the id table below.
    sIncludes = new ViewDataBinding.IncludedLayouts(15);
    sIncludes.setIncludes(0, new String[]{"actionbar_chat_channel_settings"}, new int[]{5}, new int[]{R.layout.actionbar_chat_channel_settings});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.channel_settings_mute, 6);
    sViewsWithIds.put(R.id.channel_settings_mute_image, 7);
    sViewsWithIds.put(R.id.channel_settings_mute_title, 8);
    sViewsWithIds.put(R.id.channel_settings_num_participants_text, 9);
    sViewsWithIds.put(R.id.channel_settings_divider, 10);
    sViewsWithIds.put(R.id.channel_settings_add_image, 11);
    sViewsWithIds.put(R.id.channel_settings_add_title, 12);
    sViewsWithIds.put(R.id.channel_settings_members, 13);
    sViewsWithIds.put(R.id.channel_settings_divider_bottom, 14);
  }

  public ChannelSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree once and fills the array that the private constructor
    // unpacks by index.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  //endregion


  //region Public Methods

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    this.actionBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
    // Every setter keeps this order: store the field, set its bit under the lock that
    // executeBindings uses to read and clear the flags, notify the property id, then request a
    // rebind. Setting the bit outside the lock could lose it to a concurrent clear.
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(25);
    super.requestRebind();
  }

  @Override
  public void setChannelName(@Nullable String channelName) {
    this.channelName = channelName;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(63);
    super.requestRebind();
  }

  @Override
  public void setShowDivider(boolean showDivider) {
    this.showDivider = showDivider;
    synchronized (this) {
      dirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(52);
    super.requestRebind();
  }

  @Override
  public void setClickListener(@Nullable View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized (this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(37);
    super.requestRebind();
  }

  @Override
  public void setMemberNamesVisible(boolean memberNamesVisible) {
    this.memberNamesVisible = memberNamesVisible;
    synchronized (this) {
      dirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(40);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Routes a variable id to its setter and returns true; an unknown id returns false and changes
    // nothing. A null passed for a Boolean id throws when it is unboxed.
    switch (variableId) {
      case 25: setVisible((Boolean) variable); return true;
      case 63: setChannelName((String) variable); return true;
      case 52: setShowDivider((Boolean) variable); return true;
      case 37: setClickListener((View.OnClickListener) variable); return true;
      case 40: setMemberNamesVisible((Boolean) variable); return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the included toolbar, the only local field in the constructor's count of 1.
    switch (localFieldId) {
      case 0 :
        return onActionBarChanged((ScreenToolbarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onActionBarChanged(ScreenToolbarBinding ActionBar, int fieldId) {
    switch (fieldId) {
      // Field id 0 from the toolbar marks bit 0x1 and reports the change; any other id returns
      // false and leaves the flags alone.
      case 0: {
        synchronized (this) {
                dirtyFlags |= 0x1L;
            }
        return true;
      }
    }
    return false;
  }


  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step, so a setter that runs during the pass sets
    // bits for the next pass instead of having them wiped.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean visible = this.visible;
    java.lang.String channelName = this.channelName;
    boolean showDivider = this.showDivider;
    boolean memberNamesVisible = this.memberNamesVisible;
    android.view.View.OnClickListener clickListener = this.clickListener;
    // Each mask pairs one property bit with 0x20. After setChannelName alone the flags are 0x4, so
    // only the 0x24 test passes and only the title is updated.
    long dirtyFlagsAndL0x22 = dirtyFlags &  0x22L;
    long dirtyFlagsAndL0x24 = dirtyFlags &  0x24L;
    long dirtyFlagsAndL0x28 = dirtyFlags &  0x28L;

    ChannelSettingsBindingImpl.ForwardingClickListener androidViewViewOnClickListenerClickListener = null;
    // When the listener is null the wrapper stays null, so the four views below have their click
    // listeners cleared.
    if (dirtyFlagsAndL0x28 != 0) {
      if (clickListener != null) {
          // read androidViewView.OnClickListenerClickListenerWrapper == null
          ChannelSettingsBindingImpl.ForwardingClickListener clickListenerWrapper = this.listenerWrapper;
          androidViewViewOnClickListenerClickListener = ((clickListenerWrapper) == (null)) ? (this.listenerWrapper = new ChannelSettingsBindingImpl.ForwardingClickListener()) : clickListenerWrapper;
          androidViewViewOnClickListenerClickListener = androidViewViewOnClickListenerClickListener.wrap(clickListener);
      }
    }
    long dirtyFlagsAndL0x30 = dirtyFlags &  0x30L;

    if (dirtyFlagsAndL0x28 != 0) {

      this.actionBar.setClickListener(clickListener);

      this.addMembersLayout.setOnClickListener(androidViewViewOnClickListenerClickListener);
      this.reportAbuseLayout.setOnClickListener(androidViewViewOnClickListenerClickListener);
      this.channelSettingsMuteToggle.setOnClickListener(androidViewViewOnClickListenerClickListener);
      this.leaveLayout.setOnClickListener(androidViewViewOnClickListenerClickListener);

    }
    if (dirtyFlagsAndL0x24 != 0) {
        this.actionBar.setTitle(channelName);
    }
    if (dirtyFlagsAndL0x22 != 0) {
        // setGoneUnlessTrue shows the view when the value is true: the add-members row shows when
        // visible is true.
        ViewUtils.setGoneUnlessTrue(this.addMembersLayout, visible);
    }
    if (dirtyFlagsAndL0x30 != 0) {
        // The bottom divider shows when showDivider is true.
        ViewUtils.setGoneUnlessTrue(this.dividerBottom, showDivider);
    }
    // 0x60 covers memberNamesVisible (0x40) and full invalidation (0x20); the divider shows when
    // member names are visible.
    if ((dirtyFlags & 0x60L) != 0) {
        ViewUtils.setGoneUnlessTrue(this.divider, memberNamesVisible);
    }


    // action bar binding
    ViewDataBinding.executeBindingsOn(actionBar);
  }

  /**
   * Forwards clicks to one stored delegate. wrap swaps the delegate and returns this wrapper, or
   * returns null for a null delegate so that views get no listener at all.
   */
  public static class ForwardingClickListener implements android.view.View.OnClickListener {
    private View.OnClickListener delegate;
    public ChannelSettingsBindingImpl.ForwardingClickListener wrap(View.OnClickListener delegate) {
      this.delegate = delegate;
      return delegate == null ? null : this;
    }
    @Override
    public void onClick(View view) {
      delegate.onClick(view);
    }
  }


  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    if (actionBar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
          // Assigns rather than ORs: 0x20 alone passes every mask in executeBindings, so the other
          // bits are not needed.
          dirtyFlags = 0x20L;
      }
    actionBar.invalidateAll();
    requestRebind();
  }

  //endregion


  //region Private Methods

  private ChannelSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // The local field count of 1 covers the included toolbar; each view is cast from its slot in
    // the mapped array.
    super(bindingComponent, root, 1
            , (ScreenToolbarBinding) bindings[5]
            , (ImageView) bindings[11]
            , (ConstraintLayout) bindings[2]
            , (TextView) bindings[12]
            , (View) bindings[10]
            , (View) bindings[14]
            , (TextView) bindings[4]
            , (RecyclerView) bindings[13]
            , (ConstraintLayout) bindings[6]
            , (ImageView) bindings[7]
            , (TextView) bindings[8]
            , (Switch) bindings[1]
            , (TextView) bindings[9]
            , (TextView) bindings[3]
    );
    // Clears the tags that mapBindings used to locate these views.
    this.addMembersLayout.setTag(null);
    this.reportAbuseLayout.setTag(null);
    this.channelSettingsMuteToggle.setTag(null);
    this.leaveLayout.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Forces a first full pass so every view reflects the initial field values.
    invalidateAll();
  }

  //endregion
}
