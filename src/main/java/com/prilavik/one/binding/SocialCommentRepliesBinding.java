/*
 * Abstract binding for the social_comment_with_replies layout, which pairs a comment row binding
 * with a RecyclerView for its replies; the static inflate methods build it from a LayoutInflater.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;

public abstract class SocialCommentRepliesBinding extends ViewDataBinding {

    public final RecyclerView repliesRecyclerView;

    public final ItemRowBaseBinding socialComment;

    protected SocialCommentRepliesBinding(Object bindingComponent, View view, int reserved, RecyclerView repliesRecyclerView, ItemRowBaseBinding socialComment) {
        super(bindingComponent, view, reserved);
        this.repliesRecyclerView = repliesRecyclerView;
        this.socialComment = socialComment;
        // Marks this binding as the container of the row binding, so a pending-bindings request on
        // the row is routed through this binding.
        setContainedBinding(socialComment);
    }

    public static SocialCommentRepliesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SocialCommentRepliesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast holds only while the generated binding for social_comment_with_replies is this
        // type; the three-argument overload passes DataBindingUtil's default component here.
        return (SocialCommentRepliesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.social_comment_with_replies, root, attachToRoot, bindingComponent);
    }
}
