/*
 * Abstract base for the binding of the chat_actor_with_conversation_select layout, exposing the
 * actor icon, the title text and the check mark view. Its three variables are the selection
 * callback, the selected actor and the selected flag. They live in protected fields that the
 * abstract setters are left to fill, and only the actor has a getter here.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.chat.actors.ActorSelectedCallback;
import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.mytemobile.R;

public abstract class ChatActorSelectBinding extends ViewDataBinding {
    protected ChatActorSelectBinding(
            final Object bindingComponent, final View root, final int widgetCount,
            final ImageView checkmarkIcon, final TextView conversationName,
            final ImageView icon) {
        super(bindingComponent, root, widgetCount);
        // Parameter and field names differ: icon becomes actorIcon, conversationName becomes
        // titleView and checkmarkIcon becomes checkView.
        this.actorIcon = icon;
        this.titleView = conversationName;
        this.checkView = checkmarkIcon;
    }

    public final ImageView actorIcon;

    public final TextView titleView;

    public final ImageView checkView;

    /**
     * Inflates with DataBindingUtil's default component; because inflateWithComponent casts the
     * result, the concrete binding for this layout must be a subclass.
     */
    public static ChatActorSelectBinding inflate(
            final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return ChatActorSelectBinding.inflateWithComponent(inflater, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ChatActorSelectBinding inflateWithComponent(
            final LayoutInflater inflater, final ViewGroup root,
            final boolean attachToRoot, final Object component) {
        return (ChatActorSelectBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.chat_actor_with_conversation_select, root,
                        attachToRoot, component);
    }

    public abstract void setCallback(
            ActorSelectedCallback mCallback);

    public abstract void setActor(SelectedChatActor mActorItem);

    public abstract void setSelected(boolean mSelected);

    /**
     * Returns null until setActor's implementation stores an actor.
     */
    public SelectedChatActor getActor() {
        return actorItem;
    }

    protected ActorSelectedCallback callback;

    protected SelectedChatActor actorItem;

    /**
     * Defaults to false until setSelected's implementation assigns it.
     */
    protected boolean selected;
}
