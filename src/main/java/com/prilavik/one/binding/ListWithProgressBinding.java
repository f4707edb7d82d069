/*
 * Holds the views of a list screen with a header, a RecyclerView, an empty-state text and a
 * progress bar, plus two boolean variables for loading and item presence.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListWithProgressBinding extends ViewDataBinding {
  @NonNull
  public final TextView headerText;
  @NonNull
  public final RecyclerView chatChannelList;
  @NonNull
  public final TextView emptyText;
  @NonNull
  public final ProgressBar progressBar;
  // Variable: loading
  protected boolean loading;

  // Variable: hasItems
  protected boolean hasItems;

  protected ListWithProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headerText, RecyclerView chatChannelList, TextView emptyText, ProgressBar progressBar,
      Guideline line) {
    super((Object) _bindingComponent, (View) _root, (int) _localFieldCount);
    this.headerText = headerText;
    this.chatChannelList = chatChannelList;
    this.emptyText = emptyText;
    this.progressBar = progressBar;

  }
  /**
   * Both setters are abstract; the loading and hasItems fields hold what the getters return.
   */
  public abstract void setLoading(boolean loading);

  public boolean getLoading() {
    return loading;
  }

  public abstract void setEmpty(boolean empty);

  public boolean getEmpty() {
    // Emptiness is derived: both fields start false, so getEmpty returns true until hasItems
    // becomes true.
    return !hasItems;
  }
}
