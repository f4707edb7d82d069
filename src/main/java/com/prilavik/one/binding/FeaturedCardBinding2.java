/*
 * Binds a featured reward card to a RewardViewModel. setModel stores the model, and
 * executeBindings reads four LiveData values from it (title, completed, actionAvailable and
 * rewardText) into the title, cover image and subtitle views. Each LiveData sits in its own
 * observed slot, 0 to 3, so when one emits, onFieldChange sets only that value's dirty bit and the
 * next pass rereads just that value. A new model or a full invalidation sets bits that every block
 * tests, which re-registers all four slots against the model's current LiveData.
 */
package com.prilavik.one.binding;

import androidx.annotation.Nullable;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.prilavik.one.main.viewmodels.RewardViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

public class FeaturedCardBinding2 extends FeaturedCardBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, keyed to their slot in the bindings array;
     * slots 0 to 3 hold the root card and the bound views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 4);
        sViewsWithIds.put(R.id.featured_image, 5);
    }
    // views
    private final androidx.cardview.widget.CardView mboundView0;

    public FeaturedCardBinding2(DataBindingComponent bindingComponent, View root) {
        // Six slots: 0 is the root CardView, 1 to 3 are the bound views, and 4 and 5 are the
        // id-only views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FeaturedCardBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields, one per LiveData read in executeBindings;
        // onFieldChange receives these slot numbers as localFieldId.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.coverImage.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Schedules the first pass. invalidateAll replaces the all-ones start value of mDirtyFlags
        // with the full-rebind bit alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-rebind bit. Every mask tested in executeBindings includes it,
                // so all four values are read and all four view updates run.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still set; executeBindings clears all bits at the start of its
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 title, 1 completed, 2
        // actionAvailable, 3 rewardText. Any other slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeVisible((LiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeEnabled((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeSubtitle((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVisible(LiveData<Boolean> Visible, int fieldId) {
        // Slot 1 holds model.getCompleted(). Only fieldId 0 marks it dirty; any other id returns
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(LiveData<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEnabled(LiveData<Boolean> Enabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(LiveData<String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x10, which every value block tests, so a new model, or null, rereads all four
     * LiveData and moves the observers off the old model's LiveData. 65 is the id setVariable
     * accepts for this variable.
     */
    @Override
    public void setModel(RewardViewModel Model) {
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock before any view work, so a change that
        // arrives during the pass sets fresh bits and schedules another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RewardViewModel model = this.model;
        LiveData<java.lang.String> Title = null;
        java.lang.String TitleValue = null;
        LiveData<java.lang.Boolean> Visible = null;
        java.lang.Boolean VisibleValue = null;
        LiveData<java.lang.Boolean> Enabled = null;
        java.lang.Boolean EnabledValue = null;
        LiveData<java.lang.String> Subtitle = null;
        java.lang.String SubtitleValue = null;

        // 0x3f covers all six bits; each inner mask is one value bit plus the model bit 0x10 and
        // the full bit 0x20. Example: the title LiveData emits, so dirtyFlags is 0x1. Only 0x31
        // matches, so the title is reread and titleView's text is set, while both visibility calls
        // and the subtitle are skipped.
        if ((dirtyFlags & 0x3fL) != 0) {
                if ((dirtyFlags & 0x31L) != 0) {
                        if (model != null) {
                            // read model.title
                            Title = model.getTitle();
                        }
                        // Runs even when model is null: registering null in slot 0 drops the
                        // observer of the previous title LiveData.
                        updateLiveDataRegistration(0, Title);

                        if (Title != null) {
                            // TitleValue stays null if the model, the LiveData or its current
                            // value is null, and setText then receives null.
                            TitleValue = Title.getValue();
                        }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                        if (model != null) {
                            // read model.completed
                            Visible = model.getCompleted();
                        }
                        updateLiveDataRegistration(1, Visible);

                        if (Visible != null) {
                            // VisibleValue is a Boolean and is null when the LiveData holds no
                            // value yet; it is passed on as is.
                            VisibleValue = Visible.getValue();
                        }
                }
                if ((dirtyFlags & 0x34L) != 0) {
                        if (model != null) {
                            // read model.actionAvailable
                            Enabled = model.getActionAvailable();
                        }
                        updateLiveDataRegistration(2, Enabled);

                        if (Enabled != null) {
                            EnabledValue = Enabled.getValue();
                        }
                }
                if ((dirtyFlags & 0x38L) != 0) {
                        if (model != null) {
                            // read model.rewardText
                            Subtitle = model.getRewardText();
                        }
                        updateLiveDataRegistration(3, Subtitle);

                        if (Subtitle != null) {
                            SubtitleValue = Subtitle.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // The completed value drives coverImage through ViewUtils.setGoneUnlessTrue.
            ViewUtils.setGoneUnlessTrue(this.coverImage, VisibleValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // titleView takes its visibility from actionAvailable and its text from title in
            // separate blocks, so a change to one leaves the other untouched.
            ViewUtils.setInvisibleUnlessTrue(this.titleView, EnabledValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, TitleValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, SubtitleValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.title
        flag 1 (0x2L): model.completed
        flag 2 (0x4L): model.actionAvailable
        flag 3 (0x8L): model.rewardText
        flag 4 (0x10L): model
        flag 5 (0x20L): null
    flag mapping end*/
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 65 matches the id that setModel notifies; any other id is refused with false.
        if (65 == variableId) {
            setModel((RewardViewModel) variable);
            return true;
        }
        return false;
    }

}
