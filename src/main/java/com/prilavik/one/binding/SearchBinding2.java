/*
 * Binds a SearchPresenter and a SearchFragment.ClickHandler to the search screen. Four LiveData
 * values of the presenter drive the visibility of the clear button, the results list and the
 * progress bar, and the text of the search input, and text the user types is written back to the
 * presenter's query LiveData. Setters and LiveData changes set bits in dirtyFlags and request a
 * rebind. executeBindings takes and clears the bits, rereads only the values whose own bit, the
 * presenter bit or the full-rebind bit is set, then writes those views. Click handlers are wrapped
 * in two small listener classes that are created once per binding and bound again to each new
 * handler.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.search.view.ui.SearchFragment;
import com.prilavik.one.searchmodel.presenter.SearchPresenter;
import com.prilavik.one.utils.ViewUtils;

/**
 * Dirty bits: 1 is the clear-button-visible value, 2 is results-visible, 4 is the search query and 8
 * is progress-visible (observed slots 0..3). 16 is the listener, 32 the presenter and 64 a full
 * rebind from invalidateAll.
 */
public class SearchBinding2 extends SearchBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * The three ids mapped here land at indexes 6, 7 and 8 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.progress_clear_holder, 7);
        sViewsWithIds.put(R.id.search_results, 8);
    }

    private final ConstraintLayout rootLayout;
    private final ProgressBar progressBar;
    /**
     * Cached wrappers, created on the first pass that has a handler and reused afterwards; each
     * pass with bit 16 or 64 binds them to the current handler.
     */
    private SearchClickListener searchClickListener;
    private ClearClickListener clearClickListener;

    /**
     * Holds -1 until the constructor's invalidateAll sets it to 64; it is accessed only under
     * synchronized(this).
     */
    private long dirtyFlags = -1L;

    public SearchBinding2(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes,
                        sViewsWithIds));
    }

    /**
     * Only fieldId 0 marks the bit; any other id returns false, so no rebind is requested.
     */
    private boolean onChangeSearchEnabledLiveData(final LiveData<Boolean> view,
                                                  final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEmptyLiveData(final LiveData<Boolean> view,
                                          final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVisibleLiveData(final LiveData<Boolean> view,
                                            final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTextLiveData(
            final MutableLiveData<String> view, final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handler names do not follow the values: slot 0 (getClearButtonVisible) goes to
     * onChangeSearchEnabledLiveData, slot 1 (getResultsVisible) to onChangeEmptyLiveData and slot
     * 3 (getProgressVisible) to onChangeVisibleLiveData. An unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object,
                                    final int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeSearchEnabledLiveData((LiveData<Boolean>) object, fieldId);
            case 1:
                return this.onChangeEmptyLiveData((LiveData<Boolean>) object, fieldId);
            case 2:
                return this.onChangeTextLiveData((MutableLiveData<String>) object, fieldId);
            case 3:
                return this.onChangeVisibleLiveData((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Stores the handler, marks bit 16, notifies property id 21 and schedules a pass; only the
     * click listeners depend on this bit.
     */
    @Override
    public void setSearchListener(final SearchFragment.ClickHandler mSearchListener) {
        this.mSearchListener = mSearchListener;
        synchronized (this) {
            this.dirtyFlags |= 16L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Marks bit 32, which every value mask includes, so all four LiveData values are reread and
     * registered again from the new presenter; notifies property id 65.
     */
    @Override
    public void setSearchPresenter(final SearchPresenter mSearchPresenter) {
        this.mSearchPresenter = mSearchPresenter;
        synchronized (this) {
            this.dirtyFlags |= 32L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        LiveData<Boolean> mSearchPresenterSearchEnabledLiveData = null;
        long dirtyFlags = 0L;
        LiveData<Boolean> mSearchPresenterEmptyLiveData = null;
        MutableLiveData<String> mSearchPresenterTextLiveData = null;
        LiveData<Boolean> mSearchPresenterVisibleLiveData = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final SearchFragment.ClickHandler mSearchListener = this.mSearchListener;
        final SearchPresenter mSearchPresenter = this.mSearchPresenter;
        // 80 = 16|64: the click listeners are rebuilt when the handler changes or on a full
        // rebind.
        long dirtyFlagsOrSearchEventLiveData = dirtyFlags & 80L;
        SearchClickListener mSearchListener2 = null;
        ClearClickListener mSearchListener3 = null;
        // With a null handler this block is skipped and both locals stay null, so the views get
        // null click listeners below, which removes any earlier ones.
        if (dirtyFlagsOrSearchEventLiveData != 0L && mSearchListener != null) {
            if (searchClickListener == null) {
                mSearchListener2 = new SearchClickListener();
                searchClickListener = mSearchListener2;
            } else {
                mSearchListener2 = searchClickListener;
            }
            // bind returns the cached instance, or null when given null.
            mSearchListener2 = searchClickListener.bind(mSearchListener);
            if (clearClickListener == null) {
                mSearchListener3 = new ClearClickListener();
                clearClickListener = mSearchListener3;
            } else {
                mSearchListener3 = clearClickListener;
            }
            mSearchListener3 = clearClickListener.bind(mSearchListener);
        }
        Boolean b = null;
        String searchQuery = null;
        Boolean mSearchPresenterEmptyLiveDataD = null;
        Boolean mSearchPresenterVisibleLiveDataD = null;
        // 111 = 1|2|4|8|32|64, every bit except the handler's 16, so a change to the handler alone
        // skips all LiveData reads.
        if ((dirtyFlags & 111L) != 0L) {


            // 97 = 1|32|64. A null presenter registers null for the slot, dropping its observer,
            // and leaves the value null.
            if ((dirtyFlags & 97L) != 0L) {

                if (mSearchPresenter != null) {
                    // read searchPresenter.getClearButtonVisible()
                    mSearchPresenterSearchEnabledLiveData = mSearchPresenter.getClearButtonVisible();
                }
                this.updateLiveDataRegistration(0, mSearchPresenterSearchEnabledLiveData);


                if (mSearchPresenterSearchEnabledLiveData != null) {
                    // read searchPresenter.getClearButtonVisible().getValue()
                    b = mSearchPresenterSearchEnabledLiveData.getValue();
                }
            }
            // 98 = 2|32|64: results list visibility.
            if ((dirtyFlags & 98L) != 0L) {

                if (mSearchPresenter != null) {
                    // read searchPresenter.getResultsVisible()
                    mSearchPresenterEmptyLiveData = mSearchPresenter.getResultsVisible();
                }
                this.updateLiveDataRegistration(1, mSearchPresenterEmptyLiveData);


                if (mSearchPresenterEmptyLiveData != null) {
                    // read searchPresenter.getResultsVisible().getValue()
                    mSearchPresenterEmptyLiveDataD = mSearchPresenterEmptyLiveData.getValue();
                }
            }
            // 100 = 4|32|64: the query text for the input field.
            if ((dirtyFlags & 100L) != 0L) {

                if (mSearchPresenter != null) {
                    // read searchPresenter.getSearchQuery()
                    mSearchPresenterTextLiveData = mSearchPresenter.getSearchQuery();
                }
                this.updateLiveDataRegistration(2, mSearchPresenterTextLiveData);


                if (mSearchPresenterTextLiveData != null) {
                    // read searchPresenter.getSearchQuery().getValue()
                    searchQuery = mSearchPresenterTextLiveData.getValue();
                }
            }
            // 104 = 8|32|64: progress bar visibility.
            if ((dirtyFlags & 104L) != 0L) {

                if (mSearchPresenter != null) {
                    // read searchPresenter.getProgressVisible()
                    mSearchPresenterVisibleLiveData = mSearchPresenter.getProgressVisible();
                }
                this.updateLiveDataRegistration(3, mSearchPresenterVisibleLiveData);


                if (mSearchPresenterVisibleLiveData != null) {
                    // read searchPresenter.getProgressVisible().getValue()
                    mSearchPresenterVisibleLiveDataD = mSearchPresenterVisibleLiveData.getValue();
                }
            }
        }
        // searchIcon gets the ClearClickListener, whose onClick calls onBackClicked, and
        // clearButton gets the SearchClickListener, whose onClick calls onClearClicked.
        if (dirtyFlagsOrSearchEventLiveData != 0L) {
            searchIcon.setOnClickListener(mSearchListener3);
            clearButton.setOnClickListener(mSearchListener2);
        }
        if ((dirtyFlags & 98L) != 0L) {
            // A null LiveData value is passed to setGoneUnlessTrue unchanged.
            ViewUtils.setGoneUnlessTrue(this.searchResults, mSearchPresenterEmptyLiveDataD);
        }
        if ((dirtyFlags & 97L) != 0L) {
            ViewUtils.setGoneUnlessTrue(this.clearButton, b);
        }
        if ((dirtyFlags & 104L) != 0L) {
            ViewUtils.setGoneUnlessTrue(this.progressBar, mSearchPresenterVisibleLiveDataD);
        }
        // TextViewBindingAdapter.setText leaves the field untouched when the text is unchanged, so
        // echoing the user's own typing back through the query LiveData does not reset the field.
        if ((dirtyFlags & 100L) != 0L) {
            TextViewBindingAdapter.setText(searchInput, searchQuery);
        }
        // The text watcher is attached only on a full rebind (bit 64), as after the constructor's
        // invalidateAll, since the inverse listener reads the presenter field itself at change
        // time.
        if ((dirtyFlags & 64L) != 0) {

            TextViewBindingAdapter.setTextWatcher(searchInput,
                    (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null,
                    inverseTextListener);
        }
    }

    /**
     * Runs on each text change of the search input. It copies the input's text into the
     * presenter's query LiveData and does nothing when the presenter or that LiveData is null.
     * Because the same LiveData is observed as slot 2, the write marks bit 4 and schedules a pass
     * that finds the text already equal.
     */
    private InverseBindingListener inverseTextListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Inverse of presenter.getSearchQuery()
                    String textGetValue = TextViewBindingAdapter.getTextString(searchInput);
                    // presenter != null
                    boolean mPresenterJavaLangObjectNull = false;
                    // presenter.getSearchQuery()
                    androidx.lifecycle.MutableLiveData<java.lang.String> mPresenterGetSearchQuery = null;
                    // presenter
                    SearchPresenter mPresenter = mSearchPresenter;
                    // presenter.getSearchQuery() != null
                    boolean mPresenterGetSearchQueryJavaLangObjectNull = false;

                    mPresenterJavaLangObjectNull = (mPresenter) != (null);
                    if (mPresenterJavaLangObjectNull) {


                        mPresenterGetSearchQuery = mPresenter.getSearchQuery();

                        mPresenterGetSearchQueryJavaLangObjectNull = (mPresenterGetSearchQuery) != (null);
                        if (mPresenterGetSearchQueryJavaLangObjectNull) {

                            mPresenterGetSearchQuery.setValue(textGetValue);
                        }
                    }
                }
            };

    /**
     * True while any bit is set, including the initial -1 and the 64 set by invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Sets a variable by the property id its setter notifies; other ids are not set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (21 == variableId) {
            setSearchListener((SearchFragment.ClickHandler) variable);
        } else if (65 == variableId) {
            setSearchPresenter((SearchPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets bit 64 alone. All value masks and the listener mask 80 include it, so the next pass
     * redoes everything and also attaches the text watcher.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 64L;
        }
        requestRebind();
    }

    /**
     * mapBindings filled nine slots: indexes 0 to 5 come from binding tags, with 0 the root and 3
     * the progress bar, and 6 to 8 come from the ids in the static block. The 4 passed to super is
     * the number of observed LiveData slots.
     */
    private SearchBinding2(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 4, (ImageView) bindings[1], (RecyclerView) bindings[5], (ImageView) bindings[4], (FrameLayout) bindings[7], (EditText) bindings[2], (RecyclerView) bindings[8], (LinearLayout) bindings[6]);
        this.searchIcon.setTag(null);
        this.searchResults.setTag(null);
        this.clearButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.searchInput.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Wraps a ClickHandler for one view; bind returns null for a null handler, so the caller sets
     * no listener at all.
     */
    public static class ClearClickListener implements View.OnClickListener {
        private SearchFragment.ClickHandler listener;

        public ClearClickListener bind(final SearchFragment.ClickHandler listener) {
            this.listener = listener;
            if (listener == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.listener.onBackClicked(view);
        }

    }

    public static class SearchClickListener implements View.OnClickListener {
        private SearchFragment.ClickHandler listener;

        public SearchClickListener bind(final SearchFragment.ClickHandler listener) {
            this.listener = listener;
            if (listener == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.listener.onClearClicked(view);
        }

    }
}
