/*
 * Concrete binding for a terms consent screen built on TermsBinding. Each setter stores its value,
 * ORs a dirty bit and requests a rebind. The TermsViewModel's accepted and text LiveData are
 * observed in slots 0 and 1. executeBindings snapshots the bits and updates only the views whose
 * inputs changed. The agree checkbox is two-way bound: the accepted value sets it, and
 * agreeCheckListener writes user toggles back into the same MutableLiveData, whose observer then
 * re-enables or disables the accept button. Click listeners pass through reusable forwarding
 * wrappers, and the terms listener's callback is attached to the scroll view's edge listener.
 */
package com.prilavik.one.binding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.auth.view.ui.TermsFragment;
import com.prilavik.one.auth.viewmodels.TermsViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;
import com.prilavik.one.views.ScreenHeader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds the terms screen: the title, the consent text and the accepted state from TermsViewModel,
 * plus click, scroll and visibility inputs. Dirty bits: 1 accepted LiveData, 2 consent text
 * LiveData, 4 loading, 8 accept listener, 32 close listener, 64 accepted, 128 title, 256 terms
 * listener, 512 terms, 1024 url, 2048 enabled, 4096 full refresh.
 */
public class TermsFragmentBinding extends TermsBinding {
    /**
     * The layout has no includes, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final LinearLayout mContentLayout;
    @NonNull
    private final LinearLayout mFooterLayout;
    @Nullable
    private TermsFragmentBinding.ActionClickListener mActionClickListener;
    @Nullable
    private TermsFragmentBinding.ButtonClickListener mButtonClickListener;
    @NonNull
    private InverseBindingListener agreeCheckListener;
    private long mDirtyFlags;

    static {
        // appbar, terms_text_webview and progress go to slots 10, 11 and 12, matching the
        // AppBarLayout, WebView and ProgressBar casts in the constructor.
        sViewsWithIds.put(R.id.appbar, 10);
        sViewsWithIds.put(R.id.terms_text_webview, 11);
        sViewsWithIds.put(R.id.progress, 12);
    }

    public TermsFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count, indexes 0 to 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, (ViewDataBinding.IncludedLayouts) sIncludes, (SparseIntArray) sViewsWithIds));
    }

    private TermsFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // Slots 0 and 3 are not passed up. They are kept here as the content and footer layouts.
        super(bindingComponent, root, 2, (Button) bindings[8], (CheckBox) bindings[9], (AppBarLayout) bindings[10], (TextView) bindings[5], (ProgressBar) bindings[12], (TextView) bindings[4], (ImageButton) bindings[6], (TextView) bindings[7], (ScrollView) bindings[2], (WebView) bindings[11], (ScreenHeader) bindings[1]);
        // This listener is attached to the checkbox only in a pass that carries bit 4096.
        this.agreeCheckListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                // Pushes the checkbox state back into the view model
                boolean newValue = TermsFragmentBinding.this.agreeCheckBox.isChecked();
                TermsViewModel term = TermsFragmentBinding.this.terms;
                // If view model null, then can't propagate value
                boolean changedInViewModel;
                // Writing with setValue also fires the slot 0 observer. That sets bit 1 and
                // rebinds the button's enabled state and the checkbox from the new value.
                MutableLiveData<Boolean> tmpData = term != null ? term.getAccepted() : null;
                changedInViewModel = tmpData != null;
                if (changedInViewModel) {
                    tmpData.setValue(newValue);
                }
            }
        };
        // invalidateAll below narrows this to 4096, which every mask in executeBindings contains.
        this.mDirtyFlags = -1L;
        this.acceptButton.setTag(null);
        this.agreeCheckBox.setTag(null);
        this.headerText.setTag(null);
        this.mContentLayout = (LinearLayout) bindings[0];
        this.mContentLayout.setTag(null);
        this.mFooterLayout = (LinearLayout) bindings[3];
        this.mFooterLayout.setTag(null);
        this.bodyText.setTag(null);
        this.closeButton.setTag(null);
        this.footerText.setTag(null);
        this.contentScroll.setTag(null);
        this.screenHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets bit 2 when the consent text LiveData in slot 1 emits.
     */
    private boolean onChangeTextLiveData(LiveData<SpannableString> textData, int fieldId) {
        // 0 is the id that stands for every property
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets bit 1 when the accepted LiveData registered in slot 0 emits.
     */
    private boolean onChangeEnabledLiveData(MutableLiveData<Boolean> enabledData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slots match the updateLiveDataRegistration calls: 0 is accepted, 1 is the text.
        switch (localFieldId) {
            case 0 :
                return onChangeEnabledLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeTextLiveData((LiveData<SpannableString>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variables are set through their own setter; none is known by id here.
        return false;
    }

    /**
     * Sets bit 8. Every other setter with a body follows the same steps: store, set its bit under
     * the lock, notify its id, request a rebind.
     */
    @Override
    public void setAcceptListener(@Nullable View.OnClickListener acceptListener) {
        this.acceptListener = acceptListener;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Bit 2048 is used only by the block that sets the visibility of the button and the
        // checkbox.
        this.enabled = enabled;
        synchronized (this) {
            mDirtyFlags |= 2048L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLoading(boolean loading) {
        // Bit 4 drives the visibility of the header text, the close button and the footer text.
        this.loading = loading;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setDeclineListener(@Nullable View.OnClickListener declineListener) {
    }

    @Override
    public void setTermsListener(@Nullable TermsFragment.ConsentHolder termsListener) {
        // Bit 256 makes the next pass attach the holder's callback to the scroll view again.
        this.termsListener = termsListener;
        synchronized (this) {
            mDirtyFlags |= 256L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setAccepted(boolean accepted) {
        // Bit 64 is this plain flag, separate from the accepted LiveData. It only shows or hides
        // the footer layout.
        this.accepted = accepted;
        synchronized (this) {
            mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setUrl(@Nullable String url) {
        // Bit 1024. The string is set as bodyText's text, not loaded into the WebView.
        this.url = url;
        synchronized (this) {
            mDirtyFlags |= 1024L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    public void setCloseListener(@Nullable View.OnClickListener closeListener) {
        // Bit 32 rewraps the listener shared by the close button and the footer text.
        this.closeListener = closeListener;
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 128L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    public void setTerms(@Nullable TermsViewModel terms) {
        // Bit 512 makes the next pass re-register both LiveData observers against the new view
        // model.
        this.terms = terms;
        synchronized (this) {
            mDirtyFlags |= 512L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears the bits under the lock, so bits set meanwhile wait for the next
        // pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Each field is read once, so the pass uses one consistent set of inputs.
        final boolean loading = this.loading;
        final View.OnClickListener acceptListener = this.acceptListener;
        final View.OnClickListener closeListener = this.closeListener;
        final boolean accepted = this.accepted;
        final String title = this.title;
        final TermsFragment.ConsentHolder termsListener = this.termsListener;
        final TermsViewModel terms = this.terms;
        final String url = this.url;
        final boolean enabled = this.enabled;
        SpannableString textLiveData = null;
        // With a null view model these stay null and false.
        boolean enabledLiveData = false;
        // 4104 = 4096 + 8. The wrapper is built only when the listener changed or on a full
        // refresh. Otherwise it stays null, but the block that applies it is skipped under the
        // same mask.
        TermsFragmentBinding.ButtonClickListener acceptClickListener = ((dirtyFlags & 4104L) == 0L || acceptListener == null) ? null : (
                this.mButtonClickListener == null ? (this.mButtonClickListener = new TermsFragmentBinding.ButtonClickListener()) : this.mButtonClickListener
        ).setValue(acceptListener);
        // 4128 = 4096 + 32, following the same pattern for the close listener.
        TermsFragmentBinding.ActionClickListener closeClickListener = ((dirtyFlags & 4128L) == 0L || closeListener == null) ? null : (
                this.mActionClickListener == null ? (this.mActionClickListener = new TermsFragmentBinding.ActionClickListener()) : this.mActionClickListener
        ).setValue(closeListener);
        // 4352 = 4096 + 256. A null holder gives a null callback.
        final Function1<Boolean, Unit> scrollEdgeListener = ((dirtyFlags & 4352L) != 0L && termsListener != null) ? termsListener.getListener() : null;
        // 4611 = 4096 + 512 + 2 + 1: any input that requires reading the view model's LiveData.
        if ((dirtyFlags & 4611L) != 0L) {
            // 4609 = 4096 + 512 + 1. For example, when the user toggles the box (flags 1), 1 &
            // 4609 = 1 runs this block, while 1 & 4610 = 0 leaves the text alone.
            if ((dirtyFlags & 4609L) != 0L) {
                LiveData<Boolean> acceptedData = terms != null ? terms.getAccepted() : null;
                updateLiveDataRegistration(0, acceptedData);
                // safeUnbox turns null into false. An accepted LiveData with no value yet
                // therefore disables the button and unchecks the box.
                enabledLiveData = ViewDataBinding.safeUnbox(acceptedData != null ? acceptedData.getValue() : null);
            }
            // 4610 = 4096 + 512 + 2, for the text LiveData in slot 1.
            if ((dirtyFlags & 4610L) != 0L) {
                LiveData<SpannableString> textData = terms != null ? terms.getTermsText() : null;
                updateLiveDataRegistration(1, textData);
                textLiveData = textData != null ? textData.getValue() : null;
            }
        }
        if ((dirtyFlags & 4104L) != 0L) {
            this.acceptButton.setOnClickListener(acceptClickListener);
        }
        if ((dirtyFlags & 4609L) != 0L) {
            this.acceptButton.setEnabled(enabledLiveData);
            // The checkbox adapter skips setChecked when the state already matches. That stops the
            // value just written by agreeCheckListener from looping back.
            CompoundButtonBindingAdapter.setChecked(this.agreeCheckBox, enabledLiveData);
        }
        if ((dirtyFlags & 6144L) != 0L) {
            // 6144 = 4096 + 2048. Both views follow enabled.
            ViewUtils.setInvisibleUnlessTrue(this.acceptButton, enabled);
            ViewUtils.setInvisibleUnlessTrue(this.agreeCheckBox, enabled);
        }
        if ((dirtyFlags & 4610L) != 0L) {
            // Shows the view model's consent text as the checkbox label.
            TextViewBindingAdapter.setText(this.agreeCheckBox, textLiveData);
        }
        if ((dirtyFlags & 4096L) != 0L) {
            // Attached only on a full refresh, since the listener object never changes. The null
            // means no extra OnCheckedChangeListener is chained.
            CompoundButtonBindingAdapter.setListeners(this.agreeCheckBox, null, this.agreeCheckListener);
        }
        if ((dirtyFlags & 4100L) != 0L) {
            // The header, the close button and the footer text share the loading flag, so they
            // show or hide together.
            ViewUtils.setGoneUnlessTrue(this.headerText, loading);
            ViewUtils.setGoneUnlessTrue(this.closeButton, loading);
            ViewUtils.setGoneUnlessTrue(this.footerText, loading);
        }
        if ((dirtyFlags & 4160L) != 0L) {
            ViewUtils.setGoneUnlessTrue(this.mFooterLayout, accepted);
        }
        if ((dirtyFlags & 5120L) != 0L) {
            // 5120 = 4096 + 1024.
            TextViewBindingAdapter.setText(this.bodyText, url);
        }
        if ((dirtyFlags & 4128L) != 0L) {
            // The close button and the footer text get the same wrapper and so call the same
            // listener.
            this.closeButton.setOnClickListener(closeClickListener);
            this.footerText.setOnClickListener(closeClickListener);
        }
        if ((dirtyFlags & 4352L) != 0L) {
            // Only the last callback argument is filled. A null termsListener passes null there.
            ViewUtils.addScrollEdgeListener(this.contentScroll, null, null, null, scrollEdgeListener);
        }
        if ((dirtyFlags & 4224L) != 0L) {
            // 4224 = 4096 + 128.
            this.screenHeader.setHeaderTitle(title);
        }
    }

    @NonNull
    @Override
    public LinearLayout getContentLayout() {
        // Returns the root LinearLayout from slot 0.
        return mContentLayout;
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks only this binding's own bits; there are no nested bindings.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4096L;
        }
        requestRebind();
    }

    /**
     * Reusable forwarding wrapper for the accept listener. setValue returns null for a null
     * delegate, so the button then gets no listener.
     */
    public static class ButtonClickListener implements View.OnClickListener {
        @Nullable
        private View.OnClickListener mDelegate;

        @Nullable
        public TermsFragmentBinding.ButtonClickListener setValue(@Nullable View.OnClickListener value) {
            this.mDelegate = value;
            return value != null ? this : null;
        }

        @Override
        public void onClick(View view) {
            this.mDelegate.onClick(view);
        }
    }

    /**
     * Same wrapper pattern for the close listener, shared by the close button and the footer text.
     */
    public static class ActionClickListener implements View.OnClickListener {
        @Nullable
        private View.OnClickListener mDelegate;

        @Nullable
        public TermsFragmentBinding.ActionClickListener setValue(@Nullable View.OnClickListener value) {
            this.mDelegate = value;
            return value != null ? this : null;
        }

        @Override
        public void onClick(View view) {
            this.mDelegate.onClick(view);
        }
    }
}
