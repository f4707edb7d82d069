/*
 * Tints three image buttons with a colour taken from a LiveData supplied by an ICountSource
 * listener. Setting the listener marks bit 2, a change in the observed LiveData (slot 0) marks bit
 * 1, and invalidateAll sets bit 4. executeBindings takes and clears these bits, rereads the
 * LiveData through listener.getCounts(), registers it again as slot 0 and applies its value. The
 * company logo, the profile button and its container are found by id and passed to
 * ActionbarLayoutBinding without any bindings.
 */
package com.prilavik.one.binding;

import androidx.annotation.Nullable;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.common.ICountSource;
import com.prilavik.one.mytemobile.R;

public class ProfileButtonBinding extends ActionbarLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Ids found without binding tags land at indexes 4, 5 and 6 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.company_logo, 4);
        sViewsWithIds.put(R.id.profile_button_container, 5);
        sViewsWithIds.put(R.id.profile_button, 6);
    }
    
    private final FrameLayout rootLayout;

    /**
     * Holds -1 until the constructor's invalidateAll sets it to 4; it is read and written only
     * under synchronized(this).
     */
    private long dirtyFlags = -1L;

    public ProfileButtonBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes,
                        sViewsWithIds));
    }

    /**
     * Only fieldId 0 marks bit 1; other ids return false and trigger no rebind.
     */
    private boolean onChangeTintLiveData(
            final MutableLiveData<Integer> view, final int position) {
        if (position == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object,
                                    final int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeTintLiveData((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setListener(final ICountSource mListener) {
        this.listener = mListener;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        int colorGetValue = 0;
        LiveData<Integer> listenerTintLiveData = null;
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final ICountSource listener = this.listener;
        Integer colorGetValueD = null;
        // 7 = 1|2|4, so any pending bit rereads the colour. With a null listener, null is
        // registered for slot 0, which drops the previous observer.
        if ((dirtyFlags & 7L) != 0L) {

            if (listener != null) {
                // read listener.getCounts()
                listenerTintLiveData = listener.getCounts();
            }
            this.updateLiveDataRegistration(0, listenerTintLiveData);


            if (listenerTintLiveData != null) {
                // read listener.getCounts().getValue()
                colorGetValueD = listenerTintLiveData.getValue();
            }


            // A null listener, a null LiveData or an unset value unboxes to 0, and 0 is then
            // applied as the tint.
            colorGetValue = ViewDataBinding.safeUnbox(colorGetValueD);
        }
        // setImageTintList exists only from API 21, so on older builds the bits are cleared but no
        // tint is applied.
        if ((dirtyFlags & 7L) != 0L && ViewDataBinding.getBuildSdkInt() >= 21) {

            // All three buttons get the same converted colour.
            leftButton.setImageTintList(Converters.convertColorToColorStateList(colorGetValue));
            middleButton.setImageTintList(Converters.convertColorToColorStateList(colorGetValue));
            rightButton.setImageTintList(Converters.convertColorToColorStateList(colorGetValue));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Bit 4 is inside mask 7, so a full rebind rereads and reapplies the tint.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * mapBindings filled seven slots: 0 is the root FrameLayout, 1 to 3 the tagged ImageButtons,
     * and 4 to 6 the views mapped by id. The 1 passed to super is the count of observed slots.
     */
    private ProfileButtonBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 1, (ImageButton) bindings[2], (ImageView) bindings[4], (ImageButton) bindings[6], (FrameLayout) bindings[5], (ImageButton) bindings[1], (ImageButton) bindings[3]);
        this.leftButton.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.middleButton.setTag(null);
        this.rightButton.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only property id 47 is recognised; other ids return false.
        if (47 == variableId) {
            setListener((ICountSource) variable);
            return true;
        }
        return false;
    }

}
