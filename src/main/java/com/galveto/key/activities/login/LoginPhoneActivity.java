/*
 * Lets the user enter a phone number and pick a country to start registration. The country names
 * come from CountryDB or, when it is not yet cached, from the server through SaveCountriesTask,
 * which stores them and then fills the spinner. Picking a country updates the shown dial code and
 * the phone field's locale. Send code checks the number, converts it to E.164 and registers it
 * with the selected country id. On success it caches the number and opens
 * LoginVerificationActivity; a rejected number shakes the field.
 */
package com.galveto.key.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.database.CountryDB;
import com.galveto.inviand.database.CountryModel;
import com.galveto.key.R;
import com.galveto.key.activities.TermsActivity;
import com.galveto.key.model.country.Country;
import com.galveto.key.model.country.CountryListModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaButton;
import com.galveto.key.utility.views.HelveticaTextView;
import com.galveto.key.utility.views.PhoneEditText;

import java.util.ArrayList;

public class LoginPhoneActivity extends BaseActivity {

    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
     */
    public static LoginPhoneActivity loginPhoneActivity;

    /**
     * Both are looked up from the selected spinner name when the code is sent.
     */
    private String countryId, countryCode;

    private HelveticaButton btnSendCode;
    private PhoneEditText editPhoneNumber;
    private HelveticaTextView txtCountry;
    private HelveticaTextView txtTerms;
    private Spinner spnCountry;

    /**
     * Kept so the success callback caches the same E.164 number that was sent to the server.
     */
    private String msisdn;
    /**
     * Spinner names; SaveCountriesTask appends to it in the background and setSpinnerData binds it
     * afterwards.
     */
    private ArrayList<String> nameList = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_phone);

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        loginPhoneActivity = this;

        // A cached table fills the spinner at once; otherwise the spinner is filled only after the
        // server list is saved.
        if (!CountryDB.getInstance(getApplicationContext()).isCached()) {
            getCountries();
        } else {
            nameList = CountryDB.getInstance(getApplicationContext()).getAllName();
            setSpinnerData();
        }
    }

    @Override
    public void initActivity() {
        spnCountry = (Spinner) findViewById(R.id.spnCountry);
        editPhoneNumber = (PhoneEditText) findViewById(R.id.edtPhoneNumber);
        btnSendCode = (HelveticaButton) findViewById(R.id.btnSendCode);
        txtCountry = (HelveticaTextView) findViewById(R.id.txtCountryCode);
        txtTerms = (HelveticaTextView) findViewById(R.id.txtTerms);

        txtTerms.setOnClickListener(view -> {
            startActivity(TermsActivity.class);
        });

        btnSendCode.setOnClickListener(view -> {
            getSms();
        });

        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Both lookups key on the selected display name; the second passes that country's
                // language code to the phone field.
                txtCountry.setText("+" + CountryDB.getInstance(getApplicationContext()).getPhoneCode(spnCountry.getSelectedItem().toString()));
                editPhoneNumber.setCustomLocale(CountryDB.getInstance(getApplicationContext()).getLanguageCode(spnCountry.getSelectedItem().toString()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getSms() {
        // Fewer than four characters, such as "123", are rejected before any E.164 conversion.
        if (editPhoneNumber.getText().length() < 4) {
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
            animeteError();
        } else {
            msisdn = editPhoneNumber.getE164();

            // An empty E.164 result counts as invalid, just like a too-short entry.
            if (msisdn.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                animeteError();
            } else {
                countryCode = CountryDB.getInstance(getApplicationContext()).getPhoneCode(spnCountry.getSelectedItem().toString());
                countryId = CountryDB.getInstance(getApplicationContext()).getCountryId(spnCountry.getSelectedItem().toString());

                // Registration sends the E.164 number with the database country id of the selected
                // name.
                Server.Register(LoginPhoneActivity.this, msisdn, countryId, new CallBackWithModel() {
                    @Override
                    public void onSuccesStatus() {

                        CacheUtility.setCacheMsisdn(getApplicationContext(), msisdn);
                        Intent in = new Intent(LoginPhoneActivity.this, LoginVerificationActivity.class);
                        // The verification screen receives countryId under the key countryCode.
                        in.putExtra("countryCode", countryId);
                        startActivity(in);
                    }

                    @Override
                    public void onError() {
                        animeteError();
                    }
                });
            }
        }
    }

    private void animeteError() {
        // The keyboard is hidden first so the shaking field stays visible.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Posting to the UI thread lets this run from the server error callback as well as from a
        // click.
        this.runOnUiThread(() -> {
            new ShakeAnimation(editPhoneNumber).setShakeDistance(10.0F).setDuration(100L).animate();
        });
    }

    private void getCountries() {
        // Only the success path is handled here; the list is saved and shown by SaveCountriesTask.
        Server.GetCountryCodes(this, CountryListModel.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object obj) {

                CountryListModel countryListModel = (CountryListModel) obj;
                new SaveCountriesTask(countryListModel.countries).execute();
            }
        });
    }

    private void setSpinnerData() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.activity_login_phone_spinner_item, nameList);
        adapter.setDropDownViewResource(R.layout.activity_login_phone_spinner_dropdown_item);
        spnCountry.setAdapter(adapter);

        // Preselects the country matching AppParameters.sCountry by its display name; a country
        // not in the list keeps the first one.
        String name = CountryDB.getInstance(getApplicationContext()).getName(AppParameters.sCountry);
        spnCountry.setSelection(Math.max(0, adapter.getPosition(name)));
        // Shows the dial code for the preselected country right away.
        txtCountry.setText("+" + CountryDB.getInstance(getApplicationContext()).getPhoneCode(spnCountry.getSelectedItem().toString()));

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Copies each server country into CountryDB and nameList off the UI thread. The dialog is
     * shown before the copy starts and stays up until the spinner is filled.
     */
    private class SaveCountriesTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Country> keyList;

        public SaveCountriesTask(ArrayList<Country> keyList) {
            this.keyList = keyList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < keyList.size(); i++) {

                CountryModel countryModel = new CountryModel();
                countryModel.setId(keyList.get(i).id);
                countryModel.setName(keyList.get(i).name);
                countryModel.setPhoneCode(keyList.get(i).phoneCode);
                countryModel.setSort(keyList.get(i).sort);

                CountryDB.getInstance(getApplicationContext()).insertCountry(countryModel);

                // Names are appended in the order the server sent them, which becomes the spinner
                // order.
                nameList.add(countryModel.getName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setSpinnerData();
            dismissDialog();
        }
    }
}
