/*
 * Binds one row of a channel list. Setters mark dirty bits, and executeBindings fills the title,
 * last-message actor, status text and icons from the channel and the row's own flags. Clicks on
 * the root go through a PositionClickListener that calls onPositionClick, which passes the current
 * channel to the channel click listener. The row registers no observable fields, so it rebinds
 * only through its setters and invalidateAll.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.chat.adapter.PositionClickListener;
import com.prilavik.one.chat.model.ChatActor;
import com.prilavik.one.chat.model.ChatChannel;
import com.prilavik.one.chat.model.ChatMessage;
import com.prilavik.one.chat.actors.ChannelClickListener;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Row binding for one chat channel. Dirty bits: 0x1 unread, 0x2 click listener, 0x4 last, 0x8
 * channel, 0x10 full invalidation, 0x80 muted, 0x100 hasAttachment. 0x20 and 0x40 record whether
 * the last message has an actor name.
 */
public class ChatRowBindingImpl extends ChatRowBinding implements PositionClickListener.PositionClickCallback {

  //region Fields

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  /**
   * Set on the root only during a full pass; it calls onPositionClick with source id 1.
   */
  private final View.OnClickListener clickListener;
  private long dirtyFlags = -1L;
  @NonNull
  private final ConstraintLayout rootLayout;

  //endregion


  //region Constructors

  static {
    // No included layouts; slots 9 to 11 are found through this id table.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.chat_icon, 9);
    sViewsWithIds.put(R.id.chevron, 10);
    sViewsWithIds.put(R.id.row_border, 11);
  }

  public ChatRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  //endregion


  //region Public Methods


