/*
 * Binds a ProfileViewModel and a ProfileFragment.Handlers to the profile screen. Ten LiveData
 * values from the view model drive text, visibility, enabled and clickable state, and the handlers
 * are wrapped in reusable click listeners. Each LiveData has a registration slot from 0 to 9, and
 * its change handler sets one bit in mDirtyFlags; setListener, setViewModel and invalidateAll set
 * 0x800, 0x1000 and 0x2000. Each of these requests a rebind, and executeBindings then takes and
 * clears the bits and re-reads or re-applies only what they cover.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.profile.view.ui.ProfileFragment;
import com.prilavik.one.profile.viewmodels.ProfileViewModel;

public class ProfileFragmentBinding extends ProfileBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 14 to 28 of the array mapBindings fills; slots 0 to 13, which hold
     * the root and the views that get setTag(null) below, are not in this table.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.profile_motion, 14);
        sViewsWithIds.put(R.id.appbar_background, 15);
        sViewsWithIds.put(R.id.my_feed_text, 16);
        sViewsWithIds.put(R.id.my_bookmark_text, 17);
        sViewsWithIds.put(R.id.interactions, 18);
        sViewsWithIds.put(R.id.toolbar_height, 19);
        sViewsWithIds.put(R.id.darkener, 20);
        sViewsWithIds.put(R.id.barrier, 21);
        sViewsWithIds.put(R.id.description_container, 22);
        sViewsWithIds.put(R.id.points, 23);
        sViewsWithIds.put(R.id.other_user_profile_buttons, 24);
        sViewsWithIds.put(R.id.cards_background, 25);
        sViewsWithIds.put(R.id.cards_content, 26);
        sViewsWithIds.put(R.id.interactions_toolbar, 27);
        sViewsWithIds.put(R.id.progress_bar_holder_profile_page, 28);
    }

    /**
     * The root ConstraintLayout from slot 0 is kept here instead of being passed to the base
     * constructor.
     */
    private final ConstraintLayout mRoot;
    /**
     * Bits 0x1 to 0x200 belong to LiveData slots 0 to 9 in order (subscribe loading, subscribed,
     * can chat, subtitle, has description, can subscribe, has subtitle, has phone, has contact
     * email, profile name). 0x800 marks a new listener, 0x1000 a new view model and 0x2000 a full
     * rebind. All access is synchronized on this binding.
     */
    private long mDirtyFlags;
    /**
     * Each wrapper is created the first time it is needed and then kept, so later passes rebind
     * the same instance to the current handlers instead of allocating a new one.
     */
    private ProfileFragmentBinding.SubscribeClickListener mSubscribeListener;
    private ProfileFragmentBinding.ShareClickListener mShareListener;
    private ProfileFragmentBinding.BlockClickListener mBlockListener;
    private ProfileFragmentBinding.MessageClickListener mMessageListener;
    private ProfileFragmentBinding.FollowClickListener mFollowListener;
    private ProfileFragmentBinding.UnsubscribeClickListener mUnsubscribeListener;
    private ProfileFragmentBinding.ProfileEditClickListener mProfileEditListener;
    private ProfileFragmentBinding.SettingsClickListener mSettingsListener;
    private ProfileFragmentBinding.BackClickListener mBackListener;

    public ProfileFragmentBinding(DataBindingComponent bindingComponent, View view) {
        // 29 is the size of the bindings array and covers indices 0 to 28, used below and in
        // sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 29, sIncludes, sViewsWithIds));
    }

    private ProfileFragmentBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 10 passed on matches the ten registration slots, 0 to 9, used by
        // updateLiveDataRegistration and handled in onFieldChange.
        super(bindingComponent, view, 10
                , (View) bindings[15]
                , (ImageButton) bindings[13]
                , (ImageFilterView) bindings[2]
                , (Barrier) bindings[21]
                , (View) bindings[25]
                , (FrameLayout) bindings[26]
                , (ImageView) bindings[10]
                , (View) bindings[20]
                , (TextView) bindings[7]
                , (LinearLayout) bindings[22]
                , (ImageButton) bindings[11]
                , (ImageView) bindings[8]
                , (FrameLayout) bindings[18]
                , (RelativeLayout) bindings[27]
                , (TextView) bindings[17]
                , (TextView) bindings[16]
                , (RelativeLayout) bindings[24]
                , (ImageView) bindings[9]
                , (TextView) bindings[23]
                , (ImageView) bindings[3]
                , (MotionLayout) bindings[14]
                , (FrameLayout) bindings[28]
                , (ImageButton) bindings[12]
                , (Button) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (View) bindings[19]
        );
        // invalidateAll below replaces these all-set bits with 0x2000, which every mask in
        // executeBindings includes, so the first pass applies everything.
        this.mDirtyFlags = -1L;
        this.backButton.setTag(null);
        this.avatarImage.setTag(null);
        this.statusIcon.setTag(null);
        this.description.setTag(null);
        this.editButton.setTag(null);
        this.coverImage.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.emblemIcon.setTag(null);
        this.badgeIcon.setTag(null);
        this.menuButton.setTag(null);
        this.logoutButton.setTag(null);
        this.emailText.setTag(null);
        this.phoneText.setTag(null);
        this.titleText.setTag(null);
        // The tag clears above run after mapBindings has located those views; setRootTag stores
        // this binding on the root so DataBindingUtil can find it from that view.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Example: a change on slot 4 reaches here through onFieldChange; with field id 0 it sets 0x10
     * and returns true, so the next pass redoes only the description visibility. Any other field
     * id is ignored and returns false.
     */
    private boolean onHasDescriptionChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 reaches only the visibility check for logoutButton in executeBindings.
     */
    private boolean onCanSubscribeChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x200 re-reads the profile name, which is written to both phoneText and titleText.
     */
    private boolean onProfileNameChanged(LiveData<String> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4 re-reads can chat, which controls the visibility of statusIcon.
     */
    private boolean onCanChatChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x100 re-reads has contact email, which controls the visibility of coverImage.
     */
    private boolean onHasContactEmailChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40 re-reads has subtitle, which controls the visibility of emailText.
     */
    private boolean onHasSubtitleChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 re-reads the subtitle string set as the text of emailText.
     */
    private boolean onSubtitleChanged(LiveData<String> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x1 also falls in the listener mask 0x3801, so a loading change rebuilds the
     * logoutButton click wiring with the new clickable value.
     */
    private boolean onSubscribeLoadingChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 re-reads subscribed, which chooses between the subscribe and the unsubscribe text on
     * logoutButton.
     */
    private boolean onSubscribedChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80 re-reads has phone, which controls the visibility of emblemIcon.
     */
    private boolean onPhoneVisibleChanged(LiveData<Boolean> p0, int p1) {
        if (p1 == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int i, Object object, int fieldId) {
        switch (i) {
            case 0:
                return this.onSubscribeLoadingChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return this.onSubscribedChanged((LiveData<Boolean>) object, fieldId);
            case 2:
                return this.onCanChatChanged((LiveData<Boolean>) object, fieldId);
            case 3:
                return this.onSubtitleChanged((LiveData<String>) object, fieldId);
            case 4:
                return this.onHasDescriptionChanged((LiveData<Boolean>) object, fieldId);
            case 5:
                return this.onCanSubscribeChanged((LiveData<Boolean>) object, fieldId);
            case 6:
                return this.onHasSubtitleChanged((LiveData<Boolean>) object, fieldId);
            case 7:
                return this.onPhoneVisibleChanged((LiveData<Boolean>) object, fieldId);
            case 8:
                return this.onHasContactEmailChanged((LiveData<Boolean>) object, fieldId);
            case 9:
                return this.onProfileNameChanged((LiveData<String>) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setListener(ProfileFragment.Handlers listener) {
        this.listener = listener;
        synchronized (this) {
            this.mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ProfileViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Copying and zeroing the bits in one locked step means a change that arrives during the
        // pass sets fresh bits for another pass instead of having them wiped.
        synchronized(this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String profileName = null;
        // Both setter fields are read once into locals, so a pass works from a single listener and
        // view model even if a setter runs meanwhile; that setter's own bits then schedule another
        // pass.
        ProfileFragment.Handlers listener = this.listener;

        boolean isEditableProfile = false;
        String subscribeButtonText = null;
        String subtitle = null;

        ProfileViewModel viewModel = this.viewModel;
        ProfileFragmentBinding.SubscribeClickListener subscribeListener = null;
        ProfileFragmentBinding.ShareClickListener shareListener = null;
        ProfileFragmentBinding.BlockClickListener backListener = null;
        ProfileFragmentBinding.MessageClickListener bannerListener = null;
        ProfileFragmentBinding.FollowClickListener profilePictureListener = null;
        ProfileFragmentBinding.UnsubscribeClickListener callListener = null;
        ProfileFragmentBinding.ProfileEditClickListener settingsListener = null;
        ProfileFragmentBinding.SettingsClickListener newChatListener = null;
        ProfileFragmentBinding.BackClickListener emailClickListener = null;

        //Listeners
        if ((flags & 0x3801L) != 0L) {
            // subscribeListener goes to editButton and is built only when the listener, view model
            // or full-rebind bit is set. A pass caused only by subscribe loading leaves it null,
            // but the editButton write below is skipped in that case.
            if ((flags & 0x3800L) == 0L || listener == null) {
                subscribeListener = null;
            } else {
                if (this.mSubscribeListener == null) {
                    subscribeListener = new ProfileFragmentBinding.SubscribeClickListener();
                    this.mSubscribeListener = subscribeListener;
                } else {
                    subscribeListener = this.mSubscribeListener;
                }
                subscribeListener = subscribeListener.bind(listener);
            }

            // These listeners are applied further down only under the same 0x2800 mask, so a new
            // view model alone leaves the click listeners already set on those views in place.
            if ((flags & 0x2800L) == 0L || listener == null) {
                backListener = null;
                bannerListener = null;
                profilePictureListener = null;
                callListener = null;
                settingsListener = null;
                newChatListener = null;
                emailClickListener = null;
            } else {
                if (this.mShareListener == null) {
                    shareListener = new ProfileFragmentBinding.ShareClickListener();
                    this.mShareListener = shareListener;
                } else {
                    shareListener = this.mShareListener;
                }
                shareListener = shareListener.bind(listener);
                if (this.mBlockListener == null) {
                    backListener = new ProfileFragmentBinding.BlockClickListener();
                    this.mBlockListener = backListener;
                } else {
                    backListener = this.mBlockListener;
                }
                backListener = backListener.bind(listener);
                if (this.mMessageListener == null) {
                    bannerListener = new ProfileFragmentBinding.MessageClickListener();
                    this.mMessageListener = bannerListener;
                } else {
                    bannerListener = this.mMessageListener;
                }
                bannerListener = bannerListener.bind(listener);
                if (this.mFollowListener == null) {
                    profilePictureListener = new ProfileFragmentBinding.FollowClickListener();
                    this.mFollowListener = profilePictureListener;
                } else {
                    profilePictureListener = this.mFollowListener;
                }
                profilePictureListener = profilePictureListener.bind(listener);
                if (this.mUnsubscribeListener == null) {
                    callListener = new ProfileFragmentBinding.UnsubscribeClickListener();
                    this.mUnsubscribeListener = callListener;
                } else {
                    callListener = this.mUnsubscribeListener;
                }
                callListener = callListener.bind(listener);
                if (this.mSettingsListener == null) {
                    newChatListener = new ProfileFragmentBinding.SettingsClickListener();
                    this.mSettingsListener = newChatListener;
                } else {
                    newChatListener = this.mSettingsListener;
                }
                newChatListener = newChatListener.bind(listener);
                if (this.mBackListener == null) {
                    emailClickListener = new ProfileFragmentBinding.BackClickListener();
                    this.mBackListener = emailClickListener;
                } else {
                    emailClickListener = this.mBackListener;
                }
                emailClickListener = emailClickListener.bind(listener);
            }

            // settingsListener is rebuilt on every pass through this block, including one caused
            // only by 0x1, because the logoutButton click write below runs under 0x3801 and needs
            // it.
            if (listener == null) {
                settingsListener = null;
            } else {
                if (this.mProfileEditListener == null) {
                    settingsListener = new ProfileFragmentBinding.ProfileEditClickListener();
                    this.mProfileEditListener = settingsListener;
                } else {
                    settingsListener = this.mProfileEditListener;
                }
                settingsListener = settingsListener.bind(listener);
            }
        }

        Boolean hasContactEmail = null;
        Boolean phoneVisible = null;
        boolean loading = false;
        Boolean canChat = null;
        Boolean hasDescription = null;
        boolean subscribed = false;
        Boolean canSubscribe = null;
        Boolean hasSubtitle = null;
        String profileName2 = null;

        //Live data
        if ((flags & 0x3bffL) != 0L) {
            LiveData<Boolean> hasDesc;

            if ((flags & 0x3801L) != 0L) {
                LiveData<Boolean> subscribing = viewModel != null ? viewModel.getSubscribeLoading() : null;
                updateLiveDataRegistration(0, subscribing);

                // safeUnbox turns a null LiveData or a null value into false; for example, a
                // subscribe-loading LiveData that holds no value gives loading false.
                loading = ViewDataBinding.safeUnbox(subscribing != null ? subscribing.getValue() : null);
            }

            if ((flags & 0x3002L) != 0L) {
                LiveData<Boolean> subscribedLiveData = viewModel != null ? viewModel.isSubscribed() : null;
                updateLiveDataRegistration(1, subscribedLiveData);

                subscribed = ViewDataBinding.safeUnbox(subscribedLiveData != null ? subscribedLiveData.getValue() : null);
                // Subscribed true picks channel_profile_unsubscribe for logoutButton; false or a
                // missing value picks channel_profile_subscribe.
                if ((flags & 0x3002L) != 0L)
                    flags |= subscribed ? 0x8000L : 0x4000L;

                if (subscribed) {
                    subscribeButtonText = this.logoutButton.getResources().getString(R.string.channel_profile_unsubscribe);
                } else {
                    subscribeButtonText = this.logoutButton.getResources().getString(R.string.channel_profile_subscribe);
                }
            }

            if ((flags & 0x3004L) != 0L) {
                LiveData<Boolean> chatLiveData = viewModel != null ? viewModel.getCanChat() : null;
                updateLiveDataRegistration(2, chatLiveData);

                // Values read as Boolean stay null when the view model, the LiveData or its value
                // is null, and are passed to setGoneUnlessTrue as null.
                if (chatLiveData != null) {
                    canChat = chatLiveData.getValue();
                }
            }

            if ((flags & 0x3008L) != 0L) {
                LiveData<String> subtext = viewModel != null ? viewModel.getProfileSubtitle() : null;
                updateLiveDataRegistration(3, subtext);

                if (subtext != null) {
                    subtitle = subtext.getValue();
                }
            }

            if ((flags & 0x3010L) != 0L) {
                hasDesc = viewModel != null ? viewModel.getHasDescription() : null;
                updateLiveDataRegistration(4, hasDesc);

                if (hasDesc != null) {
                    hasDescription = hasDesc.getValue();
                }
            }

            if ((flags & 0x3020L) != 0L) {
                LiveData<Boolean> canSub = viewModel != null ? viewModel.getCanSubscribe() : null;
                updateLiveDataRegistration(5, canSub);

                if (canSub != null) {
                    canSubscribe = canSub.getValue();
                }
            }

            if ((flags & 0x3040L) != 0L) {
                LiveData<Boolean> hasSub = viewModel != null ? viewModel.getHasSubtitle() : null;
                updateLiveDataRegistration(6, hasSub);

                if (hasSub != null) {
                    hasSubtitle = hasSub.getValue();
                }
            }

            // isOwnProfile is a plain getter, not LiveData. A change to it shows only after
            // setViewModel, setListener or invalidateAll.
            if ((flags & 0x3800L) != 0L && viewModel != null) {
                isEditableProfile = viewModel.isOwnProfile();
            }

            if ((flags & 0x3080L) != 0L) {
                LiveData<Boolean> phoneVisble = viewModel != null ? viewModel.getHasPhone() : null;
                updateLiveDataRegistration(7, phoneVisble);

                if (phoneVisble != null) {
                    phoneVisible = phoneVisble.getValue();
                }
            }

            if ((flags & 0x3100L) != 0L) {
                LiveData<Boolean> contactEmail = viewModel != null ? viewModel.getHasContactEmail() : null;
                updateLiveDataRegistration(8, contactEmail);

                if (contactEmail != null) {
                    hasContactEmail = contactEmail.getValue();
                }
            }

            if ((flags & 0x3200L) != 0L) {
                LiveData<String> name = viewModel != null ? viewModel.getProfileName() : null;
                updateLiveDataRegistration(9, name);

                if (name != null) {
                    profileName2 = name.getValue();
                }
                profileName = profileName2;
            }
        }

        // Click routing: backButton goes to onBackClick, avatarImage to onBannerClick, statusIcon
        // to onNewChatClick, coverImage to onEmailClick, emblemIcon to onCallClick, badgeIcon to
        // onProfilePictureClick and menuButton to onSettingsClick, each through its wrapper class.
        if ((flags & 0x2800L) != 0L) {
            backButton.setOnClickListener(backListener);
            avatarImage.setOnClickListener(bannerListener);
            statusIcon.setOnClickListener(newChatListener);
            coverImage.setOnClickListener(emailClickListener);
            emblemIcon.setOnClickListener(callListener);
            badgeIcon.setOnClickListener(profilePictureListener);
            menuButton.setOnClickListener(shareListener);
        }

        if ((flags & 0x3004L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.statusIcon, canChat);
        }

        if ((flags & 0x3010L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.description, hasDescription);
        }

        // Runs whenever the view model or a full rebind is pending, because isOwnProfile is not
        // observed; for example, an own profile enables editButton and passes true for both
        // editButton and menuButton.
        if ((flags & 0x3000L) != 0L) {
            this.editButton.setEnabled(isEditableProfile);
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.editButton, Boolean.valueOf(isEditableProfile));
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.menuButton, Boolean.valueOf(isEditableProfile));
        }

        if ((flags & 0x3800L) != 0L) {
            // ViewBindingAdapter.setOnClick attaches the listener and makes editButton clickable
            // only when isEditableProfile is true; its clicks go to onEditClick.
            ViewBindingAdapter.setOnClick(this.editButton, subscribeListener, isEditableProfile);
        }

        if ((flags & 0x3100L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.coverImage, hasContactEmail);
        }

        if ((flags & 0x3080L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.emblemIcon, phoneVisible);
        }

        if ((flags & 0x3001L) != 0L) {
            // The getSubscribeLoading value drives both the enabled state here and the
            // clickable state below.
            this.logoutButton.setEnabled(loading);
        }

        if ((flags & 0x3002L) != 0L) {
            TextViewBindingAdapter.setText(this.logoutButton, subscribeButtonText);
        }

        if ((flags & 0x3020L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.logoutButton, canSubscribe);
        }

        if ((flags & 0x3801L) != 0L) {
            // logoutButton clicks go to onMoreClick through settingsListener, and setOnClick
            // leaves the button clickable only while loading is true.
            ViewBindingAdapter.setOnClick(this.logoutButton, settingsListener, loading);
        }

        // The subtitle text and its visibility come from separate slots, 3 and 6, so either one
        // can change without the other being re-read.
        if ((flags & 0x3008L) != 0L) {
            TextViewBindingAdapter.setText(this.emailText, subtitle);
        }

        if ((flags & 0x3040L) != 0L) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.emailText, hasSubtitle);
        }

        if ((flags & 0x3200L) != 0L) {
            // The same profile name string is written to both phoneText and titleText.
            TextViewBindingAdapter.setText(this.phoneText, profileName);
            TextViewBindingAdapter.setText(this.titleText, profileName);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sets a variable by the property id its setter notifies; other ids are not set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (21 == variableId) {
            setListener((ProfileFragment.Handlers) variable);
        } else if (65 == variableId) {
            setViewModel((ProfileViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 0x2000L;
        }
        this.requestRebind();
    }

    /**
     * Each wrapper class holds one ProfileFragment.Handlers and forwards a click to a single
     * method of it; this one forwards to onEditClick and is attached to editButton.
     */
    public static class SubscribeClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        /**
         * Returns null for a null handler, so the view gets no listener. executeBindings calls
         * bind only with a non-null handler, so an attached wrapper always has a presenter when
         * onClick runs.
         */
        public SubscribeClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onEditClick(view);
        }
    }

    /**
     * Attached to menuButton; a later bind on this cached instance changes which handler the
     * attached listener calls, with no new setOnClickListener call.
     */
    public static class ShareClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public ShareClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onSettingsClick(view);
        }
    }

    /**
     * Attached to backButton and reused across passes, so rebinding changes its target in place.
     */
    public static class BlockClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public BlockClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onBackClick(view);
        }
    }

    /**
     * Attached to avatarImage and reused across passes, so rebinding changes its target in place.
     */
    public static class MessageClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public MessageClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onBannerClick(view);
        }
    }

    /**
     * Attached to badgeIcon and reused across passes, so rebinding changes its target in place.
     */
    public static class FollowClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public FollowClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onProfilePictureClick(view);
        }
    }

    /**
     * Attached to emblemIcon and reused across passes, so rebinding changes its target in place.
     */
    public static class UnsubscribeClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public UnsubscribeClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onCallClick(view);
        }
    }

    /**
     * Attached to logoutButton and rebound on every pass through the listener block while a
     * listener is set.
     */
    public static class ProfileEditClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public ProfileEditClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onMoreClick(view);
        }
    }

    /**
     * Attached to statusIcon and reused across passes, so rebinding changes its target in place.
     */
    public static class SettingsClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public SettingsClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onNewChatClick(view);
        }
    }

    /**
     * Attached to coverImage and reused across passes, so rebinding changes its target in place.
     */
    public static class BackClickListener implements View.OnClickListener {
        private ProfileFragment.Handlers presenter;

        public BackClickListener bind(ProfileFragment.Handlers value) {
            this.presenter = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onEmailClick(view);
        }
    }
}
