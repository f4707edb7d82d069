/*
 * Declares the profile screen binding. It exposes thirteen views as public final fields and holds
 * two bindable values, a ProfileViewModel and a ProfileFragment.Handlers. Subclasses must
 * implement setViewModel and setListener to store and apply these values. The getters hand back
 * whatever those setters last stored.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.profile.view.ui.ProfileFragment;
import com.prilavik.one.profile.viewmodels.ProfileViewModel;

/**
 * Base abstract class for the profile.
 */
public abstract class ProfileBaseBinding extends ViewDataBinding {

    // views
    public final ImageButton backButton;
    public final ImageFilterView avatarImage;
    public final ImageView statusIcon;
    public final TextView description;
    public final ImageButton editButton;
    public final ImageView coverImage;
    public final ImageView emblemIcon;
    public final ImageView badgeIcon;
    public final ImageButton menuButton;
    public final Button logoutButton;
    public final TextView emailText;
    public final TextView phoneText;
    public final TextView titleText;

    // Bindable iVars
    protected ProfileViewModel viewModel;
    protected ProfileFragment.Handlers listener;

    /**
     * Receives the views in the order the subclass pulls them from its binding slots. Only the
     * thirteen exposed views are kept as fields.
     */
    protected ProfileBaseBinding(Object bindingComponent
            , View root
            , int localFieldCount
            , View appBarSpacer
            , ImageButton backButton
            , ImageFilterView avatarImage
            , Barrier barChannel
            , View buttonDivider
            , FrameLayout buttonLayout
            , ImageView statusIcon
            , View statusIconDivider
            , TextView description
            , LinearLayout nameWrapper
            , ImageButton editButton
            , ImageView coverImage
            , FrameLayout headerBackground
            , RelativeLayout headerContent
            , TextView organizationText
            , TextView jobPositionText
            , RelativeLayout footer
            , ImageView emblemIcon
            , TextView emblemText
            , ImageView badgeIcon
            , MotionLayout motionLayout
            , FrameLayout container
            , ImageButton menuButton
            , Button logoutButton
            , TextView emailText
            , TextView phoneText
            , TextView titleText
            , View titleTextDivider) {
        // The super call must come first: ViewDataBinding sets up the root and sizes its observer
        // slots from localFieldCount before any field is assigned.
        super(bindingComponent, root, localFieldCount);
            this.backButton = backButton;
            this.avatarImage = avatarImage;
            this.statusIcon = statusIcon;
            this.description = description;
            this.editButton = editButton;
            this.coverImage = coverImage;
            this.emblemIcon = emblemIcon;
            this.badgeIcon = badgeIcon;
            this.menuButton = menuButton;
            this.logoutButton = logoutButton;
            this.emailText = emailText;
            this.phoneText = phoneText;
            this.titleText = titleText;

    }

    /**
     * Set listener
     * @param Listener
     */
    public abstract void setListener(ProfileFragment.Handlers Listener);

    /**
     * Returns the handlers last stored, or null before any setListener call.
     */
    public ProfileFragment.Handlers getListener() {
        return listener;
    }

    /**
     * Set view model
     * @param ViewModel
     */
    public abstract void setViewModel(ProfileViewModel ViewModel);

    /**
     * Returns the view model last stored, or null before any setViewModel call.
     */
    public ProfileViewModel getViewModel() {
        return viewModel;
    }

}
