package com.prilavik.one.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the chat input views and the state that the setters below bind to them.
 */
public abstract class ChatInputBinding extends ViewDataBinding {
  public final ToolbarActionBinding sendButton;

  public final ProgressBar progressBar;

  public final EditText messageInput;

  protected boolean mSending;

  protected boolean mEnabledState;

  protected boolean mVisible;

  protected View.OnClickListener mClickListener;

  protected boolean mFocused;

  protected String mText;

  protected ChatInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarActionBinding sendButton, ProgressBar progressBar, EditText messageInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    // Registering the included send button binding makes its rebind requests go through this
    // binding.
    setContainedBinding(this.sendButton);
    this.progressBar = progressBar;
    this.messageInput = messageInput;
  }

  public abstract void setSending(boolean sending);

  public abstract void setEnabledState(boolean enabledState);

  public abstract void setVisible(boolean visible);

  public abstract void setClickListener(View.OnClickListener clickListener);

  public abstract void setFocused(boolean focused);

  public abstract void setText(String text);
}
