/*
 * Profile-completion screen that collects a full name, a birth date, a gender and an optional
 * photo, then submits them to the server and moves the user on. initActivity wires every view
 * listener, and these listeners fill shared fields (file, isBitmapSelected, isGenderSelected,
 * selectedGender, selectedDate) that cheakNull later reads to validate and pick the upload call. A
 * successful upload caches the user's preferences and then calls checkUpdateToken.
 * checkUpdateToken fetches info, stores a key pair in Realm, sets the socket TID, and opens
 * MainActivity or goes back to SplashActivity depending on whether a decryption succeeds. Contacts
 * permission must be granted before any submission is attempted.
 */
package com.galveto.key.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.KeyModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.utility.Encryptor;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.model.InfoModel;
import com.galveto.key.model.ProfileModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.MyMessageEvent;
import com.galveto.key.utility.views.HelveticaButton;
import com.galveto.key.utility.views.HelveticaEditText;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Build.VERSION_CODES.M;

public class ProfileCompleteActivity extends BaseActivity {
    /**
     * Request code passed to the image picker and matched in onActivityResult to recognise its
     * result.
     */
    protected static final int PICK_IMAGE = 0x17;
    /**
     * isBitmapSelected chooses which ProfileUpdate overload cheakNull calls. isGenderSelected
     * blocks submission until a radio button has been checked.
     */
    protected boolean isBitmapSelected, isGenderSelected;
    protected HelveticaButton btnOpenGallery, btnTakePhoto, btnContiune, btnDelete, btnCloseShare;
    protected LinearLayout linearAddPhoto;
    protected CircleImageView imgProfile;
    protected HelveticaEditText edtName;
    /**
     * Picked image file. It is null when no photo is chosen, is kept across instance-state save
     * and restore, and is cleared by the delete button.
     */
    protected File file;
    protected DatePickerDialog fromDatePickerDialog;
    /**
     * dateFormatter builds the visible text in the default locale, while simpleDateFormat builds
     * the value sent to the server. For example, day 5, month index 2, year Y is shown as "05
     * March Y" and stored as "Y-03-05".
     */
    protected SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy");
    protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * selectedDate stays empty until the date picker sets it, and msisdn is refreshed on every
     * resume.
     */
    protected String msisdn, selectedDate = "";
    /**
     * 0 means nothing chosen; the gender listener sets 1 for male and 2 for female.
     */
    protected byte selectedGender = 0;
    protected FrameLayout frameAttachment;
    protected RadioGroup radioGroupGender;
    protected HelveticaTextView txtDate, txtMissing;
    /**
     * Set in cheakNull just before upload and read by callBackWithModel when the server replies.
     */
    String userName;
    boolean mHasContactPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs, so views exist if the superclass
        // touches them during creation.
        setContentView(R.layout.activity_profile);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume so the success callback caches the current number.
        msisdn = CacheUtility.getCacheMsisdn(getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop make onEvent receive events only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initActivity() {
        txtDate = (HelveticaTextView) findViewById(R.id.txtDate);
        edtName = (HelveticaEditText) findViewById(R.id.edtName);
        txtMissing = (HelveticaTextView) findViewById(R.id.txtMissing);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        btnContiune = (HelveticaButton) findViewById(R.id.btnContiune);
        btnOpenGallery = (HelveticaButton) findViewById(R.id.btnOpenGallery);
        btnTakePhoto = (HelveticaButton) findViewById(R.id.btnTakePhoto);
        btnDelete = (HelveticaButton) findViewById(R.id.btnDelete);
        btnCloseShare = (HelveticaButton) findViewById(R.id.btnCloseShare);
        linearAddPhoto = (LinearLayout) findViewById(R.id.linearAddPhoto);
        radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);
        frameAttachment = (FrameLayout) findViewById(R.id.frameAttachment);
        frameAttachment.setOnClickListener(view -> frameAttachment.setVisibility(View.GONE));
        // Only the two gender ids change state. Once chosen, a gender can be switched but never
        // cleared.
        radioGroupGender.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.famale:
                    isGenderSelected = true;
                    selectedGender = 2;
                    break;
                case R.id.male:
                    isGenderSelected = true;
                    selectedGender = 1;
                    break;
            }
        });
        // Storage and camera permission result. Denial does nothing, so the attachment sheet
        // simply does not open.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                openFrameLayout();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };
        PermissionListener contactPermissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                mHasContactPermission = true;
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                mHasContactPermission = false;
                Toast.makeText(getApplicationContext(), getString(R.string.contact_request_denied), Toast.LENGTH_LONG).show();
            }
        };
        // Contacts permission is requested up front. If it is still missing, the continue button
        // asks again.
        checkPermission(contactPermissionlistener, Manifest.permission.READ_CONTACTS);
        btnCloseShare.setOnClickListener(view -> frameAttachment.setVisibility(View.GONE));
        btnDelete.setOnClickListener(view -> {
            frameAttachment.setVisibility(View.GONE);
            isBitmapSelected = false;
            imgProfile.setImageResource(R.mipmap.profile_dummy);
            file = null;
        });
        btnTakePhoto.setOnClickListener(view -> openImagePicker(true));
        btnOpenGallery.setOnClickListener(view -> openImagePicker(false));
        linearAddPhoto.setOnClickListener(v -> {
            edtName.setEnabled(false);
            edtName.setEnabled(true);
            // From API 23 on, storage and camera need a runtime grant before the sheet opens.
            // Older versions open it directly.
            if (Build.VERSION.SDK_INT >= M) {
                checkPermission(permissionlistener, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
            } else
                openFrameLayout();
        });
        // cheakNull runs only once contacts permission is granted. A denial shows a toast and
        // submits nothing.
        btnContiune.setOnClickListener(v -> {
            if (mHasContactPermission)
                cheakNull();
            else {
                checkPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        mHasContactPermission = true;
                        cheakNull();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        mHasContactPermission = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.contact_request_denied), Toast.LENGTH_LONG).show();
                    }
                }, Manifest.permission.READ_CONTACTS);
            }
        });
        // Clears the red hint and the missing-field label as soon as the user starts editing the
        // name.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txtMissing.setVisibility(View.GONE);
                edtName.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginTextColor));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtName.setOnClickListener(view -> {
            txtMissing.setVisibility(View.GONE);
            edtName.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginTextColor));
            txtDate.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginTextColor));
        });
        txtDate.setOnClickListener(v -> {
            setDateTimeField();
            txtDate.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginTextColor));
            edtName.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginTextColor));
        });
    }

    /**
     * The delete button is shown only when a photo currently loaded into imgProfile can be
     * removed.
     */
    private void openFrameLayout() {
        frameAttachment.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(!isBitmapSelected ? View.GONE : View.VISIBLE);
    }

    private void openImagePicker(boolean showCamera) {
        frameAttachment.setVisibility(View.GONE);
        // Single selection without preview. showCamera adds a camera entry to the picker, and the
        // result comes back to onActivityResult under PICK_IMAGE.
        MultiImageSelector.create().single().showCamera(showCamera).showPreview(false).start(this, PICK_IMAGE);
    }

    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's day and month, 18 years back.
        fromDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            // monthOfYear is zero-based, just like Calendar months, so it is passed through
            // unchanged. The time of day left in newDate does not matter because only the date is
            // formatted.
            newDate.set(year, monthOfYear, dayOfMonth);
            txtDate.setText(dateFormatter.format(newDate.getTime()));
            selectedDate = simpleDateFormat.format(newDate.getTime());
        }, newCalendar.get(Calendar.YEAR) - 18, newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.show();
    }

    /**
     * Only logs the progress carried by the event.
     */
    public void onEvent(MyMessageEvent myMessageEvent) {
        MyLog.M("progress = [" + myMessageEvent.progress + "]");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, leaving any earlier file and flag as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                //The array list has the image paths of the selected images
                List<String> path = data.getStringArrayListExtra("select_result");
                // Only the first path is used because the picker is limited to a single image.
                file = new File(path.get(0));
                // Loading is asynchronous, so isBitmapSelected stays unchanged until one of the
                // callbacks runs.
                Picasso.with(this).load(file).centerCrop().fit().into(imgProfile, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // isBitmapSelected follows the last picked file: set here, cleared when it
                        // fails to load.
                        isBitmapSelected = true;
                    }

                    @Override
                    public void onError() {
                        MyLog.M("error");
                        isBitmapSelected = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved path is restored before super so file is set again after the activity is
        // recreated.
        if (savedInstanceState.getString("file_path") != null)
            file = new File(savedInstanceState.getString("file_path"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (file != null)
            outState.putString("file_path", file.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    /**
     * Splits the name on single spaces: the last token becomes the last name, and all earlier
     * tokens are joined into the first name. "Ann Bea Cole" gives first "Ann Bea" and last "Cole".
     * A single word "Ann" gives an empty first name and last "Ann". Double spaces leave empty
     * tokens, so "Ann  Lee" gives first "Ann " and last "Lee".
     */
    final void cheakNull() {
        String FirstName = "", lastName = "";
        String ar[] = edtName.getText().toString().split(" ");
        for (int i = 0; i < ar.length; i++)
            if (i == ar.length - 1)
                lastName = ar[i];
            else FirstName += " " + ar[i];
        // The loop puts a space before every first-name token, and this strips the leading one.
        if (FirstName.indexOf(" ") == 0)
            FirstName = FirstName.substring(1, FirstName.length());
        // Checks the raw field texts and the gender flag. Every missing field shakes, and the name
        // and date hints also turn red.
        if (edtName.getText().toString().isEmpty() || txtDate.getText().toString().isEmpty() || !isGenderSelected) {
            {
                if (edtName.getText().toString().isEmpty()) {
                    edtName.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    new ShakeAnimation(edtName).setShakeDistance(10).setDuration(100).animate();
                }
                if (txtDate.getText().toString().isEmpty()) {
                    txtDate.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    new ShakeAnimation(txtDate).setShakeDistance(10).setDuration(100).animate();
                }
                if (!isGenderSelected)
                    new ShakeAnimation(radioGroupGender).setShakeDistance(10).setDuration(100).animate();
            }
        } else {
            // With an empty first name this becomes " Ann", starting with a space.
            userName = FirstName + " " + lastName;
            // With a loaded photo the file is uploaded too; otherwise only the text fields are
            // sent.
            if (isBitmapSelected)
                Server.ProfileUpdate(this, file, selectedGender, selectedDate, FirstName, lastName, ProfileModel.class, callBackWithModel);
            else
                Server.ProfileUpdate(this, FirstName, lastName, selectedGender, selectedDate, ProfileModel.class, callBackWithModel);
        }
    }

    /**
     * Server reply to the profile upload. On success it caches the profile, then continues with
     * checkUpdateToken. onError only defers to the base callback, so the user stays on this
     * screen.
     */
    CallBackWithModel callBackWithModel = new CallBackWithModel() {
        @Override
        public void onSuccesModel(Object responseModel) {
            super.onSuccesModel(responseModel);
            ProfileModel profileModel = (ProfileModel) responseModel;
            String userId = profileModel.userId;
            String profileImage = profileModel.profileImage;
            // Stores the current token, the server's userId and profileImage, the submitted name,
            // msisdn, gender as "1" or "2", and the date. checkUpdateToken is passed in as the
            // completion callback.
            CacheUtility.setUserPref(getApplicationContext(), CacheUtility.getToken(getApplicationContext()), userId, userName, msisdn, String.valueOf(selectedGender), profileImage, selectedDate, ProfileCompleteActivity.this::checkUpdateToken);
        }

        @Override
        public void onError() {
            super.onError();
        }
    };

    /**
     * Fetches the info model, seeds the socket TID and the Realm key pair, then routes the user
     * based on whether the encrypted text decrypts.
     */
    final void checkUpdateToken() {
        Server.Info(InfoModel.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object responseModel) {
                //fill realm object
                InfoModel model = (InfoModel) responseModel;
                // A missing lastTid resets TID to 0. A non-numeric value makes parseInt throw
                // NumberFormatException.
                if (model.lastTid == null)
                    SocketKeys.TID = 0;
                else
                    SocketKeys.TID = Integer.parseInt(model.lastTid);
                Realm realmKeys = Realm.getDefaultInstance();
                // copyToRealm inserts a new KeyModel each time this runs, inside a transaction so
                // the write is atomic.
                realmKeys.executeTransaction(realm -> {
                    KeyModel keyModel = new KeyModel();
                    keyModel.setKey1(model.key1);
                    keyModel.setKey2(model.key2);
                    realm.copyToRealm(keyModel);
                });
                // Closed right after the write because this instance is opened only for this
                // transaction.
                realmKeys.close();
                String decryptedText = Encryptor.decrypt(model.ectText);
                // A null decryption clears all cached data and restarts at the splash screen.
                // Otherwise MainActivity opens with the from_test flag. Either path finishes this
                // activity.
                if (decryptedText == null) {
                    CacheUtility.clearAll(getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                    finish();
                } else {
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    in.putExtra("from_test", true);
                    startActivity(in);
                    finish();
                }
            }

            @Override
            public void onError() {
                // A failure is only logged, and the user stays on this screen.
                MyLog.M("ProfileCompleteActivity.onError");
            }
        });
    }
}
