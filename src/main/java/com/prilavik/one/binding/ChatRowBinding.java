/*
 * Declares the chat-list row's ten views and six variable fields, leaving the setters to a
 * subclass that applies them to the views. The constructor keeps each view in a final field, and
 * the getters return the variables as last stored.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.chat.actors.ChannelClickListener;
import com.prilavik.one.chat.model.ChatChannel;

/**
 * Base binding for one row of the chat list (chat_channel_list_item): avatar, title, last message
 * with its sender, date, unread dot, muted and attachment icons.
 */
public abstract class ChatRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView attachmentIcon;
  @NonNull
  public final TextView channelTitle;
  @NonNull
  public final ImageView chatIcon;
  @NonNull
  public final ImageView chevron;
  @NonNull
  public final TextView lastMessage;
  @NonNull
  public final TextView lastMessageActor;
  @NonNull
  public final ImageView mutedIcon;
  @NonNull
  public final TextView statusText;
  /**
   * rowBorder is held as a plain View, the line under a row that the last row omits.
   */
  @NonNull
  public final View rowBorder;
  @NonNull
  public final ImageView statusIcon;
  // variables
  @Nullable
  protected ChatChannel channel;
  /**
   * channel and channelClickListener start null; the four flags start false, so a fresh row reads
   * as read, not last, not muted and without attachment until the setters run.
   */
  @Nullable
  protected ChannelClickListener channelClickListener;
  protected boolean unread;
  protected boolean last;
  protected boolean muted;
  protected boolean hasAttachment;

  /**
   * Views arrive already located; _localFieldCount passes to the base class and sets how many
   * observable fields the subclass may watch.
   */
  protected ChatRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView attachmentIcon, TextView channelTitle, ImageView chatIcon, ImageView chevron,
      TextView lastMessage, TextView lastMessageActor, ImageView mutedIcon, TextView statusText,
      View rowBorder, ImageView statusIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentIcon = attachmentIcon;
    this.channelTitle = channelTitle;
    this.chatIcon = chatIcon;
    this.chevron = chevron;
    this.lastMessage = lastMessage;
    this.lastMessageActor = lastMessageActor;
    this.mutedIcon = mutedIcon;
    this.statusText = statusText;
    this.rowBorder = rowBorder;
    this.statusIcon = statusIcon;
  }

  public abstract void setChannelClickListener(@Nullable ChannelClickListener channelClickListener);

  public abstract void setChannel(@Nullable ChatChannel channel);

  /** Shows the unread dot even when the channel counts no unread messages. */
  public abstract void setUnread(boolean unread);

  /** The last row has no border below it. */
  public abstract void setLast(boolean last);

  public abstract void setMuted(boolean muted);

  public abstract void setHasAttachment(boolean hasAttachment);

  /**
   * Getters read the fields directly and never consult the views or the channel, so getUnread
   * reports the flag passed to setUnread, not the channel's unread count.
   */
  @Nullable
  public ChatChannel getChannel() {
    return channel;
  }

  @Nullable
  public ChannelClickListener getChannelClickListener() {
    return channelClickListener;
  }

  public boolean getUnread() {
    return unread;
  }

  public boolean getLast() {
    return last;
  }

  public boolean getMuted() {
    return muted;
  }

  public boolean getHasAttachment() {
    return hasAttachment;
  }
}
