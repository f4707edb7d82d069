package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.notificationcenter.adapter.OnMessageClickListener;
import com.prilavik.one.notificationcenter.model.NotificationCenterMessage;

/**
 * Binds one notification_center_item row: title, date and description from the model, and a tap on
 * the row to the detail listener. The icon is set by the adapter; the layout has no badge icon or
 * divider, so those slots of InfoBinding stay null.
 */
public class NotificationCenterItemBinding extends InfoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, 1 to 3 the bound texts; the icon is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nc_icon, 4);
    }

    private final View rootView;
    // flag 0 (0x1L): model, flag 1 (0x2L): detail, flag 2 (0x4L): invalidate all
    private long dirtyFlags = -1;

    public NotificationCenterItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private NotificationCenterItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , null
                , (ImageView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , null
                , (TextView) bindings[3]
        );
        this.rootView = (View) bindings[0];
        this.rootView.setTag(null);
        this.titleText.setTag(null);
        this.dateText.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // The listener reads model and detail at click time, so it is installed once.
        this.rootView.setOnClickListener(view -> {
            NotificationCenterMessage model = this.model;
            OnMessageClickListener detail = this.detail;
            if (model != null && detail != null) {
                detail.onMessageClick(model);
            }
        });
        invalidateAll();
    }

    @Override
    public void setModel(NotificationCenterMessage model) {
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setDetail(OnMessageClickListener detail) {
        this.detail = detail;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variable instanceof NotificationCenterMessage) {
            setModel((NotificationCenterMessage) variable);
        } else if (variable instanceof OnMessageClickListener) {
            setDetail((OnMessageClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NotificationCenterMessage model = this.model;
        if ((dirtyFlags & 0x5L) != 0) {
            this.titleText.setText(model != null ? model.getTitle() : null);
            this.dateText.setText(model != null ? model.getDisplayDate() : null);
            this.descriptionText.setText(model != null ? model.getDescription() : null);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
