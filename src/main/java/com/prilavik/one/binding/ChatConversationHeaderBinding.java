/*
 * Binds the conversation header: two strings become the title and subtitle texts, and two
 * listeners go to the close and settings buttons through reusable forwarding wrappers. Setters
 * record a dirty bit and request a rebind. executeBindings snapshots and clears the bits under the
 * lock, copies the four fields into locals and updates only the views whose bit or the full-rebind
 * bit is set. The subtitle view is also hidden when its text is null or empty.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds chat_conversation_header. Dirty bits: 0x1 title, 0x2 subtitle, 0x4 close listener, 0x8
 * settings listener, 0x10 full rebind.
 */
public class ChatConversationHeaderBinding extends ChatConversationHeaderBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The channel icon is set from code only, so it is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_conversation_icon, 5);
    }
    @NonNull
    private final View rootLayout;
    /**
     * Each wrapper is created on the first non-null listener and then kept, so later listener
     * changes only swap the wrapped value.
     */
    private ClickWrapper closeWrapper;
    private ClickWrapper settingsWrapper;
    /**
     * -1 marks all bits dirty until the constructor's invalidateAll sets only 0x10.
     */
    private long mDirtyFlags = -1L;

    public ChatConversationHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 close button, 2 title, 3 subtitle, 4 settings button, 5 icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ChatConversationHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageButton) bindings[1]
                , (ImageView) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (ImageButton) bindings[4]
        );
        this.rootLayout = (View) bindings[0];
        // Clears tags on the views found by tag; the icon, found by id instead, is not touched.
        this.rootLayout.setTag(null);
        this.headerCloseButton.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.conversationSettings.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Ids 10, 11, 4 and 56 map to title, subtitle, close listener and settings listener; other
        // ids return false, and values of the wrong type fail the cast.
        if (10 == variableId) {
            setTitle((String) variable);
        } else if (11 == variableId) {
            setSubtitle((String) variable);
        } else if (4 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (56 == variableId) {
            setListener((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.title = Title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.subtitle = Subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable View.OnClickListener Listener) {
        this.listener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(56);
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
        // Reading each field once keeps the branches below working on one snapshot of the values.
        String title = this.title;
        String subtitle = this.subtitle;
        View.OnClickListener clickListener = this.clickListener;
        View.OnClickListener listener = this.listener;

        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            // setGoneUnlessTrue shows the view when the value is true.
            ViewUtils.setGoneUnlessTrue(this.subtitleView, subtitle != null && !subtitle.isEmpty());
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // A null listener clears the button's listener outright; otherwise the kept wrapper
            // takes the new listener and is registered again. Flags 0x4 from setClickListener and
            // 0x10 from invalidateAll both reach here, since 0x14 covers each.
            this.headerCloseButton.setOnClickListener(clickListener == null ? null
                    : (closeWrapper == null ? (closeWrapper = new ClickWrapper()) : closeWrapper).setValue(clickListener));
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.conversationSettings.setOnClickListener(listener == null ? null
                    : (settingsWrapper == null ? (settingsWrapper = new ClickWrapper()) : settingsWrapper).setValue(listener));
        }
    }

    /** Forwards clicks to the current listener, so a new listener needs no new object. */
    public static class ClickWrapper implements View.OnClickListener {
        private View.OnClickListener value;

        /**
         * Returns this for a non-null value and null otherwise, so the result can be passed
         * straight to setOnClickListener.
         */
        public ClickWrapper setValue(View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Delegates to whatever listener setValue stored last.
            this.value.onClick(view);
        }
    }
}
