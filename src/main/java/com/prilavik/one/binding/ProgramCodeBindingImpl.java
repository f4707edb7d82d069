/*
 * Connects the program code screen to three inputs set through setters: a ProgramCodeFragment
 * supplying a text colour and a submit flag, a ViewEventHandler receiving clicks and text events,
 * and a LoginViewModel whose nine LiveData values drive texts, visibility, the spinner and
 * validation display. Each setter or LiveData change ORs one bit into dirtyFlags and requests a
 * rebind. executeBindings then takes and clears those bits and updates only the views whose masks
 * match. Three inverse listeners push typed text and the spinner position back into the view
 * model, and cached stub classes adapt the handler's methods to view listener interfaces.
 */
package com.prilavik.one.binding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.auth.view.ui.ProgramCodeFragment;
import com.prilavik.one.login.viewmodels.LoginViewModel;
import com.prilavik.one.utils.ViewUtils;
import com.prilavik.one.views.ValidatableTextView;
import com.prilavik.one.views.ValidationStateEditText;
import com.prilavik.one.views.ValidationTextInputLayout;
import com.prilavik.one.views.ValidationStateHolder.ValidationState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ProgramCodeBindingImpl extends ProgramCodeBinding 
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, mapBindings finds views only through their binding tags; the constructor
     * reads all fourteen slots, 0 to 13.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull private final LinearLayout containerLayout;
    @NonNull private final ImageView iconView;
    @NonNull private final TextView labelView;
    
    // listeners
    private PrimaryClickListener primaryClickListener;
    private SecondaryClickListener secondaryClickListener;
    private DismissClickListener dismissClickListener;
    private AfterTextChangedListener afterTextListener;
    private TextChangedListener textChangedListener;
    private SaveClickListener saveClickListener;
    // inverse binding listeners
    private InverseBindingListener titleWatcher = new InverseBindingListener() {
        // Writes codeInput text back to viewModel.placeholderText. If the view model or its title LiveData
        // is null, the typed text is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.placeholderText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(codeInput);
            LoginViewModel viewModel = ProgramCodeBindingImpl.this.mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> viewModelTitle = viewModel.getPlaceholderText();
                boolean viewModelTitleJavaLangObjectNull = (viewModelTitle) != (null);
                if (viewModelTitleJavaLangObjectNull) {
                    viewModelTitle.setValue(callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener subtitleWatcher = new InverseBindingListener() {
        // Writes codeField text back to viewModel.searchText, with the same null rules as the title
        // watcher.
        @Override
        public void onChange() {
            // Inverse of viewModel.searchText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(codeField);
            LoginViewModel viewModel = ProgramCodeBindingImpl.this.mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> viewModelSubtitle = viewModel.getSearchText();
                boolean viewModelSubtitleJavaLangObjectNull = (viewModelSubtitle) != (null);
                if (viewModelSubtitleJavaLangObjectNull) {
                    viewModelSubtitle.setValue(callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener spinnerSelectionListener = new InverseBindingListener() {
        // Writes the spinner's selected position to viewModel.serverIndex. Spinner reports -1 when
        // nothing is selected, and that value is stored as is.
        @Override
        public void onChange() {
            // Inverse of viewModel.serverIndex
            int callbackArg_0 = spinner.getSelectedItemPosition();
            LoginViewModel viewModel = ProgramCodeBindingImpl.this.mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<Integer> viewModelSelection = viewModel.getServerIndex();
                boolean viewModelSelectionJavaLangObjectNull = (viewModelSelection) != (null);
                if (viewModelSelectionJavaLangObjectNull) {
                    viewModelSelection.setValue(callbackArg_0);
                }
            }
        }
    };
    
    // Dirty flags
    private  long dirtyFlags = -1;

    public ProgramCodeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fourteen is the number of view slots mapped; the constructor below relies on each slot
        // index holding a specific view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ProgramCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Eleven local fields match the ids 0 to 10 used by onFieldChange and
        // updateLiveDataRegistration. The casts must follow the base constructor's parameter
        // order, and each index names the slot mapBindings filled for that view.
        super(bindingComponent, root, 11
            , (LinearLayout) bindings[4]
            , (ValidationStateEditText) bindings[10]
            , (TextView) bindings[1]
            , (ValidationTextInputLayout) bindings[9]
            , (EditText) bindings[12]
            , (Spinner) bindings[13]
            , (ImageButton) bindings[8]
            , (AutoCompleteTextView) bindings[5]
            , (TextView) bindings[11]
            , (ValidatableTextView) bindings[6]
            , (ScrollView) bindings[0]
            );
        // The tags were needed only for mapBindings; clearing them leaves each view's tag null.
        this.contentLayout.setTag(null);
        this.codeInput.setTag(null);
        this.titleText.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);
        this.labelView = (TextView) bindings[3];
        this.labelView.setTag(null);
        this.containerLayout = (LinearLayout) bindings[7];
        this.containerLayout.setTag(null);
        this.codeLayout.setTag(null);
        this.codeField.setTag(null);
        this.spinner.setTag(null);
        this.clearButton.setTag(null);
        this.autoComplete.setTag(null);
        this.hintText.setTag(null);
        this.errorText.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // Requests the first full bind; nothing from the fragment, listener or view model reaches
        // the views until that pass runs.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variables are set through their own setter; none is known by id here.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-rebind bit is set, yet every mask tested in executeBindings
                // contains 0x4000, so this one bit makes the next pass read every LiveData and
                // attach every listener and watcher.
                dirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFragment(@Nullable ProgramCodeFragment Fragment) {
        // The fragment bit 0x800 appears only in the masks 0x4841, 0x4801 and 0x4840, so a new
        // fragment rereads the text colour and the submit flag and leaves the view model's views
        // alone.
        this.mFragment = Fragment;
        synchronized(this) {
            dirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable ProgramCodeFragment.ViewEventHandler Listener) {
        // Bit 0x1000 falls in the mask 0x5000, so the next pass rebuilds all handler-backed
        // listeners; the codeField watcher and spinner listener are not reattached, because they
        // need 0x4000.
        this.mListener = Listener;
        synchronized(this) {
            dirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        // Bit 0x2000 is in every 0x6xxx mask, so a new view model re-registers all nine of its
        // LiveData and rewrites their views; fragment values and click listeners are not touched.
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot given to updateLiveDataRegistration for that LiveData,
        // and each handler sets the bit 1 shifted left by that id, so id 6 gives 0x40. An id
        // outside 0 to 10 returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onTextColorChanged((MutableLiveData<Integer>) object, fieldId);
            case 1 :
                return onSubtitleChanged((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onDescriptionChanged((LiveData<String>) object, fieldId);
            case 3 :
                return onTitleChanged((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onLabelChanged((LiveData<String>) object, fieldId);
            case 5 :
                return onValidationStateChanged((MutableLiveData<ValidationState>) object, fieldId);
            case 6 :
                return onSubmitEnabledChanged((MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onEnabledChanged((MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onToggleChanged((LiveData<Boolean>) object, fieldId);
            case 9 :
                return onSelectionChanged((MutableLiveData<Integer>) object, fieldId);
            case 10 :
                return onHintChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onTextColorChanged(MutableLiveData<Integer> FragmentTextColor, int fieldId) {
        // fieldId 0 is the change notification a LiveData observer delivers, and any other id is
        // ignored. Returning true tells the base binding that a rebind is needed.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSubtitleChanged(MutableLiveData<String> ViewModelSubtitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDescriptionChanged(LiveData<String> ViewModelDescription, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTitleChanged(MutableLiveData<String> ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLabelChanged(LiveData<String> ViewModelLabel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onValidationStateChanged(MutableLiveData<ValidationState> ViewModelValidationState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Example: a new submit value sets 0x40. In the next pass, 0x40 passes the 0x4841 and 0x4840
     * tests but not 0x4801, so only submitEnabled is reread and codeLayout.setValid is called,
     * while the clear button's tint is left unchanged.
     */
    private boolean onSubmitEnabledChanged(MutableLiveData<Boolean> FragmentSubmitEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onEnabledChanged(MutableLiveData<Boolean> ViewModelEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onToggleChanged(LiveData<Boolean> ViewModelToggle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSelectionChanged(MutableLiveData<Integer> ViewModelSelection, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onHintChanged(LiveData<String> ViewModelHint, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits under one lock means a change that arrives during this
            // pass sets fresh bits for a later pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProgramCodeFragment fragment = this.mFragment;
        ProgramCodeFragment.ViewEventHandler listener = this.mListener;
        LoginViewModel viewModel = this.mViewModel;
        // These defaults apply when the fragment or its LiveData is absent: a null colour and
        // false for the submit flag.
        Integer fragmentTextColor = null;
        boolean fragmentSubmitEnabled = false;

        // 0x4841 combines full rebind, fragment, submitEnabled (0x40) and text colour (0x1), so
        // fragment values are read only when one of these changed.
        if ((dirtyFlags & 0x4841L) != 0) {
            if ((dirtyFlags & 0x4801L) != 0) {
                MutableLiveData<Integer> fragmentTextColorData = null;
                if (fragment != null) {
                    fragmentTextColorData = fragment.getTextColor();
                }
                // Registration swaps the observer in slot 0 to the current LiveData; with a null
                // fragment the slot gets null and the earlier LiveData is no longer observed.
                updateLiveDataRegistration(0, fragmentTextColorData);
                if (fragmentTextColorData != null) {
                    fragmentTextColor = fragmentTextColorData.getValue();
                }
            }
            if ((dirtyFlags & 0x4840L) != 0) {
                MutableLiveData<Boolean> fragmentSubmitEnabledData = null;
                if (fragment != null) {
                    fragmentSubmitEnabledData = fragment.getSubmitEnabled();
                }
                updateLiveDataRegistration(6, fragmentSubmitEnabledData);
                // safeUnbox turns a missing value into false.
                fragmentSubmitEnabled = ViewDataBinding.safeUnbox(fragmentSubmitEnabledData != null ? fragmentSubmitEnabledData.getValue() : null);
            }
        }

        // 0x5000 is full rebind plus listener; the same value later decides whether the views'
        // listeners are replaced.
        long listenerDirtyFlags = dirtyFlags & 0x5000L;
        DismissClickListener listenerOnCompanyListRequested = null;
        SaveClickListener listenerOnForgotClicked = null;
        Function0<Unit> listenerDrawableClickAction = null;
        AfterTextChangedListener listenerOnSearchTextChanged = null;
        PrimaryClickListener listenerOnSubmitClicked = null;
        SecondaryClickListener listenerOnToggleSearch = null;
        TextChangedListener listenerOnTextChanged = null;
        // With a null handler every local stays null, so the views below receive null listeners
        // and a null drawable action, which removes the previous ones.
        if (listenerDirtyFlags != 0 && listener != null) {
            DismissClickListener dismiss = this.dismissClickListener;
            if (dismiss == null) {
                dismiss = new DismissClickListener();
                this.dismissClickListener = dismiss;
            }
            // The handler is non-null here, so setValue returns the stub itself carrying the
            // current handler.
            listenerOnCompanyListRequested = dismiss.setValue(listener);
            SaveClickListener save = this.saveClickListener;
            if (save == null) {
                save = new SaveClickListener();
                this.saveClickListener = save;
            }
            listenerOnForgotClicked = save.setValue(listener);
            // The clear action comes straight from the handler rather than through a cached stub.
            listenerDrawableClickAction = listener.getClearAction();
            AfterTextChangedListener afterText = this.afterTextListener;
            if (afterText == null) {
                afterText = new AfterTextChangedListener();
                this.afterTextListener = afterText;
            }
            listenerOnSearchTextChanged = afterText.setValue(listener);
            PrimaryClickListener primary = this.primaryClickListener;
            if (primary == null) {
                primary = new PrimaryClickListener();
                this.primaryClickListener = primary;
            }
            listenerOnSubmitClicked = primary.setValue(listener);
            SecondaryClickListener secondary = this.secondaryClickListener;
            if (secondary == null) {
                secondary = new SecondaryClickListener();
                this.secondaryClickListener = secondary;
            }
            listenerOnToggleSearch = secondary.setValue(listener);
            TextChangedListener textChanged = this.textChangedListener;
            if (textChanged == null) {
                textChanged = new TextChangedListener();
                this.textChangedListener = textChanged;
            }
            listenerOnTextChanged = textChanged.setValue(listener);
        }

        String viewModelSubtitle = null;
        String viewModelHint = null;
        int viewModelSelection = 0;
        String viewModelDescription = null;
        String viewModelTitle = null;
        String viewModelLabel = null;
        ValidationState viewModelValidationState = null;
        Boolean viewModelEnabled = null;
        Boolean viewModelToggle = null;

        // 0x67be is full rebind, view model, and the bits of the nine view-model LiveData (0x2 to
        // 0x400 except 0x40), so fragment-only changes skip this block.
        if ((dirtyFlags & 0x67beL) != 0) {
            if ((dirtyFlags & 0x6002L) != 0) {
                MutableLiveData<String> viewModelSubtitleData = null;
                if (viewModel != null) {
                    viewModelSubtitleData = viewModel.getSearchText();
                }
                // Slot 1 holds searchText. Each read below follows the same pattern: re-register
                // the slot, then take the value or keep the null default.
                updateLiveDataRegistration(1, viewModelSubtitleData);
                if (viewModelSubtitleData != null) {
                    viewModelSubtitle = viewModelSubtitleData.getValue();
                }
            }
            // headerText is read once and later written both as codeLayout's error and as
            // errorText's text.
            if ((dirtyFlags & 0x6004L) != 0) {
                LiveData<String> viewModelDescriptionData = null;
                if (viewModel != null) {
                    viewModelDescriptionData = viewModel.getHeaderText();
                }
                updateLiveDataRegistration(2, viewModelDescriptionData);
                if (viewModelDescriptionData != null) {
                    viewModelDescription = viewModelDescriptionData.getValue();
                }
            }
            if ((dirtyFlags & 0x6008L) != 0) {
                MutableLiveData<String> viewModelTitleData = null;
                if (viewModel != null) {
                    viewModelTitleData = viewModel.getPlaceholderText();
                }
                updateLiveDataRegistration(3, viewModelTitleData);
                if (viewModelTitleData != null) {
                    viewModelTitle = viewModelTitleData.getValue();
                }
            }
            if ((dirtyFlags & 0x6010L) != 0) {
                LiveData<String> viewModelLabelData = null;
                if (viewModel != null) {
                    viewModelLabelData = viewModel.getButtonText();
                }
                updateLiveDataRegistration(4, viewModelLabelData);
                if (viewModelLabelData != null) {
                    viewModelLabel = viewModelLabelData.getValue();
                }
            }
            if ((dirtyFlags & 0x6020L) != 0) {
                MutableLiveData<ValidationState> viewModelValidationStateData = null;
                if (viewModel != null) {
                    viewModelValidationStateData = viewModel.getViewMode();
                }
                updateLiveDataRegistration(5, viewModelValidationStateData);
                if (viewModelValidationStateData != null) {
                    viewModelValidationState = viewModelValidationStateData.getValue();
                }
            }
            if ((dirtyFlags & 0x6080L) != 0) {
                MutableLiveData<Boolean> viewModelEnabledData = null;
                if (viewModel != null) {
                    viewModelEnabledData = viewModel.getModeIsCompany();
                }
                updateLiveDataRegistration(7, viewModelEnabledData);
                if (viewModelEnabledData != null) {
                    viewModelEnabled = viewModelEnabledData.getValue();
                }
            }
            if ((dirtyFlags & 0x6100L) != 0) {
                LiveData<Boolean> viewModelToggleData = null;
                if (viewModel != null) {
                    viewModelToggleData = viewModel.getEasterEggUnlocked();
                }
                updateLiveDataRegistration(8, viewModelToggleData);
                if (viewModelToggleData != null) {
                    viewModelToggle = viewModelToggleData.getValue();
                }
            }
            if ((dirtyFlags & 0x6200L) != 0) {
                MutableLiveData<Integer> viewModelSelectionData = null;
                if (viewModel != null) {
                    viewModelSelectionData = viewModel.getServerIndex();
                }
                updateLiveDataRegistration(9, viewModelSelectionData);
                // A null LiveData or value unboxes to 0, so the spinner is then set to position 0.
                viewModelSelection = ViewDataBinding.safeUnbox(viewModelSelectionData != null ? viewModelSelectionData.getValue() : null);
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                LiveData<String> viewModelHintData = null;
                if (viewModel != null) {
                    viewModelHintData = viewModel.getModeDescription();
                }
                updateLiveDataRegistration(10, viewModelHintData);
                if (viewModelHintData != null) {
                    viewModelHint = viewModelHintData.getValue();
                }
            }
        }

        // Both layouts take the same modeIsCompany value, and it is passed on even when null.
        if ((dirtyFlags & 0x6080L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.contentLayout, viewModelEnabled);
            ViewUtils.setVisibleWhenFalse(this.containerLayout, viewModelEnabled);
        }
        // On the first pass this text is set before the listener step attaches titleWatcher to
        // codeInput, so the initial value is not written back into placeholderText.
        if ((dirtyFlags & 0x6008L) != 0) {
            TextViewBindingAdapter.setText(this.codeInput, viewModelTitle);
        }
        if (listenerDirtyFlags != 0) {
            // titleWatcher is passed as the attribute-changed callback even when no handler is
            // set, so typed text still reaches placeholderText.
            TextViewBindingAdapter.setTextWatcher(this.codeInput, null, listenerOnTextChanged, null, titleWatcher);
            this.titleText.setOnClickListener(listenerOnForgotClicked);
            this.iconView.setOnClickListener(listenerOnCompanyListRequested);
            this.clearButton.setOnClickListener(listenerOnSubmitClicked);
            // Only the first of the four drawable slots gets the clear action; the other three are
            // passed null.
            ViewUtils.setDrawableClickListeners(this.autoComplete, listenerDrawableClickAction, null, null, null);
            TextViewBindingAdapter.setTextWatcher(this.autoComplete, null, null, listenerOnSearchTextChanged, null);
            this.hintText.setOnClickListener(listenerOnToggleSearch);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            TextViewBindingAdapter.setText(this.labelView, viewModelHint);
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            ViewUtils.setErrorText(this.codeLayout, viewModelDescription);
            TextViewBindingAdapter.setText(this.errorText, viewModelDescription);
        }
        if ((dirtyFlags & 0x4840L) != 0) {
            // The flag comes from the fragment and is false when the fragment or its value is
            // missing.
            this.codeLayout.setValid(fragmentSubmitEnabled);
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            // easterEggUnlocked governs codeField and the spinner together, so both share one
            // visibility rule.
            ViewUtils.setGoneUnlessTrue(this.codeField, viewModelToggle);
            ViewUtils.setGoneUnlessTrue(this.spinner, viewModelToggle);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            TextViewBindingAdapter.setText(this.codeField, viewModelSubtitle);
        }
        // This runs only on a full rebind. The codeField watcher and the spinner listener depend
        // on no variable and stay attached across later passes.
        if ((dirtyFlags & 0x4000L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.codeField, null, null, null, subtitleWatcher);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.spinner, null, null, spinnerSelectionListener);
        }
        if ((dirtyFlags & 0x6200L) != 0) {
            AdapterViewBindingAdapter.setSelectedItemPosition(this.spinner, viewModelSelection);
        }
        // setImageTintList exists only from API 21, so on older devices the tint step is skipped.
        if ((dirtyFlags & 0x4801L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.clearButton.setImageTintList(Converters.convertColorToColorStateList(fragmentTextColor));
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, viewModelLabel);
        }
        if ((dirtyFlags & 0x6020L) != 0) {
            // errorText receives the view mode's ValidationState, or null when the LiveData or its
            // value is missing.
            this.errorText.setValidationState(viewModelValidationState);
        }
    }
    // Listener Stub Implementations
    public static class PrimaryClickListener implements View.OnClickListener{
        private ProgramCodeFragment.ViewEventHandler value;
        /**
         * Returning null for a null handler lets executeBindings clear the view's listener;
         * otherwise the same cached instance is reused with the new handler.
         */
        public PrimaryClickListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onSubmitClicked(arg0); 
        }
    }
    /**
     * Click listener for hintText, forwarding to onToggleSearch.
     */
    public static class SecondaryClickListener implements View.OnClickListener{
        private ProgramCodeFragment.ViewEventHandler value;
        public SecondaryClickListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onToggleSearch(arg0); 
        }
    }
    /**
     * Click listener for iconView, forwarding to onCompanyListRequested.
     */
    public static class DismissClickListener implements View.OnClickListener{
        private ProgramCodeFragment.ViewEventHandler value;
        public DismissClickListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onCompanyListRequested(arg0); 
        }
    }
    /**
     * After-text callback for autoComplete, passing the Editable to onSearchTextChanged.
     */
    public static class AfterTextChangedListener implements TextViewBindingAdapter.AfterTextChanged{
        private ProgramCodeFragment.ViewEventHandler value;
        public AfterTextChangedListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void afterTextChanged(Editable arg0) {
            this.value.onSearchTextChanged(arg0); 
        }
    }
    /**
     * On-text-changed callback for codeInput; all four arguments are passed through unchanged.
     */
    public static class TextChangedListener implements TextViewBindingAdapter.OnTextChanged{
        private ProgramCodeFragment.ViewEventHandler value;
        public TextChangedListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onTextChanged(arg0, arg1, arg2, arg3); 
        }
    }
    /**
     * Click listener for titleText, forwarding to onForgotClicked.
     */
    public static class SaveClickListener implements View.OnClickListener{
        private ProgramCodeFragment.ViewEventHandler value;
        public SaveClickListener setValue(ProgramCodeFragment.ViewEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onForgotClicked(arg0); 
        }
    }
}
