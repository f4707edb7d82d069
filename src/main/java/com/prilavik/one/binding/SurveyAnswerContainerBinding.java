/*
 * Keeps one survey answer's views in step with an AnswerViewModel. setViewState stores the model
 * and marks 0x80. Each LiveData the model exposes goes into its own observer slot, and a change in
 * one of them sets that slot's bit through onFieldChange. executeBindings takes and clears the
 * bits under the lock, re-reads only the LiveData whose bits are set, then writes the views in a
 * fixed order. The two listeners read mViewModel when the event fires, so they are attached once
 * on a full rebind and keep working after the model is swapped.
 */
package com.prilavik.one.binding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.prilavik.one.surveys.viewmodels.AnswerViewModel;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds one survey answer (survey_answer_container). A single-select answer is a radio button, a
 * multi-select answer a check box; a comment box or a text box is an input with its character
 * count; a selected free-text answer shows its own input. Quiz feedback marks the right answer and
 * a wrong chosen one. Observed slots 0 to 6 (bits 0x1 to 0x40): selected, free text, progress
 * text, free text visible, correct, incorrect, answer unlocked. 0x80 is the view model and 0x100 a
 * full rebind; every mask includes both.
 */
public class SurveyAnswerContainerBinding extends FormBinding {
    /**
     * There are no included layouts and no views found only by id, so every view reaches the
     * bindings array through its binding index.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView correctIcon;
    @NonNull
    private final ImageView incorrectIcon;
    /**
     * Starts with every bit set; the constructor then replaces this with the full rebind bit
     * through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    /**
     * Clicks on the radio button or the check box toggle the answer of the current view model.
     */
    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The field is read once into a local, so the null check and the call see the same
            // model even if setViewState runs in between.
            AnswerViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.toggle();
            }
        }
    };

    /**
     * Typed text goes to the current view model.
     */
    private final TextViewBindingAdapter.AfterTextChanged textListener = new TextViewBindingAdapter.AfterTextChanged() {
        @Override
        public void afterTextChanged(Editable editable) {
            AnswerViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.onTextChanged(editable);
            }
        }
    };

    public SurveyAnswerContainerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten views: the root, the seven passed to FormBinding and the two result icons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private SurveyAnswerContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven is the number of LiveData observer slots. The casts map binding indices onto
        // FormBinding's parameters: 2 the check box, 6, 5 and 4 the edit texts, 3 and 7 the
        // labels, 1 the radio button.
        super(bindingComponent, root, 7
                , (CheckBox) bindings[2]
                , (EditText) bindings[6]
                , (EditText) bindings[5]
                , (EditText) bindings[4]
                , (TextView) bindings[3]
                , (RadioButton) bindings[1]
                , (TextView) bindings[7]);
        // Each mapped view has its tag cleared once it has been picked up from the bindings array.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.correctIcon = (ImageView) bindings[8];
        this.correctIcon.setTag(null);
        this.incorrectIcon = (ImageView) bindings[9];
        this.incorrectIcon.setTag(null);
        this.emailInput.setTag(null);
        this.nameInput.setTag(null);
        this.phoneInput.setTag(null);
        this.noteInput.setTag(null);
        this.titleLabel.setTag(null);
        this.optionRadio.setTag(null);
        this.captionLabel.setTag(null);
        // Links the root view to this binding so the binding can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR: any pending bits are dropped, which loses nothing because
            // 0x100 is part of every mask in executeBindings.
            mDirtyFlags = 0x100L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 65 is the same id setViewState notifies with; any other id is refused with false.
        if (variableId == 65) {
            setViewState((AnswerViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewState(AnswerViewModel viewState) {
        // There is no null check: with a null model every LiveData read gives null and every kind
        // flag false, so the kind-specific views go gone.
        this.mViewModel = viewState;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // LiveData changes arrive with field id 0; slot n sets bit 1 << n, so slot 4 (correct)
        // sets 0x10. Returning true lets the base class schedule a rebind.
        if (localFieldId >= 0 && localFieldId < 7 && fieldId == 0) {
            synchronized (this) {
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
            // Taking and clearing the bits under the lock means a change that arrives while views
            // are being written sets fresh bits and a later pass, instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final AnswerViewModel viewModel = mViewModel;
        // Values left null here are never written: each write block below checks the same mask as
        // the read that fills its value.
        Boolean selected = null;
        String freeText = null;
        String progressText = null;
        Boolean freeTextVisible = null;
        Boolean correct = null;
        Boolean incorrect = null;
        Boolean unlocked = null;

        // 0x181 is slot 0's bit 0x1 plus the view model 0x80 plus the full rebind 0x100; the next
        // masks follow the same pattern up to 0x1c0 for slot 6 (0x40). observe also re-registers
        // the slot, so a new model's LiveData takes over from the old one's.
        if ((dirtyFlags & 0x181L) != 0) {
            selected = observe(0, viewModel != null ? viewModel.getSelectedState() : null);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            freeText = observe(1, viewModel != null ? viewModel.getFreeFormText() : null);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            progressText = observe(2, viewModel != null ? viewModel.getProgressText() : null);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            freeTextVisible = observe(3, viewModel != null ? viewModel.getFreeTextVisible() : null);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            correct = observe(4, viewModel != null ? viewModel.getCorrectVisible() : null);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            incorrect = observe(5, viewModel != null ? viewModel.getIncorrectVisible() : null);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            unlocked = observe(6, viewModel != null ? viewModel.getAnswerLocked() : null);
        }

        // The answer's kind and text are plain values: they change only with the view model.
        if ((dirtyFlags & 0x180L) != 0) {
            String text = viewModel != null ? viewModel.getText() : null;
            boolean singleSelect = viewModel != null && viewModel.getSingleSelect();
            boolean multiSelect = viewModel != null && viewModel.getMultiSelect();
            boolean commentBox = viewModel != null && viewModel.getCommentBox();
            boolean shortCommentBox = viewModel != null && viewModel.getShortCommentBox();
            boolean textInput = viewModel != null && viewModel.getTextInputEnabled();
            TextViewBindingAdapter.setText(this.optionRadio, text);
            ViewUtils.setGoneUnlessTrue(this.optionRadio, singleSelect);
            TextViewBindingAdapter.setText(this.emailInput, text);
            ViewUtils.setGoneUnlessTrue(this.emailInput, multiSelect);
            TextViewBindingAdapter.setText(this.titleLabel, text);
            // The title shows only for a text input with text: textInput true and text "" leaves
            // it gone.
            ViewUtils.setGoneUnlessTrue(this.titleLabel, textInput && text != null && !text.isEmpty());
            ViewUtils.setGoneUnlessTrue(this.noteInput, commentBox);
            ViewUtils.setGoneUnlessTrue(this.phoneInput, shortCommentBox);
            ViewUtils.setGoneUnlessTrue(this.captionLabel, textInput);
            // A limit of 0 or below skips the call, leaving the inputs' current length filter as
            // it is.
            if (viewModel != null && viewModel.getTextCharacterLimit() > 0) {
                TextViewBindingAdapter.setMaxLength(this.noteInput, viewModel.getTextCharacterLimit());
                TextViewBindingAdapter.setMaxLength(this.phoneInput, viewModel.getTextCharacterLimit());
            }
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Only on a full rebind, because both listeners look up the current model when they
            // fire.
            this.optionRadio.setOnClickListener(toggleListener);
            this.emailInput.setOnClickListener(toggleListener);
            // One textListener serves all three inputs; setTextWatcher swaps out any watcher it
            // installed on that view before.
            TextViewBindingAdapter.setTextWatcher(this.noteInput, null, null, textListener, null);
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, textListener, null);
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, textListener, null);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // safeUnbox maps null to false, so with no model or no value yet both buttons stay
            // unchecked.
            boolean checked = ViewDataBinding.safeUnbox(selected);
            CompoundButtonBindingAdapter.setChecked(this.optionRadio, checked);
            CompoundButtonBindingAdapter.setChecked(this.emailInput, checked);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text already matches, so
            // text typed and echoed back through the LiveData does not refire the watcher in a
            // loop.
            TextViewBindingAdapter.setText(this.noteInput, freeText);
            TextViewBindingAdapter.setText(this.phoneInput, freeText);
            TextViewBindingAdapter.setText(this.nameInput, freeText);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.captionLabel, progressText);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            // Only a plain answer that takes free text shows this input.
            boolean plainAnswer = viewModel != null && viewModel.getPlainAnswer() && viewModel.getAnswer().isFreeText();
            // Needs both parts: a plain free-text answer with freeTextVisible still null unboxes
            // to false and stays gone.
            ViewUtils.setGoneUnlessTrue(this.nameInput, plainAnswer && ViewDataBinding.safeUnbox(freeTextVisible));
        }
        if ((dirtyFlags & 0x190L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.correctIcon, correct);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.incorrectIcon, incorrect);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // Quiz feedback locks the answer: the view model then turns this flag off.
            boolean enabled = ViewDataBinding.safeUnbox(unlocked);
            this.optionRadio.setEnabled(enabled);
            this.emailInput.setEnabled(enabled);
        }
    }

    /**
     * Registers the LiveData in the slot, or clears the slot for null, then returns its current
     * value, which is null before any value is set.
     */
    private <T> T observe(int slot, @Nullable LiveData<T> data) {
        updateLiveDataRegistration(slot, data);
        return data != null ? data.getValue() : null;
    }
}
