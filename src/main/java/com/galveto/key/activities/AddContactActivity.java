/*
 * Screen for entering a new contact's first name, surname and phone number, with an optional
 * photo. Tapping the photo area either opens a single-image picker or, if a photo is already
 * shown, clears it. The picked file is decoded off the main thread into a 300x300 bitmap that is
 * used for the preview. On Save, the switch state chooses the path: when it is on, the contact is
 * written to the device address book in one batch; when it is off, the name and number are posted
 * to the server and the returned contacts are stored in Realm. Either successful path sets
 * RESULT_OK and closes the screen.
 */
package com.galveto.key.activities;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.R;
import com.galveto.key.model.UserListModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.views.HelveticaEditText;
import com.galveto.key.utility.views.HelveticaTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends BaseActivity {

    /**
     * Request code passed to the image selector and matched again in onActivityResult.
     */
    protected static final int PICK_IMAGE = 23;
    private HelveticaEditText edtName;
    private HelveticaEditText edtPhone;
    private HelveticaEditText edtSurName;
    private CircleImageView imgAddPhoto;
    private LinearLayout linearAddPhoto;
    private Switch swich;
    /**
     * Mirrors the switch state and decides on Save whether to write to device contacts (true) or
     * send to the server (false).
     */
    private boolean isChecked;
    private HelveticaTextView txtSave;
    private HelveticaTextView txtCancel;
    /**
     * Filled on each Save tap and read by getContactArray, so they must be set before a request
     * body is built.
     */
    private String nickName;
    private String msisdn;
    /**
     * Picked image file, kept so its path can be stored as the Realm profile image; it is null
     * when no photo is chosen or after clearing.
     */
    protected File file;
    /**
     * Written on the background thread, then read on the UI thread for the preview and by
     * saveContact for the contact photo row.
     */
    public Bitmap mBitmap;
    /**
     * Switches the photo-area tap between picking an image and clearing the current one.
     */
    protected boolean isBitmapSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs.
        setContentView(R.layout.activity_add_contact);
        super.onCreate(savedInstanceState);
        // Runs after the layout is set; it inflates the custom action bar and only then looks up
        // the Save and Cancel views inside it.
        setCustomActionBar();
    }

    @Override
    public void initActivity() {
        edtName = (HelveticaEditText) findViewById(R.id.edtName);
        edtPhone = (HelveticaEditText) findViewById(R.id.edtPhone);
        edtSurName = (HelveticaEditText) findViewById(R.id.edtSurName);
        swich = (Switch) findViewById(R.id.swich);
        imgAddPhoto = (CircleImageView) findViewById(R.id.imgAddPhoto);
        linearAddPhoto = (LinearLayout) findViewById(R.id.linearAddPhoto);
        linearAddPhoto.setOnClickListener(v -> {
            if (!isBitmapSelected) {
                // Runtime permission prompts exist only from API 23; on older versions the
                // manifest grant is enough, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission(storagePermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    openImagePicker();
                }
            } else {
                // Resets every piece of photo state, so later saves behave as if no photo had been
                // chosen.
                isBitmapSelected = false;
                imgAddPhoto.setImageResource(R.mipmap.profile_dummy);
                imgAddPhoto.setVisibility(View.INVISIBLE);
                file = null;
                mBitmap = null;
            }
        });
        // The lambda parameter shadows the field, so the field has to be qualified with
        // AddContactActivity.this.
        swich.setOnCheckedChangeListener((buttonView, isChecked) -> AddContactActivity.this.isChecked = isChecked);
    }

    /**
     * Only a grant leads to the picker; a denial leaves the screen unchanged.
     */
    PermissionListener storagePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openImagePicker();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    private void openImagePicker() {
        MultiImageSelector multiImageSelector = MultiImageSelector.create();
        // Single-selection mode with a camera tile and no preview; the result comes back through
        // onActivityResult under PICK_IMAGE.
        multiImageSelector.single().showCamera(true).showPreview(false).start(this, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {// choose image from gallery
            // The selector returns a list of paths; in single mode the first entry is the chosen
            // image.
            List<String> path = data.getStringArrayListExtra("select_result");
            file = new File(path.get(0));
            // Glide's get() blocks, so decoding runs in doInBackground, while onPostExecute runs
            // on the UI thread and updates the views.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mBitmap = Glide.with(getApplicationContext())
                                .load(Uri.fromFile(file))
                                .asBitmap()
                                .into(300, 300)
                                .get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    imgAddPhoto.setVisibility(View.VISIBLE);
                    isBitmapSelected = true;
                    imgAddPhoto.setImageBitmap(mBitmap);
                }
            }.execute();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the standard title and up button with a custom view that fills the bar, then wires
     * its Cancel and Save buttons.
     */
    public void setCustomActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar_add_contact, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        txtSave = (HelveticaTextView) findViewById(R.id.txtSave);
        txtCancel = (HelveticaTextView) findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(v -> finish());
        txtSave.setOnClickListener(v -> {
        });
        txtSave.setOnClickListener(v -> {
            // First name and surname are joined with a single space, so an empty surname gives
            // "Ann " from a first name of "Ann".
            nickName = edtName.getText().toString() + " " + edtSurName.getText().toString();
            msisdn = edtPhone.getText().toString();
            if (isChecked) {
                //save to contacts
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission(contactsPermissionListener, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
                } else {
                    saveContact();
                }

            } else {
                sendContact();
            }
        });
    }

    /**
     * Builds one batch of inserts: a raw contact, then name, phone and optional photo rows that
     * point back to it. The batch is then applied as a unit.
     */
    private void saveContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // index of the raw contact insert, referenced by the data rows below
        int rawContactID = ops.size();
        // A null account type and name create a local raw contact that is not tied to any sync
        // account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The back reference is resolved at apply time to the id produced by the operation at
        // index rawContactID, which is 0 here.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edtName.getText().toString() + " " + edtSurName.getText().toString())
                .build());

        // The number is stored with the mobile phone type.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, edtPhone.getText().toString())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The photo row is added only when a bitmap was decoded. PNG is lossless, so the quality
        // value of 75 has no effect. The PNG bytes go into DATA15, the photo blob column.
        if (mBitmap != null) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.DATA15, stream.toByteArray())
                    .build());
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // On either exception the error is only logged, and the screen stays open without
            // setting a result.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(getBaseContext(), getString(R.string.contact_added), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the one-element contact array built from nickName and msisdn, and asks for the
     * response to be parsed as UserListModel.
     */
    private void sendContact() {
        Server.ContactAdd(this, getContactArray().toString(), UserListModel.class, new CallBackWithModel() {

            @Override
            public void onSuccesModel(Object responseModel) {
                UserListModel userListModel = (UserListModel) responseModel;
                // Every returned contact is marked active and upserted inside a single Realm
                // transaction.
                Realm.getDefaultInstance().executeTransaction(realm -> {
                    for (int i = 0; i < userListModel.contacts.size(); i++) {
                        ContactModel contactModel = userListModel.contacts.get(i);
                        contactModel.setActive(true);
                        // The same local image path is attached to each returned contact when a
                        // photo was picked.
                        if (file != null) {
                            contactModel.setProfileImage(file.getPath());
                        }
                        // Inserts the contact, or overwrites the stored record that has the same
                        // primary key.
                        realm.copyToRealmOrUpdate(contactModel);
                    }
                });
                Toast.makeText(getBaseContext(), getString(R.string.contact_added), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Called after the contacts permission check on API 23+; only a grant saves the contact.
     */
    PermissionListener contactsPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            saveContact();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Wraps the current number and name in a single-object array, for example
     * [{"msisdn":"5551234","name":"Ann Lee"}]. If put throws, the exception is logged and whatever
     * object was created is still added to the array.
     */
    public JSONArray getContactArray() {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("msisdn", msisdn);
            jsonObject.put("name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jsonObject);
        return array;
    }
}
