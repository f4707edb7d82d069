/*
 * Binds a QuestionViewModel to a list panel layout. Three LiveData values of the view model drive
 * the action button's visibility, its enabled and clickable state, and its label, and the view
 * model's question text fills the empty-state text. Setting the presenter, or a change in an
 * observed LiveData, ORs a bit into dirtyFlags and requests a rebind; executeBindings then takes
 * and clears the bits and rewrites only the views whose bits are set. Bits 1, 2 and 4 mark changes
 * in observed slots 0, 1 and 2, 8 marks a new presenter and 16 a full rebind. The button's click
 * listener is a PositionClickListener built with this binding as its callback, and onPositionClick
 * forwards to the presenter's onActionButtonClick.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.chat.adapter.PositionClickListener;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.surveys.viewmodels.QuestionViewModel;
import com.prilavik.one.utils.ViewUtils;

public class AnswerBinding extends ListPanelBinding implements
        PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views found by id alone: answerContainer lands at index 3 of the bindings array, which the
     * private constructor casts to the RecyclerView.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.answerContainer, 3);
    }

    private final View.OnClickListener callback;
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 16; every
     * read and write goes through synchronized(this).
     */
    private long dirtyFlags = -1L;

    public AnswerBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes,
                        sViewsWithIds));
    }

    /**
     * Only fieldId 0 counts as a change; any other id leaves the flags alone and returns false, so
     * no rebind is requested.
     */
    private boolean onChangeAnswerLiveData(
            final LiveData<String> view, final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 1, which executeBindings tests through mask 25 for the button's enabled and
     * clickable state.
     */
    private boolean onChangeHasAnswerLiveData(
            final LiveData<Boolean> view, final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 4, which executeBindings tests through mask 28 for the button's visibility.
     */
    private boolean onChangeTextLiveData(
            final LiveData<Boolean> view, final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    /**
     * localFieldId is the slot index given to updateLiveDataRegistration in executeBindings; an
     * unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object,
                                    final int fieldId) {
        // Slot 0 is getActionEnabled, slot 1 getActionText and slot 2 getHasSelectedAnswer, whatever
        // the handler names suggest.
        switch (localFieldId) {
            case 0:
                return this.onChangeHasAnswerLiveData((LiveData<Boolean>) object, fieldId);
            case 1:
                return this.onChangeAnswerLiveData((LiveData<String>) object, fieldId);
            case 2:
                return this.onChangeTextLiveData((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Stores the presenter, marks bit 8 so every presenter-derived value is reread, notifies
     * property id 51 (the id setVariable accepts) and schedules executeBindings.
     */
    @Override
    public void setPresenter(final QuestionViewModel presenter) {
        this.mPresenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // 51 is the property id of the presenter variable; any other id is reported as not set.
        if (variableId == 51) {
            setPresenter((QuestionViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        LiveData<Boolean> presenterHasAnswerLiveData = null;
        LiveData<Boolean> presenterButtonHiddenLiveData = null;
        long dirtyFlags = 0;
        LiveData<String> presenterButtonTextLiveData = null;
        // Takes and clears the bits in one locked step, so a change arriving during this pass sets
        // a fresh bit and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final QuestionViewModel presenter = this.mPresenter;
        boolean presenterHasAnswerLiveDataI = false;
        java.lang.Boolean presenterHasAnswerLiveDataD = null;
        java.lang.String presenterButtonTextLiveDataD = null;
        java.lang.String presenterText = null;
        java.lang.Boolean presenterButtonHiddenLiveDataD = null;
        // 31 is the union of all five bits. Each inner mask adds 8|16 to one slot bit, so a new
        // presenter or a full rebind rereads all three LiveData values.
        if ((dirtyFlags & 31L) != 0L) {


            // 25 = 1|8|16. With a null presenter, null is registered for slot 0, which drops the
            // previous observer.
            if ((dirtyFlags & 25L) != 0L) {

                if (presenter != null) {
                    // read presenter.getActionEnabled()
                    presenterHasAnswerLiveData = presenter.getActionEnabled();
                }
                this.updateLiveDataRegistration(0, presenterHasAnswerLiveData);


                if (presenterHasAnswerLiveData != null) {
                    // read presenter.getActionEnabled().getValue()
                    presenterHasAnswerLiveDataD = presenterHasAnswerLiveData.getValue();
                }


                // safeUnbox turns a null value into false, so a missing presenter or an unset
                // LiveData leaves the button disabled and not clickable.
                presenterHasAnswerLiveDataI = ViewDataBinding.safeUnbox(presenterHasAnswerLiveDataD);
            }
            // 24 = 8|16. getQuestionText is a plain value that is not observed, so the empty text
            // refreshes only when the presenter is set or on a full rebind.
            if ((dirtyFlags & 24L) != 0L && presenter != null) {
                // read presenter.getQuestionText()
                presenterText = presenter.getQuestionText();
            }
            // 26 = 2|8|16: the button label.
            if ((dirtyFlags & 26L) != 0L) {

                if (presenter != null) {
                    // read presenter.getActionText()
                    presenterButtonTextLiveData = presenter.getActionText();
                }
                this.updateLiveDataRegistration(1, presenterButtonTextLiveData);


                if (presenterButtonTextLiveData != null) {
                    // read presenter.getActionText().getValue()
                    presenterButtonTextLiveDataD = presenterButtonTextLiveData.getValue();
                }
            }
            // 28 = 4|8|16: the button's visibility value, kept boxed so a null value reaches
            // setGoneUnlessTrue as null.
            if ((dirtyFlags & 28L) != 0L) {

                if (presenter != null) {
                    // read presenter.getHasSelectedAnswer()
                    presenterButtonHiddenLiveData = presenter.getHasSelectedAnswer();
                }
                this.updateLiveDataRegistration(2, presenterButtonHiddenLiveData);


                if (presenterButtonHiddenLiveData != null) {
                    // read presenter.getHasSelectedAnswer().getValue()
                    presenterButtonHiddenLiveDataD = presenterButtonHiddenLiveData.getValue();
                }
            }
        }
        // Views are written only after all values are read, each guarded by the same mask that
        // read its value.
        if ((dirtyFlags & 28L) != 0L) {

            ViewUtils.setGoneUnlessTrue(this.actionButton, presenterButtonHiddenLiveDataD);
        }
        if ((dirtyFlags & 25L) != 0L) {

            this.actionButton.setEnabled(presenterHasAnswerLiveDataI);
            // Sets the click callback with clickable equal to the enabled flag, so a disabled
            // button takes no clicks.
            ViewBindingAdapter.setOnClick(this.actionButton, callback, presenterHasAnswerLiveDataI);
        }
        if ((dirtyFlags & 26L) != 0L) {

            TextViewBindingAdapter.setText(this.actionButton, presenterButtonTextLiveDataD);
        }
        if ((dirtyFlags & 24L) != 0L) {

            TextViewBindingAdapter.setText(this.emptyText, presenterText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Sets only bit 16, which every mask in executeBindings includes, so the next pass rereads and
     * rewrites everything.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    /**
     * Ignores position and view; with no presenter set, the click does nothing.
     */
    @Override
    public final void onPositionClick(final int position, final View view) {
        final QuestionViewModel presenter = this.mPresenter;
        if (presenter != null) {
            presenter.onActionButtonClick();
        }
    }

    /**
     * mapBindings filled four slots: index 0 is the LinearLayout, 1 the TextView, 2 the Button and
     * 3 the RecyclerView. The 3 passed to super is the number of observed LiveData slots.
     */
    private AnswerBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 3, (Button) bindings[2], (RecyclerView) bindings[3], (TextView) bindings[1], (LinearLayout) bindings[0]);
        // Clears the binding tags the layout left on these views now that they are resolved.
        this.actionButton.setTag(null);
        this.emptyText.setTag(null);
        this.contentLayout.setTag(null);
        this.setRootTag(root);
        // Created once and handed to the button on each pass that touches bits 1, 8 or 16.
        this.callback = new PositionClickListener(this,
                1);
        // Schedules the first full binding pass.
        this.invalidateAll();
    }
}
