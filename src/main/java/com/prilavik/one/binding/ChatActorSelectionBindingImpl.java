package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.chat.actors.ActorSelectedCallback;
import com.prilavik.one.chat.adapter.PositionClickListener;
import com.prilavik.one.chat.model.ChatActor;
import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.mytemobile.R;

/**
 * Dirty bits: 0x1 actor, 0x2 callback, 0x4 full rebind. The callback is never bound to a view;
 * it is read only when the checkbox is clicked.
 */
public class ChatActorSelectionBindingImpl extends ChatActorSelectionBinding implements PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.actor_icon, 3);
    }
    // views
    private final ConstraintLayout rootLayout;
    // listeners
    private final View.OnClickListener checkBoxClickCallback;

    public ChatActorSelectionBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ChatActorSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.checkBox.setTag(null);
        this.actorName.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Callback id 1 stands for the checkbox click. onPositionClick ignores the id because this
        // is the only callback.
        checkBoxClickCallback = new PositionClickListener(this, 1);
        // writes the checkbox state back into the actor
        checkedListener = new InverseBindingListener(){
            @Override
            public void onChange() {
                boolean checked = ChatActorSelectionBindingImpl.this.checkBox.isChecked();
                SelectedChatActor actor = ChatActorSelectionBindingImpl.this.mActor;
                // If no actor is bound, the toggle is dropped.
                if (actor != null) {
                    actor.setSelected(checked);
                }
            }
        };
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (5 == variableId) {
            setActorSelectedCallback((ActorSelectedCallback) variable);
        } else if (54 == variableId) {
            setActor((SelectedChatActor) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setActorSelectedCallback(ActorSelectedCallback ActorSelectedCallback) {
        this.mActorSelectedCallback = ActorSelectedCallback;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setActor(SelectedChatActor Actor) {
        this.mActor = Actor;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SelectedChatActor actor = this.mActor;
        java.lang.String actorName = null;
        boolean actorEnabled = false;
        boolean actorSelected = false;
        ChatActor actorActor = null;

        // 0x5 is actor (0x1) plus full rebind (0x4). A null actor binds as unchecked and disabled,
        // with no name.
        if ((dirtyFlags & 0x5L) != 0) {
            if (actor != null) {
                actorActor = actor.getActor();
                // The enabled state comes from userSelected, separately from the checked state
                // read from selected.
                actorEnabled = actor.getUserSelected();
                actorSelected = actor.getSelected();
            }

            if (actorActor != null) {
                actorName = actorActor.getName();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // setChecked writes only when the state differs, so rebinding an unchanged actor does
            // not fire checkedListener.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, actorSelected);
            this.checkBox.setEnabled(actorEnabled);
            TextViewBindingAdapter.setText(this.actorName, actorName);
        }
        // Listeners are installed only on a full rebind. They read mActor and the callback when
        // an event fires, so a new actor or callback needs no reinstall.
        if ((dirtyFlags & 0x4L) != 0) {
            this.checkBox.setOnClickListener(checkBoxClickCallback);
            // Null for the plain change listener leaves only the inverse listener, which writes
            // the checked state into the actor.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkedListener);
        }
    }

    @Override
    public final void onPositionClick(int callbackArg_0, android.view.View callbackArg_1) {
        // Reads the current fields at click time. The actor may be null and is passed on as is,
        // and the click is ignored when no callback is set.
        SelectedChatActor actor = this.mActor;
        ActorSelectedCallback callback = this.mActorSelectedCallback;

        if (callback != null) {
            callback.onActorSelected(actor);
        }
    }
    private InverseBindingListener checkedListener;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): actor
        flag 1 (0x2L): actorSelectedCallback
        flag 2 (0x4L): null
    flag mapping end*/
}
