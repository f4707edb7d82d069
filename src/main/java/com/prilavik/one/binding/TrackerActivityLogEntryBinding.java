/*
 * Declares the typed views and display variables for one entry of the tracker activity log layout
 * and inflates that layout through the data binding library. Five views are kept as public final
 * fields. The boolean flags and both message forms are protected fields, and their declared
 * setters are left abstract.
 */
package com.prilavik.one.binding;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public abstract class TrackerActivityLogEntryBinding extends ViewDataBinding {
  @NonNull
  public final TextView timeText;
  @NonNull
  public final TextView actorText;
  @NonNull
  public final View leftLine;
  @NonNull
  public final View rightLine;
  @NonNull
  public final TextView detailText;
  // Variable: showIcon
  protected boolean showIcon;

  // Variable: showDivider
  protected boolean showDivider;

  // Variable: showTime
  protected boolean showTime;

  // Variable: message
  protected String message;

  // Variable: formattedMessage
  protected Spanned formattedMessage;

  protected TrackerActivityLogEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView timeText, TextView actorText, View leftLine, View rightLine, TextView detailText,
      ImageView iconView) {
    // _localFieldCount is passed to ViewDataBinding unchanged.
    super((Object) _bindingComponent, (View) _root, (int) _localFieldCount);
    this.timeText = timeText;
    this.actorText = actorText;
    this.leftLine = leftLine;
    this.rightLine = rightLine;
    this.detailText = detailText;

  }
  /**
   * Nothing in this class reads the flag fields; the abstract setters are the only way to change
   * them that is declared here.
   */
  public abstract void setShowIcon(boolean showIcon);

  public abstract void setShowDivider(boolean showDivider);

  public abstract void setShowTime(boolean showTime);

  public abstract void setFormattedMessage(Spanned formattedMessage);

  @NonNull
  public static TrackerActivityLogEntryBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TrackerActivityLogEntryBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The cast assumes the binding built for tracker_activity_log_entry is a subclass of this
    // type.
    return (TrackerActivityLogEntryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.tracker_activity_log_entry, root, attachToRoot, component);
  }
}
