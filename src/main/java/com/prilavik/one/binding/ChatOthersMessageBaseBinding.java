package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * Base abstract class for the chat others message.
 */
public abstract class ChatOthersMessageBaseBinding extends ViewDataBinding {

    // views
    public final ImageView actorIcon;
    public final PlaceholderBinding contentBinding;

    // Bindable iVars
    protected boolean followUp;
    protected String message;

    /**
     * Parameter order must match what the subclass passes from its bindings array.
     */
    protected ChatOthersMessageBaseBinding(Object bindingComponent
            , View root
            , int localFieldCount
            , ImageView actorIcon
            , PlaceholderBinding contentBinding) {
        super(bindingComponent, root, localFieldCount);
            this.actorIcon = actorIcon;
            this.contentBinding = contentBinding;
        // Ties contentBinding to this binding, so a rebind it requests is run through this one.
        setContainedBinding(contentBinding);

    }

    /**
     * Uses the default component set through DataBindingUtil.
     */
    public static ChatOthersMessageBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    /**
     * Inflater of the layout
     * @param inflater Binding inflater
     * @param root view root element
     * @param attachToRoot root to attach
     * @param component DataBindingComponent
     * @return binding object
     */
    @Deprecated
    public static ChatOthersMessageBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {

        // The cast only holds if this layout's generated binding extends this class. Otherwise it
        // throws ClassCastException.
        return (ChatOthersMessageBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_others_message_item, root, attachToRoot, component);

    }


    /**
     * Set followUp: a message that follows one of the same actor shows no avatar and name.
     * @param FollowUp
     */
    public abstract void setFollowUp(boolean FollowUp);

    public boolean isFollowUp() {
        return followUp;
    }

    /**
     * Set message
     * @param Message
     */
    public abstract void setMessage(String Message);

    public String getMessage() {
        return message;
    }

}
