package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.LikesClickHandler;

/**
 * Holds the views of the full social field and one LikesClickHandler variable.
 */
public abstract class SocialFieldFullBinding extends ViewDataBinding 
{
    // views
    @NonNull public final LinearLayout container;
    @NonNull public final LinearLayout actionsContainer;
    @NonNull public final RecyclerView commentList;
    @NonNull public final RecyclerView likeList;
    @NonNull public final LinearLayout footer;
    @NonNull public final TextView nameView;
    @NonNull public final TextView timeView;
    @NonNull public final TextView textView;
    // variables
    protected LikesClickHandler socialField;

    /**
     * Each public field is assigned from the argument of the same name. The caller must pass views
     * in exactly this parameter order.
     */
    protected SocialFieldFullBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container
        , LinearLayout actionsContainer
        , RecyclerView commentList
        , TextView likes
        , View likesDivider
        , RecyclerView likeList
        , LinearLayout likesContainer
        , LinearLayout footer
        , TextView nameView
        , TextView timeView
        , TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.actionsContainer = actionsContainer;
        this.commentList = commentList;
        this.likeList = likeList;
        this.footer = footer;
        this.nameView = nameView;
        this.timeView = timeView;
        this.textView = textView;
    }
    public abstract void setSocialField(@Nullable LikesClickHandler SocialField);
    @NonNull
    public static SocialFieldFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SocialFieldFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast holds only while R.layout.app_social_field_full inflates to a binding of this
        // type.
        return (SocialFieldFullBinding)inflateInternal(inflater, R.layout.app_social_field_full
            , root, attachToParent, bindingComponent);
    }
}
