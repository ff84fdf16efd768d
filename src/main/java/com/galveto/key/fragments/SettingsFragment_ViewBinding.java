/*
 * Fills the eleven view fields of SettingsFragment (two buttons, an image, a frame layout, six
 * text views and a MyResultSwitch) from the fragment's root view. unbind sets every one of them
 * back to null, so the fragment holds no views after that.
 */
package com.galveto.key.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galveto.key.R;
import com.galveto.key.utility.MyResultSwitch;
import com.galveto.key.utility.views.HelveticaTextView;

/**
 * Binds the view fields of SettingsFragment to views in the inflated fragment layout.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the fields; it is null after unbind.
   */
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view cannot be cast to the given type, naming
    // the field in the message, so all eleven views must exist in the layout.
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'mBtnClose'", Button.class);
    target.mBtnAgreement = Utils.findRequiredViewAsType(source, R.id.btnAgreement, "field 'mBtnAgreement'", Button.class);
    target.mImgContract = Utils.findRequiredViewAsType(source, R.id.imgContract, "field 'mImgContract'", ImageView.class);
    target.mPrivacyFrameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'mPrivacyFrameLayout'", FrameLayout.class);
    target.mTxtProfile = Utils.findRequiredViewAsType(source, R.id.txtProfile, "field 'mTxtProfile'", HelveticaTextView.class);
    target.mTxtMatrix = Utils.findRequiredViewAsType(source, R.id.txtMatrix, "field 'mTxtMatrix'", HelveticaTextView.class);
    target.mTxtLockOption = Utils.findRequiredViewAsType(source, R.id.txtLockOption, "field 'mTxtLockOption'", HelveticaTextView.class);
    target.mTxtHelp = Utils.findRequiredViewAsType(source, R.id.txtHelp, "field 'mTxtHelp'", HelveticaTextView.class);
    target.mTxtAutoLock = Utils.findRequiredViewAsType(source, R.id.txtAutoLock, "field 'mTxtAutoLock'", HelveticaTextView.class);
    target.mTxtAutoRevoke = Utils.findRequiredViewAsType(source, R.id.txtAutoRevoke, "field 'mTxtAutoRevoke'", HelveticaTextView.class);
    // The privacy switch is bound as the app's own MyResultSwitch class, so the layout must
    // declare that type.
    target.mSwPrivacyMode = Utils.findRequiredViewAsType(source, R.id.swPrivacy, "field 'mSwPrivacyMode'", MyResultSwitch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here; a binding added above needs a matching
    // null here.
    target.mBtnClose = null;
    target.mBtnAgreement = null;
    target.mImgContract = null;
    target.mPrivacyFrameLayout = null;
    target.mTxtProfile = null;
    target.mTxtMatrix = null;
    target.mTxtLockOption = null;
    target.mTxtHelp = null;
    target.mTxtAutoLock = null;
    target.mTxtAutoRevoke = null;
    target.mSwPrivacyMode = null;
  }
}
