/*
 * Binds the three view fields of Contacts2Fragment to views found by id in the inflated layout,
 * and clears them again on unbind. Each lookup fails with an exception naming the field if the id
 * is missing or the view has another type.
 */
package com.galveto.key.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galveto.inviand.views.fastscroll.FastScrollRecyclerView;
import com.galveto.key.R;
import com.galveto.key.utility.views.HelveticaTextView;

public class Contacts2Fragment_ViewBinding implements Unbinder {
  private Contacts2Fragment target;

  @UiThread
  public Contacts2Fragment_ViewBinding(Contacts2Fragment target, View source) {
    this.target = target;

    target.mRecyclerContacts = Utils.findRequiredViewAsType(source, R.id.fastContact, "field 'mRecyclerContacts'", FastScrollRecyclerView.class);
    target.mTxtOwnNumber = Utils.findRequiredViewAsType(source, R.id.txtOwnPhoneNumber, "field 'mTxtOwnNumber'", HelveticaTextView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Contacts2Fragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerContacts = null;
    target.mTxtOwnNumber = null;
    target.mSearchView = null;
  }
}
