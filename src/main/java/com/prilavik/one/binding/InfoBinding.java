/*
 * Abstract binding for a notification center row that shows a NotificationCenterMessage. A
 * subclass stores the message and a click listener through its setters, and the getters return
 * whatever was stored last. Of the six views passed in, only the icon and the title, date and
 * description texts are kept as fields.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilavik.one.notificationcenter.adapter.OnMessageClickListener;
import com.prilavik.one.notificationcenter.model.NotificationCenterMessage;

public abstract class InfoBinding extends ViewDataBinding {

    public final ImageView icon;

    public final TextView titleText;

    public final TextView dateText;

    public final TextView descriptionText;
    protected NotificationCenterMessage model;
    protected OnMessageClickListener detail;
    /**
     * badgeIcon and divider are accepted here but not stored, so this class gives no access to
     * them.
     */
    protected InfoBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView badgeIcon
        , ImageView icon
        , TextView titleText
        , TextView dateText
        , View divider
        , TextView descriptionText
        ) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.titleText = titleText;
        this.dateText = dateText;
        this.descriptionText = descriptionText;
    }

    public abstract void setModel( NotificationCenterMessage model);
    public NotificationCenterMessage getModel() {
        // Null until a subclass's setModel stores a message.
        return this.model;
    }
    public abstract void setDetail( OnMessageClickListener detail);
    public OnMessageClickListener getDetail() {
        // Null until a subclass's setDetail stores a listener.
        return this.detail;
    }



}
