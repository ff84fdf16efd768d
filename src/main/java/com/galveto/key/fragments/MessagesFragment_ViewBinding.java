/*
 * Butter Knife binder that fills MessagesFragment's RecyclerView and SearchView fields from the
 * given root view, and clears them again in unbind.
 */
package com.galveto.key.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galveto.key.R;

/**
 * Binds the two view fields of MessagesFragment to views in the inflated fragment layout.
 */
public class MessagesFragment_ViewBinding implements Unbinder {
  private MessagesFragment target;

  @UiThread
  public MessagesFragment_ViewBinding(MessagesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change fails at bind time.
    target.mRecylerMessages = Utils.findRequiredViewAsType(source, R.id.recyMessages, "field 'mRecylerMessages'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecylerMessages = null;
    target.mSearchView = null;
  }
}
