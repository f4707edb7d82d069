/*
 * Binds one leaderboard row. The constructor locates the row's views once. Each setItem call
 * stores a LeaderboardItem, sets a dirty bit and schedules a rebind. executeBindings then takes a
 * snapshot of the dirty bits, clears them, reads six values from the item and writes them into the
 * row's texts and visibilities. The dirty bits, guarded by this object's lock, are the only state
 * that the setters and the binding pass share.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

/**
 * Concrete binding for the row layout; the view fields and the item field it writes are declared
 * in TrackerRankingEntryBinding.
 */
public class AvatarItemBinding extends TrackerRankingEntryBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array filled by mapBindings; the avatar view is found by its
     * id and lands in slot 6, which the private constructor passes on as the first ImageView.
     */
    private static final SparseIntArray avatarItemStateFlags =  new SparseIntArray();
    static {
        avatarItemStateFlags.put(R.id.avatar, 6);
    }
    // views
    private final ConstraintLayout root;

    public AvatarItemBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots, 0 to 6, cover the root and the six views that the private constructor reads
        // back out of the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, avatarItemStateFlags));
    }
    private AvatarItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields, so there is nothing for onFieldChange to track.
        super(bindingComponent, root, 0
            , (ImageView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (View) bindings[1]
            );
        // Clearing the tags that mapBindings used to locate the views leaves those tags free for
        // other use.
        this.captainIcon.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.displayNameText.setTag(null);
        this.scoreText.setTag(null);
        this.rankText.setTag(null);
        this.currentUserIcon.setTag(null);
        // setRootTag links the root view back to this binding so the binding can be found from the
        // view; invalidateAll then queues the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, item (0x1) or invalidateAll (0x2), means executeBindings still has work
            // to do.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns instead of ORing because 0x2 alone already falls under the 0x3 mask that
                // executeBindings checks.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void setItem(TrackerViewModel.LeaderboardItem Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 65 is the id of the item variable, the same id that setVariable matches.
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 65 is accepted; any other id returns false, so the caller knows it was
        // not handled.
        if (variableId == 65) {
            setItem((TrackerViewModel.LeaderboardItem) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means that a setItem arriving during this pass sets
        // a fresh bit and gets its own pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String itemD = null;
        boolean itemE = false;
        java.lang.String itemC = null;
        TrackerViewModel.LeaderboardItem item = this.item;

        java.lang.String itemB = null;
        boolean itemF = false;
        boolean itemG = false;
        // True when either bit is set; for example, after only setItem the flags are 0x1, and 0x1
        // & 0x3 is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item every string stays null and every boolean stays false, so the
                // texts are cleared and each visibility helper receives false.
                if (item != null) {
                    // read item.isInteractive()
                    itemF = item.isInteractive();
                    // read item.getScoreText()
                    itemD = item.getScoreText();
                    // read item.isCurrentUser()
                    itemE = item.isCurrentUser();
                    // read item.getDisplayName()
                    itemB = item.getDisplayName();
                    // read item.isTeamCaptain()
                    itemG = item.isTeamCaptain();
                    // read item.getRank()
                    itemC = item.getRank();
                }
        }
        // Same mask as the read step, so the views are written exactly when their values were
        // read.
        if ((dirtyFlags & 0x3L) != 0) {
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.captainIcon, itemF);
            TextViewBindingAdapter.setText(this.displayNameText, itemB);
            TextViewBindingAdapter.setText(this.scoreText, itemC);
            // rankText gets both a visibility and a text (the score), so it keeps its text even while
            // hidden.
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.rankText, itemE);
            TextViewBindingAdapter.setText(this.rankText, itemD);
            com.prilavik.one.utils.ViewUtils.setGoneUnlessTrue(this.currentUserIcon, itemG);
        }
    }
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
