/*
 * Shows the user's profile (name, gender, picture and phone number) and sends any edits to the
 * server. initActivity fills the name field and the gender radio from UserAccount, wires the
 * listeners, then fetches the profile so Picasso can show the server picture. Tapping the picture
 * opens the attachment overlay; on API 23 and up this happens only after permissions are granted.
 * The gallery button starts MultiImageSelector, and onActivityResult shows the chosen file. Back,
 * home and imgRoot compare the name with UserAccount.USER_USER_NAME and check the two change
 * flags; if anything changed, cheackUpdate calls Server.ProfileUpdate. callBackWithModel then
 * caches the result through CacheUtility.setUserPref.
 */
package com.galveto.key.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.model.ProfileModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaButton;
import com.galveto.key.utility.views.HelveticaEditText;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class MyProfileActivity extends BaseActivity {

    /**
     * Request code for the image picker; onActivityResult reacts only to results that carry this
     * code.
     */
    private static final int PICK_IMAGE = 24;
    private CircleImageView imgProfile;
    private ImageView imgRoot;
    private HelveticaEditText edtName;
    private HelveticaTextView txtOwnPhoneNumber;
    private RadioGroup radioGroupGender;

    protected HelveticaButton btnOpenGallery, btnDelete, btnCloseShare;
    protected FrameLayout frameAttachment;

    private HashMap<String, String> genderMap = new HashMap<>();
    /**
     * Set by cheackUpdate: true when back or home started the update, so the screen closes once
     * caching completes; false when an imgRoot tap started it, so the screen stays open.
     */
    boolean finishAfterUpdate;
    /**
     * isGenderSelected turns true on any user change of the radio, even back to the first value.
     * isBitmapSelected turns true only after Picasso shows a picked file, and delete clears it.
     * With the name comparison, these flags decide whether leaving sends an update.
     */
    protected boolean isGenderSelected, isBitmapSelected;
    /**
     * 1 (male) or 2 (famale): the shown gender, then the one the user taps. That value is sent to
     * the server and cached as-is.
     */
    protected byte selectedGender = 0;
    private String firstName, lastName;
    /**
     * Set from the picker result and cleared by delete; it is uploaded only when isBitmapSelected
     * is true.
     */
    private File file;
    private Bitmap bitmap;
    private String gender;
    private String nameSurname;
    /**
     * Written by cheackUpdate just before the request and read by callBackWithModel when caching,
     * so the cache gets the name that was sent.
     */
    String userName;
    private String pictureUrl;

    /**
     * Both ProfileUpdate overloads share this callback, so one success path caches the result
     * whether or not a picture was uploaded.
     */
    CallBackWithModel callBackWithModel = new CallBackWithModel() {
        @Override
        public void onSuccesModel(Object responseModel) {
            super.onSuccesModel(responseModel);
            ProfileModel profileModel = (ProfileModel) responseModel;
            String userId = profileModel.userId;
            String profileImage = profileModel.profileImage;
            // Only the user id and image come from the response. The name and gender come from
            // this screen, and the token, phone number and birth date are passed through from the
            // cache and UserAccount. The trailing lambda closes the screen only for back or home
            // updates.
            CacheUtility.setUserPref(getApplicationContext(), CacheUtility.getToken(getApplicationContext()), userId, userName, UserAccount.USER_MSISND, String.valueOf(selectedGender), profileImage, UserAccount.USER_BIRTH_DATE, ()-> {
                    if (finishAfterUpdate) finish();
            });

        }

        @Override
        public void onError() {
            super.onError();
            // A failed update closes the screen whatever finishAfterUpdate holds, so a failure
            // after an imgRoot tap closes it too.
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_profile);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        edtName = (HelveticaEditText) findViewById(R.id.edtName);
        txtOwnPhoneNumber = (HelveticaTextView) findViewById(R.id.txtOwnPhoneNumber);
        radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);
        btnOpenGallery = (HelveticaButton) findViewById(R.id.btnOpenGallery);
        btnDelete = (HelveticaButton) findViewById(R.id.btnDelete);
        btnCloseShare = (HelveticaButton) findViewById(R.id.btnCloseShare);
        imgRoot = (ImageView) findViewById(R.id.imgRoot);

        // This same UserAccount value is the baseline that back, home and imgRoot compare the
        // field against to detect a name change.
        edtName.setText(UserAccount.USER_USER_NAME);

        setCustomActionBar(true, getString(R.string.settings_my_profile));
        // Any stored gender other than "2" shows male. The listener is attached only afterwards,
        // so this initial check does not set isGenderSelected; selectedGender keeps the shown one.
        int checkedGenderId = UserAccount.USER_GENDER.equals("2") ? R.id.famale : R.id.male;
        radioGroupGender.check(checkedGenderId);
        selectedGender = (byte) (checkedGenderId == R.id.famale ? 2 : 1);

        frameAttachment = (FrameLayout) findViewById(R.id.frameAttachment);
        // A tap on the overlay itself hides it, like the close button does.
        frameAttachment.setOnClickListener(view -> frameAttachment.setVisibility(View.GONE));


        // Any id other than the two gender buttons leaves both the flag and selectedGender
        // unchanged.
        radioGroupGender.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.male:
                    isGenderSelected = true;
                    selectedGender = 1;
                    break;
                case R.id.famale:
                    isGenderSelected = true;
                    selectedGender = 2;
                    break;
            }
        });
        PermissionListener permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {
                openFrameLayout();
            }

            // When permission is denied nothing happens, so the overlay stays hidden.
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }

        };
        imgProfile.setOnClickListener(view -> {
            edtName.setEnabled(false);
            edtName.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkPermission(permissionlistener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            else openFrameLayout();
        });
        btnCloseShare.setOnClickListener(view -> frameAttachment.setVisibility(View.GONE));
        // Resets the picture to the placeholder and drops the file; with isBitmapSelected false,
        // the next update uses the overload without a file.
        btnDelete.setOnClickListener(view -> {
            frameAttachment.setVisibility(View.GONE);
            isBitmapSelected = false;
            imgProfile.setImageResource(R.mipmap.profile_dummy);
            file = null;

        });
        btnOpenGallery.setOnClickListener(view -> openImagePicker());
        // Saves without closing the screen, and only when the name, gender or picture differs from
        // the starting state.
        imgRoot.setOnClickListener(view -> {
            if (!edtName.getText().toString().equals(UserAccount.USER_USER_NAME) || isGenderSelected || isBitmapSelected) {
                cheackUpdate(false);
            }
        });

        // The server profile is used only for its picture; the name and gender shown come from
        // UserAccount. On error the current image stays.
        getProfile();
    }

    private void getProfile(){
        Server.Profile(this, ProfileModel.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object responseModel) {
                super.onSuccesModel(responseModel);
                ProfileModel profileModel = (ProfileModel) responseModel;
                Picasso.with(MyProfileActivity.this).load(profileModel.profileImage).into(imgProfile);
            }

            @Override
            public void onError() {
            }
        });
    }

    private void openFrameLayout() {
        frameAttachment.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number is read again from the cache on every resume.
        String msisdn = CacheUtility.getCacheMsisdn(getApplicationContext());
        txtOwnPhoneNumber.setText(msisdn);
    }

    private void openImagePicker() {
        frameAttachment.setVisibility(View.GONE);
        // Limits the picker to one image, allows the camera and turns preview off; the result
        // comes back through onActivityResult with PICK_IMAGE.
        MultiImageSelector.create()
                .count(1)
                .showCamera(true)
                .showPreview(false)
                .start(this, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {


            // The picker returns a list of paths under "select_result", and only the first is
            // used. file is set at once, but isBitmapSelected changes only when Picasso displays
            // it; a load error only writes a log line.
            List<String> path = data.getStringArrayListExtra("select_result");
            file = new File(path.get(0));
            Picasso.with(this).load(file).centerCrop().fit().into(imgProfile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    isBitmapSelected = true;
                }

                @Override
                public void onError() {
                    MyLog.M("error");

                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With nothing changed the screen just closes; otherwise cheackUpdate(true) saves
                // first and the success callback closes it.
                if (edtName.getText().toString().equals(UserAccount.USER_USER_NAME) && !(isGenderSelected) && !isBitmapSelected)
                    finish();
                else cheackUpdate(true);
                break;
            default:
                state = super.onOptionsItemSelected(item);
        }

        return state;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: an unchanged profile goes back normally; a changed one is
        // saved and then closed.
        if (edtName.getText().toString().equals(UserAccount.USER_USER_NAME) && !(isGenderSelected) && !isBitmapSelected)
            super.onBackPressed();
        else cheackUpdate(true);
    }

    /**
     * Splits the name on single spaces. "Ana Maria Lopez" gives lastName "Lopez" and firstName
     * "Ana Maria". "Ana" gives lastName "Ana" and an empty firstName.
     */
    private void cheackUpdate(boolean finishAfterUpdate) {
        // Stored on the field because the shared callBackWithModel reads it after the response
        // arrives.
        this.finishAfterUpdate = finishAfterUpdate;
        String firstName = "";
        String lastName = "";
        // The last word is taken as the last name, everything before it as the first name
        String[] parts = edtName.getText().toString().split(" ");
        for (int i = 0; i < parts.length; i++) {
            if (i == parts.length - 1) lastName = parts[i];
            else firstName += " " + parts[i];
        }
        // The loop puts a space before every first-name word, so "Ana Maria Lopez" first builds "
        // Ana Maria"; this removes that leading space.
        if (firstName.indexOf(" ") == 0) firstName = firstName.substring(1, firstName.length());
        // An empty name sends no request. The hint turns red and the field shakes, and the screen
        // stays open even when leaving was requested.
        if (edtName.getText().toString().isEmpty()) {
            if (edtName.getText().toString().isEmpty()) {
                edtName.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                new ShakeAnimation(edtName).setShakeDistance(10).setDuration(100).animate();
            }

        } else {

            // Cached in the order typed: "Ana Maria Lopez" stays "Ana Maria Lopez", "Ana" becomes " Ana".
            userName = firstName + " " + lastName;
            // A picture is uploaded only when one was shown successfully; note the two overloads
            // take gender and names in different argument orders.
            if (isBitmapSelected)
                Server.ProfileUpdate(this, file, selectedGender, "", firstName, lastName, ProfileModel.class, callBackWithModel);
            else
                Server.ProfileUpdate(this, firstName, lastName, selectedGender, "", ProfileModel.class, callBackWithModel);

        }


    }
}
