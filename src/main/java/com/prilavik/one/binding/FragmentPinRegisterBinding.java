package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.auth.view.ui.PinEditText;
import com.prilavik.one.auth.viewmodels.PinViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.ScreenHeader;

/**
 * Binds fragment_pin_register: each of the four digit inputs shows, and writes back, one of
 * pinState's digit1 to digit4. Dirty bits: 1, 2, 4 and 8 the four digit LiveData (slots 0 to 3),
 * 16 pinState, 32 full refresh.
 */
public class FragmentPinRegisterBinding extends PinScreenBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with an id and no binding expression take slots 5 to 10, after the root (0) and the
     * four tagged digit inputs (1 to 4). A view the layout leaves out stays null.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar, 5);
        sViewsWithIds.put(R.id.container, 6);
        sViewsWithIds.put(R.id.logo, 7);
        sViewsWithIds.put(R.id.back_button, 8);
        sViewsWithIds.put(R.id.title_text, 9);
        sViewsWithIds.put(R.id.toolbar, 10);
    }

    private long mDirtyFlags = -1L;

    private final InverseBindingListener digit1Watcher = () -> writeBack(0, digit1Input);
    private final InverseBindingListener digit2Watcher = () -> writeBack(1, digit2Input);
    private final InverseBindingListener digit3Watcher = () -> writeBack(2, digit3Input);
    private final InverseBindingListener digit4Watcher = () -> writeBack(3, digit4Input);

    public FragmentPinRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentPinRegisterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observed local fields: the four digit LiveData.
        super(bindingComponent, root, 4
            , (AppBarLayout) bindings[5]
            , (ConstraintLayout) bindings[6]
            , (PinEditText) bindings[1]
            , (ImageView) bindings[7]
            , (PinEditText) bindings[2]
            , (ImageView) bindings[8]
            , (TextView) bindings[9]
            , (PinEditText) bindings[3]
            , (PinEditText) bindings[4]
            , (ScreenHeader) bindings[10]
            );
        ((View) bindings[0]).setTag(null);
        this.digit1Input.setTag(null);
        this.digit2Input.setTag(null);
        this.digit3Input.setTag(null);
        this.digit4Input.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /** The digit LiveData of slot 0 to 3, or null without a view model. */
    @Nullable
    private static MutableLiveData<String> digitData(@Nullable PinViewModel pinState, int slot) {
        if (pinState == null) {
            return null;
        }
        switch (slot) {
            case 0: return pinState.getDigit1();
            case 1: return pinState.getDigit2();
            case 2: return pinState.getDigit3();
            default: return pinState.getDigit4();
        }
    }

    /** Pushes the text of an input into its digit; without a view model the text is dropped. */
    private void writeBack(int slot, TextView input) {
        MutableLiveData<String> data = digitData(this.pinState, slot);
        if (data != null) {
            data.setValue(TextViewBindingAdapter.getTextString(input));
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 32L;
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
        // Variables are set through their own setter; none is known by id here.
        return false;
    }

    @Override
    public void setPinState(@Nullable PinViewModel pinState) {
        this.pinState = pinState;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(0);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks the slot's bit.
        if (localFieldId >= 0 && localFieldId < 4 && fieldId == 0) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        PinViewModel pinState = this.pinState;
        PinEditText[] inputs = {digit1Input, digit2Input, digit3Input, digit4Input};
        for (int slot = 0; slot < 4; slot++) {
            // A new view model (16) or a full refresh (32) re-registers every slot.
            if ((dirtyFlags & ((1L << slot) | 48L)) != 0) {
                MutableLiveData<String> data = digitData(pinState, slot);
                updateLiveDataRegistration(slot, data);
                TextViewBindingAdapter.setText(inputs[slot], data != null ? data.getValue() : null);
            }
        }
        if ((dirtyFlags & 32L) != 0) {
            // The write-back watchers never change, so they are installed once.
            TextViewBindingAdapter.setTextWatcher(digit1Input, null, null, null, digit1Watcher);
            TextViewBindingAdapter.setTextWatcher(digit2Input, null, null, null, digit2Watcher);
            TextViewBindingAdapter.setTextWatcher(digit3Input, null, null, null, digit3Watcher);
            TextViewBindingAdapter.setTextWatcher(digit4Input, null, null, null, digit4Watcher);
        }
    }
}
