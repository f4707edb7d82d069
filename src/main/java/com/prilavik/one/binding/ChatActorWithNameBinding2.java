/*
 * Shows a SelectedChatActor's name and toggles the remove mark from its user-selected flag.
 * setActor stores the actor, sets bit 0x1 and requests a rebind. executeBindings then reads the
 * actor once and writes both views together. Nothing is observed, so a later change inside the
 * same actor shows only when setActor or invalidateAll is called again.
 */
package com.prilavik.one.binding;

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

import com.prilavik.one.chat.model.ChatActor;
import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds chat_actor_with_name, a picked person: the name, and the remove mark when the user may
 * drop the person. Dirty bits: 0x1 actor, 0x2 full rebind.
 */
public class ChatActorWithNameBinding2 extends ChatActorWithNameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The icon is set from code only, so it is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.actor_icon, 3);
    }
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ChatActorWithNameBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 name, 2 remove mark, 3 icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ChatActorWithNameBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The base receives the views in the order icon, name and remove
        // mark, taken from slots 3, 1 and 2.
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (TextView) bindings[1]
                , (ImageView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        this.secondaryIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // 54 is the only variable id this binding accepts; any other id returns false.
        if (54 == variableId) {
            setActor((SelectedChatActor) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setActor(@Nullable SelectedChatActor Actor) {
        // Stored before the bit is set, so the requested pass reads the new actor.
        this.actor = Actor;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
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
        SelectedChatActor actor = this.actor;
        String actorName = null;
        // With no actor, the name is cleared and removable stays false, so the mark is hidden.
        boolean removable = false;
        // 0x3 covers both a new actor and a full rebind, and either one rewrites both views.
        if ((dirtyFlags & 0x3L) != 0) {
            if (actor != null) {
                ChatActor chatActor = actor.getActor();
                actorName = chatActor.getName();
                // The mark is shown when getUserSelected is true.
                removable = actor.getUserSelected();
            }
            TextViewBindingAdapter.setText(this.nameText, actorName);
            // setGoneUnlessTrue shows the view when the value is true.
            ViewUtils.setGoneUnlessTrue(this.secondaryIcon, removable);
        }
    }
}
