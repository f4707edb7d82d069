/*
 * Binds the full social-field layout, whose only variable is a SocialField.LikesClickHandler given
 * to setClickHandler. Setting it stores the handler, marks bit 0x1 and requests a rebind.
 * executeBindings then wraps the handler in one reused ItemClickWrapper and installs that wrapper
 * as the click listener of three views, and a null handler removes those listeners. The ids in
 * sViewsWithIds only locate views for the SocialFieldFullBinding constructor.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * Routes one LikesClickHandler to the name view, the row in slot 2 and the extra-likes count. Dirty bits:
 * 0x1 socialField, 0x2 full rebind.
 */
public class PostDetailBinding extends SocialFieldFullBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Eight views that carry an id but no binding expression, keyed to slots 4 to 11 of the
     * bindings array.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.compact_full_divider, 4);
        sViewsWithIds.put(R.id.likes_comments_layout, 5);
        sViewsWithIds.put(R.id.likes_layout, 6);
        sViewsWithIds.put(R.id.likers_recycler_view, 7);
        sViewsWithIds.put(R.id.comments_layout, 8);
        sViewsWithIds.put(R.id.comments_textview, 9);
        sViewsWithIds.put(R.id.comments_recycler_view, 10);
        sViewsWithIds.put(R.id.toggle_comments__translation_button, 11);
    }
    // views
    private final android.widget.LinearLayout mboundView2;
    // variables
    private PostDetailBinding.ItemClickWrapper mlistener;

    public PostDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: 0 container, 1 name, 2 an unexposed row, 3 extra-likes count, 4–11 id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private PostDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields: the handler is a plain variable, so onFieldChange never has a
        // slot to report.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the tags that marked the bound views in the layout, leaving those views' tags
        // free.
        this.container.setTag(null);
        this.nameView.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.numberExtraLikesTextview.setTag(null);
        setRootTag(root);
        // Starts with only the full-rebind bit 0x2, so the first pass installs listeners from
        // whatever handler is set by then, or null.
        invalidateAll();
    }

    /**
     * Sets a variable by the property id its setter notifies; other ids are not set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 21 is the id that setClickHandler notifies with notifyPropertyChanged.
        if (21 == variableId) {
            setClickHandler((com.prilavik.one.views.SocialField.LikesClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no field change leads to a rebind.
        return false;
    }

    @Override
    public void setClickHandler(com.prilavik.one.views.SocialField.LikesClickHandler SocialField) {
        // socialField is the superclass field. It is read only in executeBindings, so the new
        // handler takes effect on the next pass.
        this.socialField = SocialField;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.prilavik.one.views.SocialField.LikesClickHandler socialField = this.socialField;
        com.prilavik.one.binding.PostDetailBinding.ItemClickWrapper socialFieldOnLikesClickAndroidViewViewOnClickListener = null;

        // Mask 0x3 is the handler bit or the full bit. The wrapper is created on first use and
        // kept in mlistener; later passes only swap its handler, so the views keep the same
        // listener object.
        if ((dirtyFlags & 0x3L) != 0 && socialField != null) {
                // read socialField::onLikesClick
                socialFieldOnLikesClickAndroidViewViewOnClickListener = (((mlistener == null) ? (mlistener = new com.prilavik.one.binding.PostDetailBinding.ItemClickWrapper()) : mlistener).setListener(socialField));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null result leaves the three views with no click listener. Otherwise one wrapper
            // serves all three, and onLikesClick receives the view that was clicked.
            this.nameView.setOnClickListener(socialFieldOnLikesClickAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(socialFieldOnLikesClickAndroidViewViewOnClickListener);
            this.numberExtraLikesTextview.setOnClickListener(socialFieldOnLikesClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class ItemClickWrapper implements android.view.View.OnClickListener {
        private com.prilavik.one.views.SocialField.LikesClickHandler value;
        public ItemClickWrapper setListener(com.prilavik.one.views.SocialField.LikesClickHandler value) {
            this.value = value;
            // Returning null for a null handler keeps a wrapper without a handler from being
            // installed, because onClick calls value without a check.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLikesClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): socialField
        flag 1 (0x2L): null
    flag mapping end*/
}
