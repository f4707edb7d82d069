/*
 * Binds an AppSocialFieldViewModel to the compact social field, showing a filled or outlined heart
 * on the like button from the view model's likedByUser LiveData. setViewModel and LiveData changes
 * set bits in mDirtyFlags and request a rebind. executeBindings then takes those bits,
 * re-registers the observer and swaps the drawable. The counts, separator and comment button are
 * only located by id for callers and get no bound values.
 */
package com.prilavik.one.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.social.viewmodels.AppSocialFieldViewModel;
import com.prilavik.one.views.SocialField;

public class SocialFieldCompactBindingImpl extends SocialFieldCompactBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Views located by id get fixed array slots 2 to 5; slot 0 (root) and slot 1 (like button) are
    // found by binding tags, which the constructor then clears.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.likes, 2);
    sViewsWithIds.put(R.id.separator, 3);
    sViewsWithIds.put(R.id.comments, 4);
    sViewsWithIds.put(R.id.comment_button, 5);
  }

  private final ConstraintLayout rootLayout;
  /**
   * Bit flags: 0x1 the likedByUser value, 0x4 the view model, 0x8 full invalidation; -1 marks
   * everything until invalidateAll narrows it to 0x8.
   */
  private long mDirtyFlags = -1L;

  public SocialFieldCompactBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root plus the five child views mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private SocialFieldCompactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the single observed LiveData slot used by onFieldChange.
    super(bindingComponent, root, 1
        , (ImageButton) bindings[5]
        , (TextView) bindings[4]
        , (ImageButton) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.likeButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Sets a variable by the property id its setter notifies; other ids are not set.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Property id 65 is the same id setViewModel notifies.
    if (65 == variableId) {
      setViewModel((AppSocialFieldViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns 0x8 alone; the executeBindings mask 0xd includes it.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setViewModel(AppSocialFieldViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 makes the next pass fetch getLikedByUser from the new view model.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(65);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onLikesChanged((MutableLiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onLikesChanged(MutableLiveData<Boolean> ViewModelLikedByUser, int userId) {
    // Only fieldId 0, a change of the LiveData's value, marks it dirty (0x1) and asks for a
    // rebind.
    if (userId == 0) {
      synchronized (this) {
            mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppSocialFieldViewModel viewModel = mViewModel;
    Drawable likeDrawable = null;

    // 0xd is 0x1 | 0x4 | 0x8, so a new liked value, a new view model or a full invalidation each
    // recompute the icon.
    if ((dirtyFlags & 0xdL) != 0) {
        LiveData viewModelLikedByUser = null;
        if (viewModel != null) {
            viewModelLikedByUser = viewModel.getLikedByUser();
        }
        // Moves the slot-0 observer to the current view model's LiveData; null unregisters it.
        updateLiveDataRegistration(0, viewModelLikedByUser);

        // safeUnbox turns null into false, so no view model, no LiveData or no value yet all show
        // the outlined heart.
        boolean likedByUser = ViewDataBinding.safeUnbox(viewModelLikedByUser != null ? (Boolean) viewModelLikedByUser.getValue() : null);
        if ((dirtyFlags & 0xdL) != 0) {
            if (likedByUser) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }

        // filled heart when the current user already liked the item
        likeDrawable = AppCompatResources.getDrawable(likeButton.getContext(), likedByUser ? R.drawable.ic_heartfilledicon : R.drawable.ic_heartoutlinedicon);
    }

    if ((dirtyFlags & 0xdL) != 0) {
        // Uses the same mask as the block above, so likeDrawable has been computed whenever this
        // line runs.
        ImageViewBindingAdapter.setImageDrawable(this.likeButton, likeDrawable);
    }
  }

  @Override
  public void setClickHandler(SocialField.LikesClickHandler handler) {
    // Only stores the handler for getClickHandler; it sets no dirty bit and triggers no rebind.
    this.mClickHandler = handler;
  }

}
