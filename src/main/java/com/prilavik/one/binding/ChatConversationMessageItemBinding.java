/*
 * Wraps the user's message bubble around an included content binding and passes every lifecycle
 * step through to it. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings
 * each act on this binding and then on content, so callers only drive the outer binding. Its own
 * flags carry no view updates; executeBindings just clears them and runs the content's bindings.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.prilavik.one.mytemobile.R;

/**
 * The user's own message (chat_conversation_message_item): a bubble whose content is the included
 * chat_conversation_message_content. It has no variables of its own.
 */
public class ChatConversationMessageItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // The content layout is included under the root (slot 0) and its binding lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[]{"chat_conversation_message_content"}, new int[]{1}, new int[]{R.layout.chat_conversation_message_content});
    }

    @NonNull
    public final PlaceholderBinding content;
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ChatConversationMessageItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ChatConversationMessageItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field is reserved; onFieldChange reacts to it.
        super(bindingComponent, root, 1);
        this.content = (PlaceholderBinding) bindings[1];
        // The content's rebind requests run through this binding.
        setContainedBinding(this.content);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ChatConversationMessageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ChatConversationMessageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Returns the binding the library builds for chat_conversation_message_item; the generic
        // return type supplies the cast to this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_message_item, root, attachToRoot, component);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidating content too makes a full refresh reach the included views, not just this
        // binding's flags.
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in content counts as pending here, so a caller checking only this binding
        // sees both.
        return content.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables: every id returns false.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so content gets the same one as this binding.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 with field id 0 marks 0x1; returning true tells the base class the
        // change needs a rebind, and any other pair is ignored.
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
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs content's pending bindings as part of this pass, so both update in the same call.
        executeBindingsOn(content);
    }
}
