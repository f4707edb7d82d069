/*
 * Base binding for the search screen: it exposes the search icon, the input field, the clear
 * button and the results list, and holds two variables, a SearchPresenter and a
 * SearchFragment.ClickHandler. Their setters are abstract and left to a subclass. The getters
 * return mSearchPresenter and mSearchListener, which stay null until a subclass assigns them.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.search.view.ui.SearchFragment;
import com.prilavik.one.searchmodel.presenter.SearchPresenter;

public abstract class SearchBinding extends ViewDataBinding {
  public final ImageView searchIcon;

  public final RecyclerView searchResults;

  public final ImageView clearButton;

  public final EditText searchInput;

  /**
   * Protected so the subclass's setter can store it; getSearchPresenter reads it back.
   */
  protected SearchPresenter mSearchPresenter;

  protected SearchFragment.ClickHandler mSearchListener;

  protected SearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView searchIcon, RecyclerView searchResults, ImageView clearButton,
      FrameLayout searchHolder, EditText searchInput, RecyclerView suggestions,
      LinearLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchIcon = searchIcon;
    this.searchResults = searchResults;
    this.clearButton = clearButton;
    this.searchInput = searchInput;
  }

  public abstract void setSearchListener(SearchFragment.ClickHandler searchListener);

  public SearchFragment.ClickHandler getSearchListener() {
    return mSearchListener;
  }

  public abstract void setSearchPresenter(SearchPresenter searchPresenter);

  public SearchPresenter getSearchPresenter() {
    return mSearchPresenter;
  }
}
