/*
 * Declares the view references and variable fields behind the conversation screen's data binding,
 * leaving each variable setter to a subclass that stores the value and refreshes the views. The
 * constructor takes every view already located by the subclass and keeps it in a final field. It
 * also registers the header binding as contained, so the header and the screen rebind together.
 * Getters hand back the stored fields, which are shared with the subclass through protected
 * access.
 */
package com.prilavik.one.binding;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.chat.viewmodel.ConversationViewModel;

/**
 * Base binding for the conversation screen (fragment_conversation): the header, the message
 * list, who is typing, and the input row with its picture attachment.
 */
public abstract class ChatConversationBaseBinding extends ViewDataBinding {
    /**
     * All view fields are final and non-null: they are fixed at construction and exposed so
     * callers can reach the views directly, for example to attach an adapter to chatMessageList.
     */
    @NonNull
    public final ChatConversationHeaderBaseBinding header;
    @NonNull
    public final TextView chatLoadingConversationLabel;
    @NonNull
    public final ProgressBar chatLoadingConversationProgress;
    @NonNull
    public final RecyclerView chatMessageList;
    @NonNull
    public final TextView chatOthersTypingText;
    @NonNull
    public final LinearLayout chatTypingLayout;
    @NonNull
    public final CardView attachment;
    @NonNull
    public final EditText messageInput;
    @NonNull
    public final ImageButton sendMessage;
    @NonNull
    public final ImageButton selectPicture;
    // variables
    protected ConversationViewModel viewModel;
    /**
     * Like the view model field above, each variable field is written by the subclass setters and
     * read by the getters below; the booleans start false and the references null until something
     * assigns them.
     */
    protected boolean loading;
    protected View.OnClickListener clickListener;
    protected boolean showMembers;
    protected View.OnClickListener closeClickListener;
    protected View.OnClickListener settingsClickListener;
    protected String title;
    protected String memberNames;
    protected String membersText;
    protected View.OnClickListener attachClickListener;
    protected boolean notificationsEnabled;
    protected BitmapDrawable pictureDrawable;
    protected View.OnClickListener removeImageClickListener;
    protected boolean muted;

    /**
     * localFieldCount is passed straight to the base class and sizes its table of observed fields;
     * the ten views arrive in the order the subclass found them, and each is stored once and never
     * reassigned.
     */
    protected ChatConversationBaseBinding(Object bindingComponent, View root, int localFieldCount
            , ChatConversationHeaderBaseBinding header
            , TextView chatLoadingConversationLabel
            , ProgressBar chatLoadingConversationProgress
            , RecyclerView chatMessageList
            , TextView chatOthersTypingText
            , LinearLayout chatTypingLayout
            , CardView attachment
            , EditText messageInput
            , ImageButton sendMessage
            , ImageButton selectPicture) {
        super(bindingComponent, root, localFieldCount);
        this.header = header;
        // The header's rebind requests run through this binding.
        setContainedBinding(this.header);
        this.chatLoadingConversationLabel = chatLoadingConversationLabel;
        this.chatLoadingConversationProgress = chatLoadingConversationProgress;
        this.chatMessageList = chatMessageList;
        this.chatOthersTypingText = chatOthersTypingText;
        this.chatTypingLayout = chatTypingLayout;
        this.attachment = attachment;
        this.messageInput = messageInput;
        this.sendMessage = sendMessage;
        this.selectPicture = selectPicture;
    }

    /** The view model whose message text the input edits both ways. */
    public abstract void setViewModel(@Nullable ConversationViewModel viewModel);

    /** Shows the loading spinner and label. */
    public abstract void setLoading(boolean loading);

    /** Listener of the send button. */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    /** Shows the line of who is typing. */
    public abstract void setShowMembers(boolean showMembers);

    public abstract void setCloseClickListener(@Nullable View.OnClickListener closeClickListener);

    public abstract void setSettingsClickListener(@Nullable View.OnClickListener settingsClickListener);

    /** The channel's title, in the header. */
    public abstract void setTitle(@Nullable String title);

    /** The members' names, under the title. */
    public abstract void setMemberNames(@Nullable String memberNames);

    /** Who is typing. */
    public abstract void setMembersText(@Nullable String membersText);

    public abstract void setAttachClickListener(@Nullable View.OnClickListener attachClickListener);

    /** Shows the attach-picture button. */
    public abstract void setNotificationsEnabled(boolean notificationsEnabled);

    /** The picture attached to the next message. */
    public abstract void setPictureDrawable(@Nullable BitmapDrawable pictureDrawable);

    /** Listener of the attached picture (to remove it). */
    public abstract void setRemoveImageClickListener(@Nullable View.OnClickListener removeImageClickListener);

    /** Shows the attached picture. */
    public abstract void setMuted(boolean muted);

    /**
     * These getters read the fields directly, so they report what was last stored, not what a view
     * currently shows; for example getMembersText returns null before setMembersText is ever
     * called.
     */
    @Nullable
    public ConversationViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Boolean getters return the primitive field, so they give false, never null, before the
     * matching setter runs.
     */
    public boolean getLoading() {
        return loading;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean getShowMembers() {
        return showMembers;
    }

    @Nullable
    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    @Nullable
    public View.OnClickListener getSettingsClickListener() {
        return settingsClickListener;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getMemberNames() {
        return memberNames;
    }

    @Nullable
    public String getMembersText() {
        return membersText;
    }

    @Nullable
    public View.OnClickListener getAttachClickListener() {
        return attachClickListener;
    }

    public boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    @Nullable
    public BitmapDrawable getPictureDrawable() {
        return pictureDrawable;
    }

    @Nullable
    public View.OnClickListener getRemoveImageClickListener() {
        return removeImageClickListener;
    }

    public boolean getMuted() {
        return muted;
    }
}
