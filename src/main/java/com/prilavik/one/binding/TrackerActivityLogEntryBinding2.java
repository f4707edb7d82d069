/*
 * Writes four plain fields of its base binding into the activity log row's views. Each setter
 * stores its value and sets one bit through markDirty; executeBindings clears the bits under the
 * lock and touches only the views whose bit, or the full rebind bit, is set. Nothing is observed,
 * so onFieldChange has nothing to handle, and setVariable accepts no id: callers must use the
 * typed setters.
 */
package com.prilavik.one.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.utils.ViewUtils;

/**
 * Binds one row of the tracker's activity log: the line above the row (showDivider), the line
 * below it (showTime), the icon (showIcon) and the formatted entry text. Bits: 0x1 showIcon, 0x2
 * showDivider, 0x4 showTime, 0x8 formattedMessage, 0x10 full rebind.
 */
public class TrackerActivityLogEntryBinding2 extends TrackerActivityLogEntryBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView iconView;
    private long mDirtyFlags = -1L;

    public TrackerActivityLogEntryBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven views: the root, the icon, the two line views and the three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private TrackerActivityLogEntryBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields. bindings[2] goes to the base class and is also kept here as
        // iconView.
        super(bindingComponent, root, 0
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (View) bindings[1]
                , (View) bindings[3]
                , (TextView) bindings[4]
                , (ImageView) bindings[2]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);
        this.leftLine.setTag(null);
        this.rightLine.setTag(null);
        this.detailText.setTag(null);
        this.timeText.setTag(null);
        this.actorText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full rebind bit; it is part of all four masks in executeBindings, so every
            // view is rewritten.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused, so a generic setVariable call changes nothing.
        return false;
    }

    @Override
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        markDirty(0x1L);
    }

    @Override
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        markDirty(0x2L);
    }

    @Override
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        markDirty(0x4L);
    }

    @Override
    public void setFormattedMessage(Spanned formattedMessage) {
        this.formattedMessage = formattedMessage;
        markDirty(0x8L);
    }

    /**
     * Sets the bit under the lock, then asks for a rebind; e.g. setShowTime gives 0x4, and a
     * setShowDivider before the pass runs makes it 0x6, so both lines update in one pass.
     */
    private void markDirty(long flag) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x11 is showIcon's bit 0x1 plus the full rebind bit 0x10; the masks below pair 0x2, 0x4
        // and 0x8 with it the same way.
        if ((dirtyFlags & 0x11L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.iconView, showIcon);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            ViewUtils.setInvisibleUnlessTrue(this.leftLine, showDivider);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // rightLine is driven by showTime, not by any time text.
            ViewUtils.setInvisibleUnlessTrue(this.rightLine, showTime);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // formattedMessage goes in as a CharSequence, so its spans reach the view.
            TextViewBindingAdapter.setText(this.detailText, formattedMessage);
        }
    }
}
