/*
 * Binds one row of a chat actor list whose selected actor, selection flag and callback are plain
 * variables, not observed values. Each setter sets its dirty bit and requests a rebind.
 * executeBindings writes the actor's name and checkView's visibility, and on a full invalidation
 * it attaches the one click listener made in the constructor. That listener is given this object
 * as its callback. onPositionClick reads the actor and callback fields at click time, not at bind
 * time.
 */
package com.prilavik.one.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.chat.actors.ActorSelectedCallback;
import com.prilavik.one.chat.model.ChatActor;
import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.chat.adapter.PositionClickListener;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds a selectable chat actor row. The actor's name goes into the title view, a click on the
 * check view goes to the callback, and the check view's visibility follows selected.
 */
public class ChatActorWithNameBindingImpl extends ChatActorSelectBinding implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // actor_icon has no binding tag, so it is found by id and put in slot 3.
        sViewsWithIds.put(R.id.actor_icon, 3);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public ChatActorWithNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root layout and 1 to 3 are the views passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ChatActorWithNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, so onFieldChange never has a slot to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            );
        this.titleView.setTag(null);
        this.checkView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new PositionClickListener(this, 1);
        // clickListener must already exist here, because the first pass runs with bit 0x8 and
        // attaches it to checkView.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit that reattaches the click listener, and the 0x9 and 0xc
                // masks include it too.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 5, 54 and 57 match the ids each setter passes to notifyPropertyChanged; any other id
        // returns false.
        if (5 == variableId) {
            setCallback((ActorSelectedCallback) variable);
        } else if (54 == variableId) {
            setActor((SelectedChatActor) variable);
        } else if (57 == variableId) {
            setSelected((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setCallback(@Nullable ActorSelectedCallback Callback) {
        this.callback = Callback;
        synchronized(this) {
            // callback is read only at click time, so flag 0x2 matches no mask in
            // executeBindings and updates no view.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setActor(@Nullable SelectedChatActor Actor) {
        // Bit 0x1 is tested only by mask 0x9, so a new actor rewrites the name but leaves
        // visibility and the listener as they are.
        this.actorItem = Actor;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    @Override
    public void setSelected(boolean Selected) {
        // Bit 0x4 reaches only mask 0xc, so the name text is not rewritten.
        this.selected = Selected;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Override
    public final void onPositionClick(int callbackId, android.view.View callbackView) {
        // actorItem
        SelectedChatActor actorItem = this.actorItem;
        // callback
        ActorSelectedCallback callback = this.callback;
        // callback != null
        boolean callbackJavaLangObjectNull = false;

        // With no callback a click does nothing; the actor, which may be null, is passed on as it
        // is.
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {

            callback.onActorSelected(actorItem);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // actorItem
        SelectedChatActor actorItem = this.actorItem;
        // actorItem != null
        boolean actorItemJavaLangObjectNull = false;
        // actorItem.getActor()
        ChatActor actorItemActor = null;
        // actorItem.getActor() != null
        boolean actorItemActorJavaLangObjectNull = false;
        // actorItem.getActor().getName()
        java.lang.String actorItemActorName = null;
        // selected
        boolean selected = this.selected;

        // Example: an actor whose getActor() returns null leaves actorItemActorName null, and
        // titleView is given null text.
        if ((dirtyFlags & 0x9L) != 0) {
            actorItemJavaLangObjectNull = actorItem != null;
            if (actorItemJavaLangObjectNull) {

                actorItemActor = actorItem.getActor();

                actorItemActorJavaLangObjectNull = (actorItemActor) != (null);
                if (actorItemActorJavaLangObjectNull) {

                    actorItemActorName = actorItemActor.getName();
                }
            }
        }

        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, actorItemActorName);
        }
        // The listener object never changes, so it is attached only on full invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.checkView.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ViewUtils.setGoneUnlessTrue(this.checkView, selected);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): actor
        flag 1 (0x2L): callback
        flag 2 (0x4L): selected
        flag 3 (0x8L): null
    flag mapping end*/
}
