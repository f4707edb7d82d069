/*
 * Holds the views of a terms acceptance screen: accept button, agreement check box, texts, close
 * button, scroll view, web view and header. It also holds the bindable state that drives them:
 * enabled, accepted and loading flags, a title and URL, three click listeners, a view model and a
 * consent holder. The constructor only stores view references. Every setter and getContentLayout
 * are left abstract for a subclass, while each getter returns the field its setter writes.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.auth.view.ui.TermsFragment;
import com.prilavik.one.auth.viewmodels.TermsViewModel;
import com.prilavik.one.views.ScreenHeader;

public abstract class TermsBinding extends ViewDataBinding {
  //region Fields

  @NonNull
  public final Button acceptButton;
  @NonNull
  public final CheckBox agreeCheckBox;
  @NonNull
  public final TextView headerText;
  @NonNull
  public final TextView bodyText;
  @NonNull
  public final ImageButton closeButton;
  @NonNull
  public final TextView footerText;
  @NonNull
  public final ScrollView contentScroll;
  @NonNull
  public final WebView webView;
  /**
   * Bindable fields are protected so that the subclass's setters can write them; nothing here
   * assigns them, so each starts as null or false.
   */
  @Bindable
  protected boolean enabled;
  @Bindable
  protected TermsViewModel terms;
  @Bindable
  protected boolean accepted;
  @Bindable
  protected TermsFragment.ConsentHolder termsListener;
  @Bindable
  protected String title;
  @Bindable
  protected boolean loading;
  @Bindable
  protected View.OnClickListener acceptListener;
  @Bindable
  protected View.OnClickListener declineListener;
  @Bindable
  protected String url;
  @Bindable
  protected View.OnClickListener closeListener;
  @NonNull
  public final ScreenHeader screenHeader;

  //endregion


  //region Constructors

  protected TermsBinding(Object _bindingComponent, View _root, int _localFieldCount, Button acceptButton, CheckBox agreeCheckBox, AppBarLayout appBar, TextView headerText, ProgressBar loadingIndicator, TextView bodyText, ImageButton closeButton, TextView footerText, ScrollView parentScroll, WebView webView, ScreenHeader screenHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptButton = acceptButton;
    this.agreeCheckBox = agreeCheckBox;
    this.headerText = headerText;
    this.bodyText = bodyText;
    this.closeButton = closeButton;
    this.footerText = footerText;
    // The scroll view passed in as parentScroll is exposed as contentScroll.
    this.contentScroll = parentScroll;
    this.webView = webView;
    this.screenHeader = screenHeader;
  }

  //endregion


  //region Public Methods


  public abstract void setAcceptListener(@Nullable View.OnClickListener acceptListener);

  public abstract void setTitle(@Nullable String title);

  public abstract void setEnabled(boolean enabled);

  public abstract void setAccepted(boolean accepted);

  public abstract void setTermsListener(@Nullable TermsFragment.ConsentHolder termsListener);

  /**
   * A subclass must store the value in loading for getLoading to return it.
   */
  public abstract void setLoading(boolean aLoading);

  public abstract void setDeclineListener(@Nullable View.OnClickListener declineListener);

  /**
   * Returns accepted as last stored, which is false until setAccepted is called.
   */
  public boolean getAccepted() {
    return accepted;
  }

  public abstract void setCloseListener(@Nullable View.OnClickListener closeListener);

  // Getters of the bindable fields, as a generated binding has them.

  @Nullable
  public View.OnClickListener getAcceptListener() {
    return acceptListener;
  }

  @Nullable
  public View.OnClickListener getDeclineListener() {
    return declineListener;
  }

  @Nullable
  public View.OnClickListener getCloseListener() {
    return closeListener;
  }

  @Nullable
  public String getTitle() {
    return title;
  }

  public boolean getEnabled() {
    return enabled;
  }

  /**
   * Returns the consent holder last stored, or null before any setTermsListener call.
   */
  @Nullable
  public TermsFragment.ConsentHolder getTermsListener() {
    return termsListener;
  }

  public boolean getLoading() {
    return loading;
  }

  /**
   * Returns the view model last stored by setTerms, or null before then.
   */
  @Nullable
  public TermsViewModel getTerms() {
    return terms;
  }

  @Nullable
  public String getUrl() {
    return url;
  }

  /** The root layout that holds the screen's content. */
  @NonNull
  public abstract LinearLayout getContentLayout();

  public abstract void setTerms(@Nullable TermsViewModel terms);

  public abstract void setUrl(String url);

  //endregion
}
