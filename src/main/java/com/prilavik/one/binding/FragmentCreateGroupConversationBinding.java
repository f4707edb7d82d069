/*
 * Keeps the group-name step of conversation creation in step with seven bound values, most of
 * which go to the included toolbar binding rather than to this layout's own views. Each setter
 * stores its value, marks a dirty bit and schedules a rebind. executeBindings applies the marked
 * parts and then runs the toolbar's own bindings. Invalidation, pending checks and the lifecycle
 * owner are forwarded to the toolbar, and the dirty flags are touched only under the object's
 * lock.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds fragment_create_group_conversation, the group-name step. Dirty bits: 0x1 toolbar, 0x2
 * sending, 0x4 enabledState, 0x8 visible, 0x10 sendClickListener, 0x20 focused, 0x40 text, 0x80
 * editable, 0x100 full rebind. enabledState is true while the group is being created: the
 * spinner shows and the toolbar's confirm button is disabled; sending shows that button, which
 * reads "done" (the last step).
 */
public class FragmentCreateGroupConversationBinding extends ChatInputBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because every view here either has a binding expression or is the included toolbar, so
     * none is found by id alone.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // The toolbar is included under the root (slot 0) and its binding lands in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"actionbar_chat_actor_management"}, new int[]{3}, new int[]{R.layout.actionbar_chat_actor_management});
    }
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to the
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings fills a 4-entry array indexed by the slots below.
     */
    public FragmentCreateGroupConversationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 group name, 2 progress, 3 toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentCreateGroupConversationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot: the toolbar at local field 0.
        super(bindingComponent, root, 1
                , (ToolbarActionBinding) bindings[3]
                , (ProgressBar) bindings[2]
                , (EditText) bindings[1]
        );
        // The root and the bound views have their binding tags cleared once mapBindings has found
        // them.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.groupName.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed: every block in executeBindings also tests 0x100.
            mDirtyFlags = 0x100L;
        }
        // Here sendButton is the included toolbar binding, so it is invalidated along with this
        // one.
        sendButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With nothing pending here, the toolbar's own state decides.
        return sendButton.hasPendingBindings();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        sendButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case 48: setSending((Boolean) variable); return true;
            case 33: setEnabledState((Boolean) variable); return true;
            case 25: setVisible((Boolean) variable); return true;
            case 12: setSendClickListener((View.OnClickListener) variable); return true;
            case 26: setFocused((Boolean) variable); return true;
            case 63: setText((String) variable); return true;
            case 20: setEditable((Boolean) variable); return true;
        }
        return false;
    }

    /**
     * Like every setter here: store, mark the bit under the lock, notify, then schedule a rebind.
     */
    @Override
    public void setSending(boolean Sending) {
        this.mSending = Sending;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public void setEnabledState(boolean EnabledState) {
        this.mEnabledState = EnabledState;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    public void setVisible(boolean Visible) {
        this.mVisible = Visible;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setSendClickListener(@Nullable View.OnClickListener SendClickListener) {
        this.mSendClickListener = SendClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setFocused(boolean Focused) {
        this.mFocused = Focused;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean Editable) {
        this.mEditable = Editable;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing under one lock keeps a value set during this pass for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean sending = this.mSending;
        boolean enabledState = this.mEnabledState;
        View.OnClickListener sendClickListener = this.mSendClickListener;
        boolean focused = this.mFocused;
        String text = this.mText;
        boolean editable = this.mEditable;

        if ((dirtyFlags & 0x102L) != 0) {
            // The toolbar's selected state follows sending directly.
            this.sendButton.setSelected(sending);
        }
        if ((dirtyFlags & 0x104L) != 0) {
            // setGoneUnlessTrue shows the view when the value is true.
            ViewUtils.setGoneUnlessTrue(this.progressBar, enabledState);
            // Example: enabledState true shows the spinner and calls setEnabled(false), so the
            // confirm button stays disabled for as long as the spinner shows.
            this.sendButton.setEnabled(!enabledState);
        }
        if ((dirtyFlags & 0x110L) != 0) {
            this.sendButton.setClickListener(sendClickListener);
        }
        // Focus is only ever requested, never cleared: a dirty focused value of false does
        // nothing, and true asks for focus again on every pass where bit 0x20 or 0x100 is set.
        if ((dirtyFlags & 0x120L) != 0 && focused) {
            this.groupName.requestFocus();
        }
        if ((dirtyFlags & 0x140L) != 0) {
            // The text goes to the toolbar, not to the group-name field.
            this.sendButton.setText(text);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // editable false disables the group-name field.
            this.groupName.setEnabled(editable);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // setLast(true) is applied only on a full rebind, and no variable changes it.
            this.sendButton.setLast(true);
        }
        // Runs the toolbar's own pending bindings after the values above were set on it.
        executeBindingsOn(sendButton);
    }
}
