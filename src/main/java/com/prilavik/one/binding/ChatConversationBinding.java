/*
 * Binds a conversation screen's views, plus an included header binding, to fourteen variables and
 * to the view model's message text. Each setter stores its value, sets one bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose own bit, or the full-rebind bit 0x20000, is set. The message text flows both ways: a
 * LiveData emission re-sets messageInput, and edits in messageInput are written back through
 * messageInputandroidTextAttrChanged. Header values are pushed into the header binding, which is
 * then bound at the end of the same pass.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.chat.viewmodel.ConversationViewModel;
import com.prilavik.one.utils.ViewUtils;

public class ChatConversationBinding extends ChatConversationBaseBinding  {

    /**
     * Describes the one included layout: the root view at index 0 holds chat_conversation_header,
     * and its binding goes in slot 11 of the 13-slot bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[] {"chat_conversation_header"}, new int[] {11}, new int[] {com.prilavik.one.mytemobile.R.layout.chat_conversation_header});
        sViewsWithIds = new SparseIntArray();
        // The message list carries no binding expression, so it is found by id and placed in slot
        // 12.
        sViewsWithIds.put(com.prilavik.one.mytemobile.R.id.chat_message_list, 12);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    /**
     * Views bound only by this class: attachmentImage shows pictureDrawable, and removeImageIcon
     * carries the remove-image listener.
     */
    private final android.widget.ImageView attachmentImage;
    private final android.widget.ImageView removeImageIcon;
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll. Bits: 0x1 header, 0x2 message text LiveData, 0x4 to 0x10000 one per setter,
     * 0x20000 full rebind.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private InfoClickListener mInfoClickListenerValueInfoClickAndroidViewViewOnClickListener;
    private HeaderClickListener mHeaderClickValueHeaderClickAndroidViewViewOnClickListener;
    private SendClickListener mSendMessageValueViewOnClickAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener messageInputandroidTextAttrChanged = new InverseBindingListener() {
        // This is the two-way path for messageInput: each edit is pushed into the view model's
        // message text. If either the view model or its LiveData is null, the edit is dropped.
        @Override
        public void onChange() {
            // Writes the edited text back into ConversationViewModel.getMessageText()
            java.lang.String newText = TextViewBindingAdapter.getTextString(messageInput);
            // ConversationViewModel != null
            boolean conversationViewModelJavaLangObjectNull = false;
            // ConversationViewModel
            ConversationViewModel conversationViewModel = viewModel;
            // ConversationViewModel.getMessageText()
            MutableLiveData<java.lang.String> conversationViewModelMessageText = null;

            conversationViewModelJavaLangObjectNull = (conversationViewModel) != (null);
            if (conversationViewModelJavaLangObjectNull) {

                conversationViewModelMessageText = conversationViewModel.getMessageText();

                conversationViewModelJavaLangObjectNull = (conversationViewModelMessageText) != (null);
                if (conversationViewModelJavaLangObjectNull) {

                    // Setting the LiveData notifies its observer, which sets bit 0x2 and writes
                    // the same text back to messageInput; TextViewBindingAdapter.setText skips
                    // text equal to what the field already shows, so the round trip does not reset
                    // the field.
                    conversationViewModelMessageText.setValue(((java.lang.String) (newText)));
                }
            }
        }
    };
    // Listener Stub Implementations: forward clicks to the bound listener
    public static class InfoClickListener implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;

        /**
         * Returns null rather than this when the delegate is null, so the view's listener is
         * cleared instead of being set to a wrapper with nothing to call.
         */
        public InfoClickListener setValue(android.view.View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // value is non-null here, because executeBindings only calls setValue with a non-null
            // listener and only installs the returned wrapper.
            this.value.onClick(view);
        }
    }
    public static class HeaderClickListener implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;

        /**
         * Same contract as InfoClickListener.setValue: a null delegate yields null.
         */
        public HeaderClickListener setValue(android.view.View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }
    }
    public static class SendClickListener implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;

        /**
         * Same contract: a null delegate yields null, which clears sendMessage's listener.
         */
        public SendClickListener setValue(android.view.View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }
    }

    public ChatConversationBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree into 13 slots: tagged views at their indices, the
        // header binding at 11 and the message list at 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ChatConversationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: 0 is the header binding and 1 the message text
        // LiveData, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.prilavik.one.binding.ChatConversationHeaderBaseBinding) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.EditText) bindings[9]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[10]
            );
        // Clears the binding tags on each bound view once it has been mapped.
        this.chatLoadingConversationLabel.setTag(null);
        this.chatLoadingConversationProgress.setTag(null);
        this.chatOthersTypingText.setTag(null);
        this.chatTypingLayout.setTag(null);
        this.sendMessage.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.attachmentImage = (android.widget.ImageView) bindings[7];
        this.attachmentImage.setTag(null);
        this.removeImageIcon = (android.widget.ImageView) bindings[8];
        this.removeImageIcon.setTag(null);
        this.messageInput.setTag(null);
        this.selectPicture.setTag(null);
        this.attachment.setTag(null);
        // Attaches this binding to root so it can be retrieved from the view.
        setRootTag(root);
        // Schedules the first full bind, so every view is written once even if no setter is ever
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x20000 appears in every mask in executeBindings, so
                // this one bit forces every view update. The header is invalidated as well,
                // because its bindings run at the end of this binding's pass.
                mDirtyFlags = 0x20000L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included header counts as pending here too.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setPictureDrawable(android.graphics.drawable.BitmapDrawable PictureDrawable) {
        // Pattern shared by every setter below: store the value, set this variable's bit under the
        // lock, notify with the variable's id (the same id setVariable switches on) and schedule
        // executeBindings. Several calls before the pass runs collapse into one update that uses
        // the last value.
        this.pictureDrawable = PictureDrawable;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setMembersText(java.lang.String MembersText) {
        this.membersText = MembersText;
        synchronized(this) {
                // Bit 0x8 drives only chatOthersTypingText.
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }
    @Override
    public void setNotificationsEnabled(boolean NotificationsEnabled) {
        this.notificationsEnabled = NotificationsEnabled;
        synchronized(this) {
                // Bit 0x10 drives selectPicture's visibility.
                mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
                // Bit 0x20 drives the sendMessage click listener.
                mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setRemoveImageClickListener(android.view.View.OnClickListener RemoveImageClickListener) {
        this.removeImageClickListener = RemoveImageClickListener;
        synchronized(this) {
                // Bit 0x40 drives removeImageIcon's click listener.
                mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setMemberNames(java.lang.String MemberNames) {
        this.memberNames = MemberNames;
        synchronized(this) {
                // Bit 0x80 goes to the header as its subtitle.
                mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setLoading(boolean Loading) {
        this.loading = Loading;
        synchronized(this) {
                // Bit 0x100 drives both loading views.
                mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setTitle(java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
                // Bit 0x200 goes to the header title.
                mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setShowMembers(boolean ShowMembers) {
        this.showMembers = ShowMembers;
        synchronized(this) {
                // Bit 0x400 drives chatTypingLayout.
                mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setAttachClickListener(android.view.View.OnClickListener AttachClickListener) {
        this.attachClickListener = AttachClickListener;
        synchronized(this) {
                // Bit 0x800 drives selectPicture's click listener.
                mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Override
    public void setSettingsClickListener(android.view.View.OnClickListener SettingsClickListener) {
        this.settingsClickListener = SettingsClickListener;
        synchronized(this) {
                // Bit 0x2000 goes to the header's setListener.
                mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Override
    public void setMuted(boolean Muted) {
        this.muted = Muted;
        synchronized(this) {
                // Bit 0x4000 drives attachment's visibility.
                mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public void setViewModel(ConversationViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
                // Bit 0x8000 makes the next pass move the LiveData registration to the new model's
                // message text and re-read it.
                mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    @Override
    public void setCloseClickListener(android.view.View.OnClickListener CloseClickListener) {
        this.closeClickListener = CloseClickListener;
        synchronized(this) {
                // Bit 0x10000 goes to the header's setClickListener.
                mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes each declared variable id to its setter and returns false for any other id. The
        // Boolean cases unbox, so null for ids 30, 28, 23 or 32 throws NullPointerException.
        switch (variableId) {
            case 50: setPictureDrawable((android.graphics.drawable.BitmapDrawable) variable); return true;
            case 59: setMembersText((java.lang.String) variable); return true;
            case 30: setNotificationsEnabled((Boolean) variable); return true;
            case 4: setClickListener((android.view.View.OnClickListener) variable); return true;
            case 37: setRemoveImageClickListener((android.view.View.OnClickListener) variable); return true;
            case 11: setMemberNames((java.lang.String) variable); return true;
            case 28: setLoading((Boolean) variable); return true;
            case 10: setTitle((java.lang.String) variable); return true;
            case 23: setShowMembers((Boolean) variable); return true;
            case 49: setAttachClickListener((android.view.View.OnClickListener) variable); return true;
            case 56: setSettingsClickListener((android.view.View.OnClickListener) variable); return true;
            case 32: setMuted((Boolean) variable); return true;
            case 65: setViewModel((ConversationViewModel) variable); return true;
            case 12: setCloseClickListener((android.view.View.OnClickListener) variable); return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true marks this binding dirty and makes the framework request a rebind; false
        // leaves it untouched.
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((com.prilavik.one.binding.ChatConversationHeaderBaseBinding) object, fieldId);
            case 1 :
                return onChangeViewModelMessageText((MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeader(com.prilavik.one.binding.ChatConversationHeaderBaseBinding Header, int fieldId) {
        // fieldId 0 means the whole observed object changed; any other property id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessageText(MutableLiveData<java.lang.String> ViewModelMessageText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the header, so LiveData in both bindings is observed under one
        // lifecycle.
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a setter that runs during this
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied into locals so the whole pass uses one consistent set of values.
        android.graphics.drawable.BitmapDrawable pictureDrawable = this.pictureDrawable;
        java.lang.String membersText = this.membersText;
        boolean notificationsEnabled = this.notificationsEnabled;
        android.view.View.OnClickListener clickListener = this.clickListener;
        android.view.View.OnClickListener removeImageClickListener = this.removeImageClickListener;
        java.lang.String memberNames = this.memberNames;
        boolean loading = this.loading;
        java.lang.String title = this.title;
        boolean showMembers = this.showMembers;
        android.view.View.OnClickListener attachClickListener = this.attachClickListener;
        android.view.View.OnClickListener settingsClickListener = this.settingsClickListener;
        boolean muted = this.muted;
        ConversationViewModel viewModel = this.viewModel;
        android.view.View.OnClickListener closeClickListener = this.closeClickListener;
        HeaderClickListener headerClickListenerValue = null;
        InfoClickListener infoClickListenerValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelMessageText = null;
        java.lang.String viewModelMessageTextGet = null;
        SendClickListener sendClickListenerValue = null;

        // Runs when the picture's click listener changed (0x40) or on a full rebind.
        if ((dirtyFlags & 0x20040L) != 0) {

            // With a null listener the wrapper local stays null and removeImageIcon's listener is
            // cleared below; otherwise the cached HeaderClickListener is reused with the new
            // delegate.
            if (removeImageClickListener != null) {
                headerClickListenerValue = (((mHeaderClickValueHeaderClickAndroidViewViewOnClickListener == null) ? (mHeaderClickValueHeaderClickAndroidViewViewOnClickListener = new HeaderClickListener()) : mHeaderClickValueHeaderClickAndroidViewViewOnClickListener).setValue(removeImageClickListener));
            }
        }
        if ((dirtyFlags & 0x20800L) != 0) {

            if (attachClickListener != null) {
                // Same pattern: attachClickListener reaches selectPicture through the cached
                // InfoClickListener.
                infoClickListenerValue = (((mInfoClickListenerValueInfoClickAndroidViewViewOnClickListener == null) ? (mInfoClickListenerValueInfoClickAndroidViewViewOnClickListener = new InfoClickListener()) : mInfoClickListenerValueInfoClickAndroidViewViewOnClickListener).setValue(attachClickListener));
            }
        }
        // Runs when the view model changed (0x8000), its message text emitted (0x2), or on a full
        // rebind (0x20000).
        if ((dirtyFlags & 0x28002L) != 0) {

            if (viewModel != null) {
                // read viewModel.getMessageText()
                viewModelMessageText = viewModel.getMessageText();
            }

            // Points local field 1 at the current LiveData and drops any earlier one; a null
            // argument only drops it. Later emissions arrive through onChangeViewModelMessageText.
            updateLiveDataRegistration(1, viewModelMessageText);

            if (viewModelMessageText != null) {
                // A null view model or LiveData leaves the text null.
                viewModelMessageTextGet = viewModelMessageText.getValue();
            }
        }
        if ((dirtyFlags & 0x20020L) != 0) {

            if (clickListener != null) {
                // clickListener, bit 0x20, is wrapped for sendMessage.
                sendClickListenerValue = (((mSendMessageValueViewOnClickAndroidViewViewOnClickListener == null) ? (mSendMessageValueViewOnClickAndroidViewViewOnClickListener = new SendClickListener()) : mSendMessageValueViewOnClickAndroidViewViewOnClickListener).setValue(clickListener));
            }
        }

    // Header values are set first so that executeBindingsOn(header) binds them in this same pass.
    // The mask 0x30000 is the close listener bit 0x10000 plus the full-rebind bit.
    if ((dirtyFlags & 0x30000L) != 0) {

        this.header.setClickListener(closeClickListener);
    }
    if ((dirtyFlags & 0x20200L) != 0) {

        this.header.setTitle(title);
    }
    if ((dirtyFlags & 0x20080L) != 0) {

        this.header.setSubtitle(memberNames);
    }
    if ((dirtyFlags & 0x22000L) != 0) {

        this.header.setListener(settingsClickListener);
    }
    if ((dirtyFlags & 0x20100L) != 0) {

        // setGoneUnlessTrue shows the view when the value is true.
        ViewUtils.setGoneUnlessTrue(this.chatLoadingConversationLabel, loading);
        ViewUtils.setGoneUnlessTrue(this.chatLoadingConversationProgress, loading);
    }
    if ((dirtyFlags & 0x20008L) != 0) {

        TextViewBindingAdapter.setText(this.chatOthersTypingText, membersText);
    }
    if ((dirtyFlags & 0x24000L) != 0) {

        // attachment's visibility follows muted, bit 0x4000.
        ViewUtils.setGoneUnlessTrue(this.attachment, muted);
    }
    if ((dirtyFlags & 0x20400L) != 0) {

        // chatTypingLayout follows showMembers, bit 0x400.
        ViewUtils.setGoneUnlessTrue(this.chatTypingLayout, showMembers);
    }
    if ((dirtyFlags & 0x20004L) != 0) {

            // A null pictureDrawable clears attachmentImage.
            ImageViewBindingAdapter.setImageDrawable(this.attachmentImage, pictureDrawable);
    }
    if ((dirtyFlags & 0x20020L) != 0) {

            this.sendMessage.setOnClickListener(sendClickListenerValue);
    }
    if ((dirtyFlags & 0x28002L) != 0) {

        // Text from the LiveData is written to messageInput here; an echo of the user's own edit
        // is skipped by setText because it equals the current content.
        TextViewBindingAdapter.setText(this.messageInput, viewModelMessageTextGet);
    }
    if ((dirtyFlags & 0x20000L) != 0) {

        // Installed only on a full rebind. The inverse listener reads viewModel when an edit
        // occurs, so it follows a later setViewModel without being reinstalled.
        TextViewBindingAdapter.setTextWatcher(this.messageInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, messageInputandroidTextAttrChanged);
    }
    if ((dirtyFlags & 0x20800L) != 0) {

            // selectPicture gets the attach listener here, and its visibility follows
            // notificationsEnabled below.
            this.selectPicture.setOnClickListener(infoClickListenerValue);
    }
    if ((dirtyFlags & 0x20010L) != 0) {

        ViewUtils.setGoneUnlessTrue(this.selectPicture, notificationsEnabled);
    }
    if ((dirtyFlags & 0x20040L) != 0) {

            this.removeImageIcon.setOnClickListener(headerClickListenerValue);
    }
        // Runs the header's pending bindings now, after the header setters above, rather than
        // waiting for the header's own scheduled pass.
        executeBindingsOn(header);
    }
}
