/*
 * Drives the step toolbar from five plain values. Each setter stores its value, sets its own bit
 * in mDirtyFlags, notifies its property id and requests a rebind. setVariable routes ids 25, 33,
 * 37, 44 and 63 to those setters. executeBindings takes the bits and updates only the affected
 * views: one shared click listener on both buttons, the title, and the next button's enabled
 * state, label and visibility. Nothing is observed, so onFieldChange returns false.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

public class ToolbarActionBindingImpl extends ToolbarActionBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Created lazily on the first pass with a listener, then reused; both buttons receive this same
   * wrapper.
   */
  private ClickListenerWrapper mClickListenerWrapper;
  /**
   * Bit flags: 0x1 selected, 0x2 text, 0x4 click listener, 0x8 last, 0x10 enabled, 0x20 full
   * invalidation; -1 marks everything until invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ToolbarActionBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four views, all located by binding tags since sViewsWithIds is null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ToolbarActionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields: every input is a plain value set through a setter.
    super(bindingComponent, root, 0
        , (Toolbar) bindings[0]
        , (Button) bindings[1]
        , (TextView) bindings[2]
        , (Button) bindings[3]
        );
    this.toolbar.setTag(null);
    this.backButton.setTag(null);
    this.titleView.setTag(null);
    this.nextButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns 0x20 alone; each executeBindings mask includes it, so one pass refreshes every
        // view.
        mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setSelected(boolean Selected) {
    this.mSelected = Selected;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(25);
    super.requestRebind();
  }

  @Override
  public void setEnabled(boolean Enabled) {
    this.mEnabled = Enabled;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(33);
    super.requestRebind();
  }

  @Override
  public void setClickListener(View.OnClickListener ClickListener) {
    this.mClickListener = ClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(37);
    super.requestRebind();
  }

  @Override
  public void setLast(boolean Last) {
    this.mLast = Last;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(44);
    super.requestRebind();
  }

  @Override
  public void setText(String Text) {
    this.mText = Text;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(63);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      // The Boolean casts unbox, so a null value for id 25, 33 or 44 throws NullPointerException.
      case 25: setSelected((Boolean) variable); return true;
      case 33: setEnabled((Boolean) variable); return true;
      case 37: setClickListener((View.OnClickListener) variable); return true;
      case 44: setLast((Boolean) variable); return true;
      case 63: setText((String) variable); return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean selected = mSelected;
    String text = mText;
    View.OnClickListener clickListener = mClickListener;
    boolean last = mLast;
    boolean enabled = mEnabled;
    String nextButtonText = null;
    View.OnClickListener clickHandler;

    // A null listener leaves clickHandler null, which removes the buttons' listeners when mask
    // 0x24 applies; otherwise the wrapper forwards clicks to the current listener.
    if ((dirtyFlags & 0x24L) != 0 && clickListener != null) {
        ClickListenerWrapper wrapper = mClickListenerWrapper;
        if (wrapper == null) {
            wrapper = new ClickListenerWrapper();
            mClickListenerWrapper = wrapper;
        }
        clickHandler = wrapper.setValue(clickListener);
    } else {
        clickHandler = null;
    }

    if ((dirtyFlags & 0x28L) != 0) {

        if ((dirtyFlags & 0x28L) != 0) {
            if (last) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }

        // the last step shows "done" instead of "next"
        nextButtonText = last ? nextButton.getResources().getString(R.string.done_text) : nextButton.getResources().getString(R.string.next_text);
    }

    if ((dirtyFlags & 0x24L) != 0) {
        this.backButton.setOnClickListener(clickHandler);
        this.nextButton.setOnClickListener(clickHandler);
    }
    if ((dirtyFlags & 0x22L) != 0) {
        TextViewBindingAdapter.setText(this.titleView, text);
    }
    // 0x30 is the enabled bit or full invalidation; only the next button is enabled or disabled
    // here.
    if ((dirtyFlags & 0x30L) != 0) {
        this.nextButton.setEnabled(enabled);
    }
    if ((dirtyFlags & 0x28L) != 0) {
        TextViewBindingAdapter.setText(this.nextButton, nextButtonText);
    }
    if ((dirtyFlags & 0x21L) != 0) {
        // Rechecked only when selected changes (0x1) or on full invalidation (0x20).
        ViewUtils.setGoneUnlessTrue(this.nextButton, selected);
    }
  }

  /**
   * Lets one listener object stay on the buttons while its target changes; setValue returns null
   * for a null target so its result can go straight to setOnClickListener and clear it.
   */
  public static class ClickListenerWrapper implements View.OnClickListener {
    private View.OnClickListener value;

    public ClickListenerWrapper setValue(View.OnClickListener value) {
      this.value = value;
      return value == null ? null : this;
    }

    @Override
    public void onClick(View view) {
      value.onClick(view);
    }
  }

}
