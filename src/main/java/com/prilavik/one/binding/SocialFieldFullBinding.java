/*
 * Declares the typed view holder for the full social field layout. It exposes as final fields a
 * container, comment and likes sections with their RecyclerViews, a name view, an extra-likes
 * count view and a translation toggle. A concrete subclass stores the LikesClickHandler variable
 * through setClickHandler, and getClickHandler reads it back. The static inflate methods build an
 * instance from R.layout.app_social_field_full, and the three-argument form uses the default
 * binding component.
 */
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
import com.prilavik.one.views.SocialField.LikesClickHandler;

public abstract class SocialFieldFullBinding extends ViewDataBinding 
{
    // views
    @NonNull public final LinearLayout container;
    @NonNull public final LinearLayout commentsLayout;
    @NonNull public final RecyclerView commentsRecyclerView;
    @NonNull public final RecyclerView likersRecyclerView;
    @NonNull public final LinearLayout likesLayout;
    @NonNull public final TextView nameView;
    @NonNull public final TextView numberExtraLikesTextview;
    @NonNull public final TextView toggleCommentsTranslationButton;
    // variables
    protected LikesClickHandler socialField;

    /**
     * Views are assigned by parameter name, so a subclass must pass all eleven in the declared
     * parameter order, not in the order of the fields.
     */
    protected SocialFieldFullBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container
        , LinearLayout commentsLayout
        , RecyclerView commentsRecyclerView
        , TextView likes
        , View likesDivider
        , RecyclerView likersRecyclerView
        , LinearLayout likesContainer
        , LinearLayout likesLayout
        , TextView nameView
        , TextView numberExtraLikesTextview
        , TextView toggleCommentsTranslationButton
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.commentsLayout = commentsLayout;
        this.commentsRecyclerView = commentsRecyclerView;
        this.likersRecyclerView = likersRecyclerView;
        this.likesLayout = likesLayout;
        this.nameView = nameView;
        this.numberExtraLikesTextview = numberExtraLikesTextview;
        this.toggleCommentsTranslationButton = toggleCommentsTranslationButton;
    }
    /**
     * null is accepted; getClickHandler then returns null as well.
     */
    public abstract void setClickHandler(@Nullable LikesClickHandler SocialField);

    @Nullable
    public LikesClickHandler getClickHandler() {
        return socialField;
    }
    @NonNull
    public static SocialFieldFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent) {
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SocialFieldFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast relies on inflateInternal creating the binding class generated for
        // app_social_field_full; root and attachToParent keep their usual LayoutInflater meaning.
        return (SocialFieldFullBinding)inflateInternal(inflater, R.layout.app_social_field_full
            , root, attachToParent, bindingComponent);
    }
}
