/*
 * Binds a Comment to a comment row: editButton gets a filled or an outlined heart depending on
 * whether the comment is liked, and statusText is hidden for replies. setViewModel and
 * invalidateAll set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes and clears those bits and updates only the views they cover.
 * setVariable routes variable id 13 to setViewModel, the same id that setViewModel notifies.
 */
package com.prilavik.one.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.social.Comment;

public class CommentItemBinding extends ItemRowBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots 3 to 8 of the array mapBindings fills; slots 0 to 2, which the
     * constructor also casts, are not in this table.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.user_profile_picture, 3);
        sViewsWithIds.put(R.id.user_name, 4);
        sViewsWithIds.put(R.id.comment_date, 5);
        sViewsWithIds.put(R.id.comment_delete_button, 6);
        sViewsWithIds.put(R.id.comment_text, 7);
        sViewsWithIds.put(R.id.number_likes, 8);
    }

    /**
     * Pending-change bits: 0x2 marks a new comment and 0x4 a full rebind; every read and write
     * happens while synchronized on this binding.
     */
    private long mDirtyFlags;

    public CommentItemBinding(DataBindingComponent bindingComponent, View view) {
        // 9 is the size of the bindings array, one slot for each index 0 to 8 cast in the private
        // constructor.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds));
    }

    private CommentItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
                , (TextView) bindings[5]
                , (ImageButton) bindings[6]
                , (ImageButton) bindings[1]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[2]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
        );
        // invalidateAll below replaces these all-set bits with 0x4 alone, which still sends the
        // first executeBindings through the full branch.
        this.mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
        this.editButton.setTag(null);
        this.statusText.setTag(null);
        this.rootLayout.setTag(null);
        // The tag clears above run after mapBindings has located those views; setRootTag then
        // stores this binding on the root view so DataBindingUtil can find it from that view.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * No field of this binding is observed, so a change notification never sets bits or schedules
     * a rebind.
     */
    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(Comment comment) {
        this.viewModel = comment;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Copying and zeroing the bits in one locked step means a setViewModel that arrives during
        // the pass sets fresh bits for the next pass instead of having them wiped.
        synchronized(this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        int showReplies = 0;
        boolean isLiked = false;
        boolean isReply = false;
        Drawable likeDrawable = null;
        Comment viewModel = this.viewModel;

        // 0x6 is the view-model or full-rebind bit. hasLiked and isRepliesNotLoaded are plain getters
        // read once per pass. Toggling them on the same Comment shows only after setViewModel or
        // invalidateAll.
        if ((flags & 0x6L) != 0L) {
            if (viewModel != null) {
                isLiked = viewModel.getHasLiked();
                // A reply has no replies list (Comment.isRepliesNotLoaded), and is not replied to.
                isReply = viewModel.isRepliesNotLoaded();
            }

            if ((flags & 0x6L) != 0L) {
                if (isLiked) {
                    flags |= 0x10L;
                } else {
                    flags |= 0x8L;
                }
            }

            if ((flags & 0x6L) != 0L) {
                if (isReply) {
                    flags |= 0x40L;
                } else {
                    flags |= 0x20L;
                }
            }

            // Example: a liked comment gets ic_heartfilledicon, while an unliked or null comment
            // gets ic_heartoutlinedicon; the drawable is loaded with editButton's own context.
            if (isLiked) {
                likeDrawable = AppCompatResources.getDrawable(this.editButton.getContext(), R.drawable.ic_heartfilledicon);
            } else {
                likeDrawable = AppCompatResources.getDrawable(this.editButton.getContext(), R.drawable.ic_heartoutlinedicon);
            }

            // showReplies stays 0 (View.VISIBLE) unless the comment is a reply, so a null comment
            // leaves statusText visible.
            if (isReply) {
                showReplies = View.GONE;
            }
        }

        // Views are written only when 0x2 or 0x4 was pending, so a pass with neither bit set
        // leaves the heart and statusText as they were.
        if ((flags & 0x6L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.editButton, likeDrawable);
            this.statusText.setVisibility(showReplies);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sets a variable by the property id its setter notifies; other ids are not set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (13 == variableId) {
            setViewModel((com.prilavik.one.social.Comment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 0x4L;
        }
        this.requestRebind();
    }
}
