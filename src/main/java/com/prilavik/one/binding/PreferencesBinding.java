/*
 * Binds the preferences screen. Twelve buttons get click forwarders to a
 * PreferencesFragment.ClickListeners handler, and three LiveData values from PreferencesViewModel
 * plus showHeader drive enabled state, checked state and visibility. Setters store a value, set a
 * dirty bit and request a rebind, and LiveData changes set their bits through onFieldChange.
 * executeBindings snapshots and clears the bits, re-reads only what they select, re-registers the
 * observers and updates the views. Bits: 0x1 hasSupportInfo, 0x2 busy, 0x4 saving, 0x8 showHeader,
 * 0x10 listener, 0x20 viewModel, 0x40 full invalidation.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.view.ui.PreferencesFragment;
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel;
import com.prilavik.one.utils.ViewUtils;
import com.prilavik.one.views.ScreenHeader;

/**
 * DataBindingImpl for the preferences screen layout.
 */
public class PreferencesBinding extends PreferencesBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // Slots 13 to 16 are found by id lookup. Slots 0 to 12 are the root and the twelve buttons
        // whose tags the constructor clears.
        viewsWithIds.put(R.id.appbar, 13);
        viewsWithIds.put(R.id.toolbar, 14);
        viewsWithIds.put(R.id.pref_layout, 15);
        viewsWithIds.put(R.id.tv_version, 16);
    }
    // views
    private final LinearLayout rootLayout;
    // listeners
    private PreferencesBinding.ActionGListener actionGListener;
    /**
     * Each forwarder is created the first time a handler is bound and then reused. Later handler
     * changes only re-attach it.
     */
    private PreferencesBinding.ActionKListener actionKListener;
    private PreferencesBinding.ActionCListener actionCListener;
    private PreferencesBinding.ActionIListener actionIListener;
    private PreferencesBinding.ActionJListener actionJListener;
    private PreferencesBinding.ActionLListener actionLListener;
    private PreferencesBinding.ActionDListener actionDListener;
    private PreferencesBinding.ActionHListener actionHListener;
    private PreferencesBinding.ActionEListener actionEListener;
    private PreferencesBinding.ActionBListener actionBListener;
    private PreferencesBinding.ActionFListener actionFListener;
    private PreferencesBinding.ActionAListener actionAListener;
    // dirty flag
    private long dirtyFlags = -1;

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     */
    public PreferencesBinding(DataBindingComponent bindingComponent,
                              View root) {
        // Seventeen slots: the root, twelve buttons and the four views listed in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, includes, viewsWithIds));
    }

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     * @param bindings objects bindings
     */
    private PreferencesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local field slots, one per observed LiveData: 0 hasSupportInfo, 1 busy and 2
        // saving, matching the ids given to updateLiveDataRegistration.
        super(bindingComponent, root, 3
                , (Button) bindings[3]
                , (AppBarLayout) bindings[13]
                , (Button) bindings[11]
                , (Button) bindings[6]
                , (Button) bindings[10]
                , (Button) bindings[12]
                , (Button) bindings[4]
                , (LinearLayout) bindings[15]
                , (Button) bindings[8]
                , (Button) bindings[1]
                , (Button) bindings[2]
                , (Button) bindings[7]
                , (Switch) bindings[5]
                , (Button) bindings[9]
                , (ScreenHeader) bindings[14]
                , (TextView) bindings[16]
        );

        // Clears the tag mapBindings used to find each bound view, the root included.
        this.accountsButton.setTag(null);
        this.deleteDataButton.setTag(null);
        this.contactSupportButton.setTag(null);
        this.licensesButton.setTag(null);
        this.logoutButton.setTag(null);
        this.appSettingsButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.privacyPolicyButton.setTag(null);
        this.settingsButton.setTag(null);
        this.securityButton.setTag(null);
        this.sendLogsButton.setTag(null);
        this.manageAccountsButton.setTag(null);
        this.termsButton.setTag(null);

        setRootTag(root);
        // Sets only 0x40. Every mask in executeBindings includes it, so the first pass attaches
        // listeners, reads all three LiveData values and applies showHeader.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number picks the handler. Each handler sets its own bit, so the next pass
        // updates only the views that depend on that LiveData.
        switch (localFieldId) {
            case 2:
                return onChangeSaving((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeBusy((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 0:
                return onChangeHasSupportInfo((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSaving(androidx.lifecycle.MutableLiveData<Boolean> saving, int fieldId) {
        // Only field id 0 marks the saving bit; any other id returns false and leaves the flags
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBusy(androidx.lifecycle.MutableLiveData<Boolean> busy, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHasSupportInfo(LiveData<Boolean> hasSupportInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the click handler
     *
     * @param Listener
     *              handling the clicks on the preference buttons
     */
    @Override
    public void setListener(PreferencesFragment.ClickListeners Listener) {

        // The next pass matches mask 0x50 and re-attaches all twelve forwarders to this handler.
        this.listener = Listener;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        // Ids 21, 31 and 65 are the same ones setVariable accepts.
        notifyPropertyChanged(21);
        super.requestRebind();

    }

    /**
     * Sets whether to show header.
     * @param showHeader If true header should be shown, false otherwise.
     */
    @Override
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Sets the view model
     *
     * @param viewModel
     *              view model to use
     */
    @Override
    public void setViewModel(PreferencesViewModel viewModel) {
        // 0x20 is part of masks 0x61, 0x62 and 0x64. A new view model therefore re-reads all three
        // LiveData values and moves each observer slot to the new objects.
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes ids 21, 31 and 65 to the setters and returns false for any other id. A null for
        // id 31 throws on unboxing, and a wrong type throws ClassCastException.
        if (variableId == 21) {
            setListener((PreferencesFragment.ClickListeners) variable);
        } else if (variableId == 31) {
            setShowHeader((Boolean) variable);
        } else if (variableId == 65) {
            setViewModel((PreferencesViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting in one locked step means a change that arrives during this
            // pass sets a bit for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean showHeader = this.showHeader;
        PreferencesFragment.ClickListeners preferencesFragmentClickHandler = this.listener;
        LiveData<Boolean> viewModelBusy = null;
        boolean viewModelBusyValue = false;
        LiveData<Boolean> viewModelHasSupportInfo = null;
        Boolean viewModelHasSupportInfoValue = null;
        PreferencesViewModel viewModel = this.viewModel;
        boolean hasSupportInfo = false;
        LiveData<Boolean> viewModelSaving = null;
        Boolean viewModelSavingValue = null;
        PreferencesBinding.ActionGListener preferencesFragmentClickHandlerOnPrivacyPolicyClicked = null;
        PreferencesBinding.ActionKListener preferencesFragmentClickHandlerOnManageAccountsClicked = null;
        PreferencesBinding.ActionCListener preferencesFragmentClickHandlerOnContactSupportClicked = null;
        PreferencesBinding.ActionIListener preferencesFragmentClickHandlerOnSecurityClicked = null;
        PreferencesBinding.ActionJListener preferencesFragmentClickHandlerOnSendLogsClicked = null;
        PreferencesBinding.ActionLListener preferencesFragmentClickHandlerOnTermsClicked = null;
        PreferencesBinding.ActionDListener preferencesFragmentClickHandlerOnLicensesClicked = null;
        PreferencesBinding.ActionHListener preferencesFragmentClickHandlerOnSettingsChanged = null;
        PreferencesBinding.ActionEListener preferencesFragmentClickHandlerOnLogoutClicked = null;
        PreferencesBinding.ActionBListener preferencesFragmentClickHandlerOnDeleteDataClicked = null;
        PreferencesBinding.ActionFListener preferencesFragmentClickHandlerOnAppSettingsClicked = null;
        PreferencesBinding.ActionAListener preferencesFragmentClickHandlerOnAccountsClicked = null;

        // Mask 0x50 means the handler changed or everything was invalidated. With a null handler
        // every forwarder local stays null, so the listener block below clears the buttons' click
        // listeners.
        long preferencesFragmentClickHandlerDirtyFlags = dirtyFlags & 0x50L;
        if (preferencesFragmentClickHandlerDirtyFlags != 0) {
            if (preferencesFragmentClickHandler != null) {
                // read preferencesFragmentClickHandler::onPrivacyPolicyClicked
                preferencesFragmentClickHandlerOnPrivacyPolicyClicked = (actionGListener == null ? (actionGListener = new ActionGListener()) : actionGListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onManageAccountsClicked
                preferencesFragmentClickHandlerOnManageAccountsClicked = (actionKListener == null ? (actionKListener = new ActionKListener()) : actionKListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onContactSupportClicked
                preferencesFragmentClickHandlerOnContactSupportClicked = (actionCListener == null ? (actionCListener = new ActionCListener()) : actionCListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onSecurityClicked
                preferencesFragmentClickHandlerOnSecurityClicked = (actionIListener == null ? (actionIListener = new ActionIListener()) : actionIListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onSendLogsClicked
                preferencesFragmentClickHandlerOnSendLogsClicked = (actionJListener == null ? (actionJListener = new ActionJListener()) : actionJListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onTermsClicked
                preferencesFragmentClickHandlerOnTermsClicked = (actionLListener == null ? (actionLListener = new ActionLListener()) : actionLListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onLicensesClicked
                preferencesFragmentClickHandlerOnLicensesClicked = (actionDListener == null ? (actionDListener = new ActionDListener()) : actionDListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onSettingsChanged
                preferencesFragmentClickHandlerOnSettingsChanged = (actionHListener == null ? (actionHListener = new ActionHListener()) : actionHListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onLogoutClicked
                preferencesFragmentClickHandlerOnLogoutClicked = (actionEListener == null ? (actionEListener = new ActionEListener()) : actionEListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onDeleteDataClicked
                preferencesFragmentClickHandlerOnDeleteDataClicked = (actionBListener == null ? (actionBListener = new ActionBListener()) : actionBListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onAppSettingsClicked
                preferencesFragmentClickHandlerOnAppSettingsClicked = (actionFListener == null ? (actionFListener = new ActionFListener()) : actionFListener).attach(preferencesFragmentClickHandler);
                // read preferencesFragmentClickHandler::onAccountsClicked
                preferencesFragmentClickHandlerOnAccountsClicked = (actionAListener == null ? (actionAListener = new ActionAListener()) : actionAListener).attach(preferencesFragmentClickHandler);
            }
        }

        // 0x67 is the union of the three inner masks, so LiveData work is skipped when only the
        // handler or showHeader changed.
        if ((dirtyFlags & 0x67L) != 0) {
            // read viewModel.getHasSupportInfo().getValue()
            if ((dirtyFlags & 0x61L) != 0) {
                viewModelHasSupportInfo = null;
                if (viewModel != null) {
                    viewModelHasSupportInfo = viewModel.getHasSupportInfo();
                }
                // Points slot 0 at the current LiveData, so later changes reach
                // onChangeHasSupportInfo.
                updateLiveDataRegistration(0, viewModelHasSupportInfo);
                viewModelHasSupportInfoValue = viewModelHasSupportInfo != null ? viewModelHasSupportInfo.getValue() : null;
                // safeUnbox turns null into false. A missing view model or an unset value leaves
                // the contact support button disabled.
                hasSupportInfo = ViewDataBinding.safeUnbox(viewModelHasSupportInfoValue);
            }
            // read viewModel.getBusy().getValue()
            if ((dirtyFlags & 0x62L) != 0) {
                viewModelBusy = null;
                if (viewModel != null) {
                    viewModelBusy = viewModel.getBusy();
                }
                updateLiveDataRegistration(1, viewModelBusy);
                // A null busy value becomes false, so the button is shown unchecked.
                viewModelBusyValue = ViewDataBinding.safeUnbox(viewModelBusy != null ? viewModelBusy.getValue() : null);
            }
            // read viewModel.getSaving().getValue()
            if ((dirtyFlags & 0x64L) != 0) {
                viewModelSaving = null;
                if (viewModel != null) {
                    viewModelSaving = viewModel.getSaving();
                }
                updateLiveDataRegistration(2, viewModelSaving);
                // Kept as a Boolean, possibly null, and handed to setGoneUnlessTrue as it is.
                viewModelSavingValue = viewModelSaving != null ? viewModelSaving.getValue() : null;
            }
        }
        // Example: setListener alone leaves 0x10. 0x10 & 0x50 is nonzero, so all listeners are
        // reset, while 0x10 & 0x61, 0x62, 0x64 and 0x48 are each zero, so nothing else changes.
        if ((dirtyFlags & 0x50L) != 0) {
            this.accountsButton.setOnClickListener(preferencesFragmentClickHandlerOnAccountsClicked);
            this.deleteDataButton.setOnClickListener(preferencesFragmentClickHandlerOnDeleteDataClicked);
            this.contactSupportButton.setOnClickListener(preferencesFragmentClickHandlerOnContactSupportClicked);
            this.licensesButton.setOnClickListener(preferencesFragmentClickHandlerOnLicensesClicked);
            this.logoutButton.setOnClickListener(preferencesFragmentClickHandlerOnLogoutClicked);
            this.appSettingsButton.setOnClickListener(preferencesFragmentClickHandlerOnAppSettingsClicked);
            this.privacyPolicyButton.setOnClickListener(preferencesFragmentClickHandlerOnPrivacyPolicyClicked);
            this.settingsButton.setOnClickListener(preferencesFragmentClickHandlerOnSettingsChanged);
            this.securityButton.setOnClickListener(preferencesFragmentClickHandlerOnSecurityClicked);
            this.sendLogsButton.setOnClickListener(preferencesFragmentClickHandlerOnSendLogsClicked);
            this.manageAccountsButton.setOnClickListener(preferencesFragmentClickHandlerOnManageAccountsClicked);
            this.termsButton.setOnClickListener(preferencesFragmentClickHandlerOnTermsClicked);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // Runs when hasSupportInfo or the view model changed, or on full invalidation.
            this.contactSupportButton.setEnabled(hasSupportInfo);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // Mask 0x48: showHeader changed or everything was invalidated.
            ViewUtils.setGoneUnlessTrue(this.securityButton, showHeader);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Mask 0x62: the busy value or the view model changed, or everything was invalidated.
            CompoundButtonBindingAdapter.setChecked(this.manageAccountsButton, viewModelBusyValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // Mask 0x64: the saving value or the view model changed, or everything was
            // invalidated.
            ViewUtils.setGoneUnlessTrue(this.manageAccountsButton, viewModelSavingValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags count; there are no included layouts to ask.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: any earlier bits are replaced by 0x40, which every
                // mask covers.
                dirtyFlags = 0x40L;
        }

        requestRebind();
    }

    /**
     * Forwards clicks to onAccountsClicked of the click handler.
     */
    public static class ActionAListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       /**
        * Stores the handler and returns this, or null for a null handler, so the result can go
        * straight to setOnClickListener.
        */
       public ActionAListener attach(PreferencesFragment.ClickListeners handler) {
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Reads the handler at click time, so one instance on accountsButton follows every
           // re-attach.
           this.handler.onAccountsClicked(view);
       }
    }

    /**
     * Forwards clicks to onAppSettingsClicked of the click handler.
     */
    public static class ActionFListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       /**
        * Re-attaching replaces the handler in place, so appSettingsButton keeps the same listener
        * object.
        */
       public ActionFListener attach(PreferencesFragment.ClickListeners handler) {
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked view on to the handler unchanged.
           this.handler.onAppSettingsClicked(view);
       }
    }

    /**
     * Forwards clicks to onDeleteDataClicked of the click handler.
     */
    public static class ActionBListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionBListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on deleteDataButton. Returns null for a null handler, like every attach here.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Uses the handler stored by the latest attach.
           this.handler.onDeleteDataClicked(view);
       }
    }

    /**
     * Forwards clicks to onLogoutClicked of the click handler.
     */
    public static class ActionEListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionEListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on logoutButton and updated whenever a new handler is bound.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked logout button view to the handler.
           this.handler.onLogoutClicked(view);
       }
    }

    /**
     * Forwards clicks to onSettingsChanged of the click handler.
     */
    public static class ActionHListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionHListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on settingsButton, whose click reaches onSettingsChanged.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Reads the handler when the click happens, not when the listener is installed.
           this.handler.onSettingsChanged(view);
       }
    }

    /**
     * Forwards clicks to onLicensesClicked of the click handler.
     */
    public static class ActionDListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionDListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on licensesButton.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked view unchanged.
           this.handler.onLicensesClicked(view);
       }
    }

    /**
     * Forwards clicks to onTermsClicked of the click handler.
     */
    public static class ActionLListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionLListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on termsButton. The same instance is re-attached on each handler change.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Uses the handler stored by the latest attach.
           this.handler.onTermsClicked(view);
       }
    }

    /**
     * Forwards clicks to onSendLogsClicked of the click handler.
     */
    public static class ActionJListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionJListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on sendLogsButton.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked view unchanged.
           this.handler.onSendLogsClicked(view);
       }
    }

    /**
     * Forwards clicks to onSecurityClicked of the click handler.
     */
    public static class ActionIListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionIListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on securityButton, whose visibility showHeader controls separately.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Uses the handler stored by the latest attach.
           this.handler.onSecurityClicked(view);
       }
    }

    /**
     * Forwards clicks to onContactSupportClicked of the click handler.
     */
    public static class ActionCListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionCListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on contactSupportButton. hasSupportInfo controls separately whether that button
           // is enabled.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked view unchanged.
           this.handler.onContactSupportClicked(view);
       }
    }

    /**
     * Forwards clicks to onManageAccountsClicked of the click handler.
     */
    public static class ActionKListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionKListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on manageAccountsButton, whose checked state and visibility come from the busy
           // and saving values.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Uses the handler stored by the latest attach.
           this.handler.onManageAccountsClicked(view);
       }
    }

    /**
     * Forwards clicks to onPrivacyPolicyClicked of the click handler.
     */
    public static class ActionGListener implements View.OnClickListener {
       private PreferencesFragment.ClickListeners handler;
       public ActionGListener attach(PreferencesFragment.ClickListeners handler) {
           // Set on privacyPolicyButton. The same instance is re-attached on each handler change.
           this.handler = handler;
           return handler == null ? null : this;
       }

       @Override
       public void onClick(View view) {
           // Passes the clicked view unchanged.
           this.handler.onPrivacyPolicyClicked(view);
       }
    }
}