  @Override
  public void setChannelClickListener(@Nullable ChannelClickListener channelClickListener) {
    this.channelClickListener = channelClickListener;
    // Each setter stores its field and sets its bit under the lock that executeBindings uses to
    // take the flags. It then notifies the property id that setVariable also maps, and requests a
    // rebind.
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void setChannel(@Nullable ChatChannel channel) {
    this.channel = channel;
    synchronized (this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  public void setUnread(boolean unread) {
    this.unread = unread;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(29);
    super.requestRebind();
  }

  @Override
  public void setLast(boolean last) {
    this.last = last;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(34);
    super.requestRebind();
  }

  @Override
  public void setMuted(boolean muted) {
    this.muted = muted;
    synchronized (this) {
      dirtyFlags |= 0x80L;
    }
    notifyPropertyChanged(41);
    super.requestRebind();
  }

  @Override
  public void setHasAttachment(boolean hasAttachment) {
    this.hasAttachment = hasAttachment;
    synchronized (this) {
      dirtyFlags |= 0x100L;
    }
    notifyPropertyChanged(42);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Unknown ids return false; a null passed for a Boolean id throws when it is unboxed.
    switch (variableId) {
      case 5: setChannelClickListener((ChannelClickListener) variable); return true;
      case 8: setChannel((ChatChannel) variable); return true;
      case 29: setUnread((Boolean) variable); return true;
      case 34: setLast((Boolean) variable); return true;
      case 41: setMuted((Boolean) variable); return true;
      case 42: setHasAttachment((Boolean) variable); return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false in every case: no observable fields are registered, as the local field count
    // of 0 in the constructor shows.
    return false;
  }


  @Override
  public final void onPositionClick(int sourceId, View view) {
    // Reads the fields at click time, so a click after setChannel reports the newest channel even
    // before a rebind. With a null listener the click is ignored; a null channel is passed on as
    // is.
    final ChannelClickListener channelClickListener = this.channelClickListener;
    final ChatChannel channel = this.channel;
    boolean nullChannelClickListener = channelClickListener != null;
    if (nullChannelClickListener) {
      channelClickListener.onChannelSelected(channel);
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Takes and clears the flags in one locked step, so setters called during the pass count
    // toward the next one.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean unread = this.unread;
    boolean last = this.last;
    boolean muted = this.muted;
    boolean hasAttachment = this.hasAttachment;
    ChatChannel channel = this.channel;
    long dirtyFlagsAndL0x18 = dirtyFlags & 0x18L;
    boolean androidBooleanAnonymousChannelGetLastMessageGetActorGetFormattedNameJavaLangObjectNull = false;
    boolean channelIsGroup;
    String anonymousActorName;
    String channelGetName;
    String channelGetFormattedLastActive;
    // Only a channel change (0x8) or a full invalidation (0x10) recomputes the texts; otherwise
    // they stay null and are not applied.
    if (dirtyFlagsAndL0x18 != 0) {
      ChatMessage lastMessage;
      if (channel != null) {
        // read channel.isGroup
        channelIsGroup = channel.isGroup();
        // read channel.title
        channelGetName = channel.getTitle();
        // read channel.formattedDate
        channelGetFormattedLastActive = channel.getFormattedDate();
        // read channel.lastMessage
        lastMessage = channel.getLastMessage();
      } else {
        // A null channel clears the texts and treats the row as a non-group channel.
        channelIsGroup = false;
        lastMessage = null;
        channelGetName = null;
        channelGetFormattedLastActive = null;
      }
      ChatActor actor;
      // Walks channel, last message, actor, name; a null at any step yields a null name.
      if (lastMessage != null) {
        // read channel.lastMessage.actor
        actor = lastMessage.getActor();
      } else {
        actor = null;
      }
      if (actor != null) {
        // read channel.lastMessage.actor.name
        anonymousActorName = actor.getName();
      } else {
        anonymousActorName = null;
      }
      if (anonymousActorName != null) {
        androidBooleanAnonymousChannelGetLastMessageGetActorGetFormattedNameJavaLangObjectNull = true;
      }
      // The 0x20 and 0x40 bits go only into the local copy, where they select the prefix below;
      // the field was already cleared.
      if (dirtyFlagsAndL0x18 != 0) {
        // 0x40: the last message has an actor name, 0x20: it has none
        if (androidBooleanAnonymousChannelGetLastMessageGetActorGetFormattedNameJavaLangObjectNull) {
          dirtyFlags |= 0x40L;
        } else {
          dirtyFlags |= 0x20L;
        }
      }
    } else {
      channelIsGroup = false;
      anonymousActorName = null;
      channelGetName = null;
      channelGetFormattedLastActive = null;
    }
    // An actor name N becomes "N:". With no name, 0x20 was set instead, so the prefix is null
    // here; it turns into "" below, which clears the actor text and hides the view.
    String actorNamePrefix = (dirtyFlags & 0x40L) != 0 ? anonymousActorName + ":" : null;
    long dirtyFlagsAndL0x18Updated = dirtyFlags & 0x18L;
    if (dirtyFlagsAndL0x18Updated != 0) {
      if (actorNamePrefix == null) {
        actorNamePrefix = "";
      }
    } else {
      // Without a channel change the prefix is not used, because the text block below is skipped.
      actorNamePrefix = null;
    }
    // setGoneUnlessTrue shows the view when the value is true.
    // 0x14 means last changed or a full invalidation.
    if ((dirtyFlags & 0x14L) != 0) {
        // The border hides on the last row: setLast(true) sets 0x4, which passes this mask, and
        // !last is false.
        ViewUtils.setGoneUnlessTrue(this.rowBorder, !last);
    }
    if (dirtyFlagsAndL0x18Updated != 0) {
        TextViewBindingAdapter.setText(this.channelTitle, channelGetName);
        TextViewBindingAdapter.setText(this.lastMessageActor, actorNamePrefix);
        // The prefix cannot be null here, since the branch above replaced null with "".
        ViewUtils.setGoneUnlessTrue(this.lastMessageActor, !actorNamePrefix.isEmpty());
        TextViewBindingAdapter.setText(this.statusText, channelGetFormattedLastActive);
    }
    // 0x90 means muted (0x80) or full invalidation; 0x110 below means hasAttachment (0x100) or
    // full invalidation.
    if ((dirtyFlags & 0x90L) != 0) {
        ViewUtils.setGoneUnlessTrue(this.mutedIcon, muted);
    }
    if ((dirtyFlags & 0x110L) != 0) {
        ViewUtils.setGoneUnlessTrue(this.attachmentIcon, hasAttachment);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        // Runs only on a full invalidation, so the listener is set on the first pass and kept
        // afterwards.
        this.rootLayout.setOnClickListener(clickListener);
    }
    // 0x19 means unread or the channel changed, or a full invalidation.
    if ((dirtyFlags & 0x19L) != 0) {
        // The unread icon shows if either the row flag or the channel reports unread; with a null
        // channel only the flag counts. For example, unread false with a channel whose
        // getHasUnread is true still shows it.
        ViewUtils.setGoneUnlessTrue(this.statusIcon, unread || (channel != null && channel.getHasUnread()));
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns 0x10 alone, which passes every mask that reads the fields.
      dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  //endregion


  //region Private Methods

  private ChatRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (TextView) bindings[2]
            , (ImageView) bindings[9]
            , (ImageView) bindings[10]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (ImageView) bindings[7]
            , (TextView) bindings[6]
            , (View) bindings[11]
            , (ImageView) bindings[1]
    );
    this.attachmentIcon.setTag(null);
    this.channelTitle.setTag(null);
    this.lastMessage.setTag(null);
    this.lastMessageActor.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.statusIcon.setTag(null);
    this.mutedIcon.setTag(null);
    this.statusText.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new PositionClickListener(this, 1);
    invalidateAll();
  }

  //endregion
}
