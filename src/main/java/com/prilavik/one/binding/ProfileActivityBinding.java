/*
 * Abstract binding for the profile activity layout that keeps its back button view and a
 * BackClickHandler presenter; a concrete subclass implements setPresenter.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.profile.view.ui.ProfileActivity;

public abstract class ProfileActivityBinding extends ViewDataBinding {

    public final ImageButton backButton;

    protected ProfileActivity.BackClickHandler presenter;

    protected ProfileActivityBinding(Object bindingComponent, View view, int reserved, AppBarLayout appBar, ImageButton backButton, FrameLayout child, Toolbar toolbar, TextView toolbarTitle) {
        super(bindingComponent, view, reserved);
        this.backButton = backButton;
    }

    public abstract void setPresenter(ProfileActivity.BackClickHandler presetner);

  /**
   * Returns the field as it stands; nothing in this class assigns it, so it is null until a
   * subclass or same-package code does.
   */
  public ProfileActivity.BackClickHandler getPresenter() {
    return presenter;
  }
}
