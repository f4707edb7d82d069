/*
 * Concrete binding for the comment-writing layout. It maps the root LinearLayout and nine id-only
 * views into a ten-slot bindings array and passes them to SocialWriteCommentBinding's constructor.
 * Since no variables are bound, setVariable refuses every id and executeBindings only clears the
 * single full-rebind flag that invalidateAll sets.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public class SocialWriteCommentBindingImpl extends SocialWriteCommentBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to a slot in the bindings array; slot 0, which is not listed, is the root
     * LinearLayout that becomes rootLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.replying_to_layout, 1);
        sViewsWithIds.put(R.id.replying_to_top_border, 2);
        sViewsWithIds.put(R.id.replying_to_text_view, 3);
        sViewsWithIds.put(R.id.replying_to_username_text_view, 4);
        sViewsWithIds.put(R.id.hide_replying_to, 5);
        sViewsWithIds.put(R.id.post_comment_layout, 6);
        sViewsWithIds.put(R.id.post_comment_top_border, 7);
        sViewsWithIds.put(R.id.write_comment_edittext, 8);
        sViewsWithIds.put(R.id.post_comment_button, 9);
    }

    public SocialWriteCommentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private SocialWriteCommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: for example, slot 5 is
        // hideReplyingTo and slot 9 is the post button.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.EditText) bindings[8]
            );
        // Clears the tag the layout used to mark the root for mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, the full rebind; setting it here replaces the all-ones
                // start value of mDirtyFlags on construction.
                mDirtyFlags = 0x1L;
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
        // No observed fields exist, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions, a pass only clears the flags, so hasPendingBindings turns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
