/*
 * Declares the typed view holder for the push settings screen. Four switches are exposed as final
 * fields, and a concrete subclass supplies the views through the protected constructor. The static
 * inflate methods build an instance from R.layout.fragment_push_settings, and the three-argument
 * form uses the default binding component.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.ScreenHeader;

public abstract class PushSettingsBinding extends ViewDataBinding 
{
    // views
    @NonNull public final Switch swPush;
    @NonNull public final Switch swPushComment;
    @NonNull public final Switch swPushChat;
    @NonNull public final Switch pushMention;

    /**
     * The switches arrive in a different order from the fields and are assigned by name, so a
     * subclass must pass them in parameter order.
     */
    protected PushSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appBar
        , TextView pushDisabled
        , Switch pushMention
        , Switch swPush
        , Switch swPushChat
        , Switch swPushComment
        , ScreenHeader header
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.swPush = swPush;
        this.swPushComment = swPushComment;
        this.swPushChat = swPushChat;
        this.pushMention = pushMention;
    }
    @NonNull
    public static PushSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent) {
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PushSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast relies on inflateInternal creating the binding class generated for
        // fragment_push_settings.
        return (PushSettingsBinding)inflateInternal(inflater, R.layout.fragment_push_settings
            , root, attachToParent, bindingComponent);
    }
}
