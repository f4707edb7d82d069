/*
 * Keeps the login consent views and a LoginViewModel in step in both directions. A new view model
 * or a change to one of the three observed LiveData ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings then takes and clears the flags under the lock and updates only the
 * views whose mask has a set bit. Each pass re-registers the LiveData it reads, so switching view
 * models drops the old observations. Toggling a check box runs an inverse listener, which writes
 * the view model's LiveData, and that write dirties its slot again.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.login.viewmodels.LoginViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds the login form to a LoginViewModel: the two consent check boxes write agreeToTos and
 * agreeToPrivacy (which decide canSubmit), their link texts come from the view model, and the
 * consent block shows while briribexVisible is true. The rest of the form is driven by
 * LoginActivity itself. Dirty bits: 1 agreeToTos, 2 agreeToPrivacy, 4 briribexVisible (slots 0 to
 * 2), 8 viewModel, 16 full refresh.
 */
public class ActivityLoginBinding extends ViewDataBinding {
    /**
     * No included layouts and no views found only by id, so all six views are located through
     * their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final CheckBox termsOfServiceCheckbox;
    @NonNull
    public final CheckBox privacyStatementCheckbox;
    @NonNull
    public final TextView termsOfServiceText;
    @NonNull
    public final TextView privacyStatementCheckboxText;
    @NonNull
    public final TextView privacyStatement;
    @NonNull
    public final LinearLayout consentLayout;

    @Nullable
    protected LoginViewModel mViewModel;

    /**
     * -1 sets every bit until the constructor's invalidateAll narrows the flags to 16.
     */
    private long mDirtyFlags = -1L;

    /**
     * Runs when the box is toggled. Writing agreeToTos dirties slot 0, and the follow-up pass sets
     * the same checked state again, which CompoundButtonBindingAdapter.setChecked skips, so the
     * two directions do not loop.
     */
    private final InverseBindingListener tosCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Without a view model the check is dropped.
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.getAgreeToTos().setValue(termsOfServiceCheckbox.isChecked());
            }
        }
    };

    private final InverseBindingListener privacyCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.getAgreeToPrivacy().setValue(privacyStatementCheckbox.isChecked());
            }
        }
    };

    public ActivityLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: index 0 is the root and 1 to 6 are the views assigned below, in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityLoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed local fields: agreeToTos, agreeToPrivacy and briribexVisible.
        super(bindingComponent, root, 3);
        this.termsOfServiceCheckbox = (CheckBox) bindings[1];
        this.privacyStatementCheckbox = (CheckBox) bindings[2];
        this.termsOfServiceText = (TextView) bindings[3];
        this.privacyStatementCheckboxText = (TextView) bindings[4];
        this.privacyStatement = (TextView) bindings[5];
        this.consentLayout = (LinearLayout) bindings[6];
        ((View) bindings[0]).setTag(null);
        // The binding tags served only to find the views, so they are cleared once the views are
        // held in fields.
        this.termsOfServiceCheckbox.setTag(null);
        this.privacyStatementCheckbox.setTag(null);
        this.termsOfServiceText.setTag(null);
        this.privacyStatementCheckboxText.setTag(null);
        this.privacyStatement.setTag(null);
        this.consentLayout.setTag(null);
        setRootTag(root);
        // Schedules the first full pass; the views show no bound values until executeBindings
        // runs.
        invalidateAll();
    }

    public void setViewModel(@Nullable LoginViewModel viewModel) {
        // The field is assigned before the bit is set, so the pass requested below reads the new
        // view model.
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 8 makes the next pass re-register all three LiveData and reset the three link
            // texts.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(0);
        super.requestRebind();
    }

    @Nullable
    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variables are set through their own setter; none is known by id here.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 16 alone matches every mask in executeBindings.
            mDirtyFlags = 16L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks the slot's bit.
        if (localFieldId >= 0 && localFieldId < 3 && fieldId == 0) {
            synchronized (this) {
                // Slot 0 sets 1, slot 1 sets 2 and slot 2 sets 4, matching the per-LiveData masks
                // in executeBindings.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Cleared inside the lock, so a change that arrives during the pass sets a new bit for
            // the next pass.
            mDirtyFlags = 0L;
        }
        LoginViewModel viewModel = mViewModel;

        // 25 = 16 + 8 + 1: a full refresh, a new view model or a new agreeToTos value.
        if ((dirtyFlags & 25L) != 0) {
            // Without a view model, the slot is registered with null, which drops any earlier
            // observation. safeUnbox then turns the missing value into false, so the box is
            // unchecked.
            MutableLiveData<Boolean> tos = viewModel != null ? viewModel.getAgreeToTos() : null;
            updateLiveDataRegistration(0, tos);
            CompoundButtonBindingAdapter.setChecked(termsOfServiceCheckbox,
                    ViewDataBinding.safeUnbox(tos != null ? tos.getValue() : null));
        }
        // 26 = 16 + 8 + 2: a full refresh, a new view model or a new agreeToPrivacy value.
        if ((dirtyFlags & 26L) != 0) {
            MutableLiveData<Boolean> privacy = viewModel != null ? viewModel.getAgreeToPrivacy() : null;
            updateLiveDataRegistration(1, privacy);
            CompoundButtonBindingAdapter.setChecked(privacyStatementCheckbox,
                    ViewDataBinding.safeUnbox(privacy != null ? privacy.getValue() : null));
        }
        // 28 = 16 + 8 + 4: a full refresh, a new view model or a new briribexVisible value.
        if ((dirtyFlags & 28L) != 0) {
            LiveData<Boolean> visible = viewModel != null ? viewModel.getBriribexVisible() : null;
            updateLiveDataRegistration(2, visible);
            // A null value hides the consent block, just as false does.
            ViewUtils.setGoneUnlessTrue(consentLayout, visible != null ? visible.getValue() : null);
        }
        // 24 = 16 + 8: the texts are plain values, not LiveData, so they change only with a new
        // view model or a full refresh. With no view model, the views keep whatever text they had.
        if ((dirtyFlags & 24L) != 0 && viewModel != null) {
            TextViewBindingAdapter.setText(termsOfServiceText, viewModel.getTosText());
            TextViewBindingAdapter.setText(privacyStatementCheckboxText, viewModel.getAcknowledgeText());
            TextViewBindingAdapter.setText(privacyStatement, viewModel.getPrivacyText());
        }
        if ((dirtyFlags & 16L) != 0) {
            // The write-back listeners never change, so they are installed once.
            CompoundButtonBindingAdapter.setListeners(termsOfServiceCheckbox, null, tosCheckListener);
            CompoundButtonBindingAdapter.setListeners(privacyStatementCheckbox, null, privacyCheckListener);
        }
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller adds the root view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The result is cast, so activity_login must map to this binding class.
        return (ActivityLoginBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
