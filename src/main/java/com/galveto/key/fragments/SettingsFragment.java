/*
 * Settings screen that opens one activity per option, shows or hides a privacy agreement panel,
 * and keeps the privacy mode switch in step with the server. onCreateView binds the views, applies
 * the current enable flag, then wires each click listener. setClick stores that flag and reapplies
 * it to every interactive view through setEnableStatusOfViews, which does nothing until the views
 * are bound. So setClick may run before onCreateView, and the stored flag is applied when the view
 * is created.
 */
package com.galveto.key.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.activities.HelpActivity;
import com.galveto.key.activities.MyProfileActivity;
import com.galveto.key.activities.TermsActivity;
import com.galveto.key.activities.settings.AutoLockSystemActivity;
import com.galveto.key.activities.settings.AutoRevokeActivity;
import com.galveto.key.activities.settings.LockChooseActivity;
import com.galveto.key.activities.settings.LockTimerActivity;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.MyResultSwitch;
import com.galveto.key.utility.views.HelveticaTextView;

public class SettingsFragment extends Fragment {

    private View mView;

    @BindView(R.id.btnClose)
    Button mBtnClose;

    @BindView(R.id.btnAgreement)
    Button mBtnAgreement;

    @BindView(R.id.imgContract)
    ImageView mImgContract;

    @BindView(R.id.frameLayout)
    FrameLayout mPrivacyFrameLayout;

    @BindView(R.id.txtProfile)
    HelveticaTextView mTxtProfile;

    @BindView(R.id.txtMatrix)
    HelveticaTextView mTxtMatrix;

    @BindView(R.id.txtLockOption)
    HelveticaTextView mTxtLockOption;

    @BindView(R.id.txtHelp)
    HelveticaTextView mTxtHelp;

    @BindView(R.id.txtAutoLock)
    HelveticaTextView mTxtAutoLock;

    @BindView(R.id.txtAutoRevoke)
    HelveticaTextView mTxtAutoRevoke;

    @BindView(R.id.swPrivacy)
    MyResultSwitch mSwPrivacyMode;

    /**
     * Whether the settings controls accept input; starts true and changes only through setClick.
     */
    private boolean mIsEnable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, mView);

        // Applies any mIsEnable value set by setClick before the view existed.
        setEnableStatusOfViews();

        mTxtProfile.setOnClickListener(v -> startActivity(new Intent(
                getActivity(), MyProfileActivity.class)));

        // The lock option launch carries the boolean extra "from_settings" set to true.
        mTxtLockOption.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), LockChooseActivity.class)
                        .putExtra("from_settings", true)));

        mTxtMatrix.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), LockTimerActivity.class)));

        mTxtHelp.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), HelpActivity.class)));

        mTxtAutoLock.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), AutoLockSystemActivity.class)));

        // Toggles the agreement panel: GONE becomes VISIBLE, any other state becomes GONE.
        mImgContract.setOnClickListener(view -> {
            mPrivacyFrameLayout.setVisibility(

                    mPrivacyFrameLayout.getVisibility() == View.GONE ?
                            View.VISIBLE : View.GONE
            );
        });

        mTxtAutoRevoke.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), AutoRevokeActivity.class)));

        // Tapping the panel itself hides it.
        mPrivacyFrameLayout.setOnClickListener(view -> {
            mPrivacyFrameLayout.setVisibility(View.GONE);
        });

        // Hides the panel before opening the terms, so it is closed on return.
        mBtnAgreement.setOnClickListener(view -> {
            mPrivacyFrameLayout.setVisibility(View.GONE);
            startActivity(new Intent(getActivity(), TermsActivity.class));
        });

        // The switch gets its starting state before the listener is attached, so this call sends
        // no server request.
        mSwPrivacyMode.setChecked(UserAccount.USER_PRIVACY);
        // Store the privacy mode on the server; revert the switch if that fails
        mSwPrivacyMode.setOnCheckedChangeListener((compoundButton, isChecked) ->
                Server.MyPrivacy(getActivity(), isChecked, new CallBackWithModel() {
                    @Override
                    public void onSuccesStatus() {
                        // The local flag changes only after the server confirms, so USER_PRIVACY
                        // holds the last accepted value.
                        UserAccount.USER_PRIVACY = isChecked;
                    }

                    @Override
                    public void onError() {
                        // On failure the switch is set back to the opposite of the requested state
                        // through MyResultSwitch's two-argument setChecked.
                        mSwPrivacyMode.setChecked(!isChecked, false);
                    }
                }));

        mBtnClose.setOnClickListener(view -> mPrivacyFrameLayout.setVisibility(View.GONE));

        return mView;
    }

    public void setClick(boolean click) {
        // Stored first so that a later onCreateView also applies it when the views aren't bound
        // yet.
        mIsEnable = click;
        setEnableStatusOfViews();
    }

    void setEnableStatusOfViews() {
        // mTxtAutoLock being null means the views aren't bound yet; that one field is checked for
        // all of them.
        if (mTxtAutoLock != null) {
            mPrivacyFrameLayout.setEnabled(mIsEnable);
            mTxtProfile.setEnabled(mIsEnable);
            mTxtLockOption.setEnabled(mIsEnable);
            mTxtMatrix.setEnabled(mIsEnable);
            mTxtHelp.setEnabled(mIsEnable);
            mTxtAutoLock.setEnabled(mIsEnable);
            mTxtAutoRevoke.setEnabled(mIsEnable);
            mSwPrivacyMode.setEnabled(mIsEnable);
            mBtnAgreement.setEnabled(mIsEnable);
            mBtnClose.setEnabled(mIsEnable);
            mImgContract.setEnabled(mIsEnable);
        }
    }
}
