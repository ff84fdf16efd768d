/*
 * Sets a four-digit lock code by asking for it twice. The text watcher acts once the field holds
 * four characters. The first entry goes to KeepFirstCodeTask, which stores it in tempCode and
 * clears the field. The second entry is compared with tempCode: on a match, SaveCodeTask stores
 * the code and makes code the default lock type before closing; on a mismatch, the field shakes
 * and ResetCodeTask starts over. Each task sleeps on a background thread and does its UI work in
 * onPostExecute after the pause.
 */
package com.galveto.key.activities.settings;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaTextView;
import com.galveto.key.utility.views.PassWordView;

public class LockCodeActivity extends BaseActivity {
    private PassWordView passWordView;
    private HelveticaTextView txtHeader;
    private String tempCode;
    /**
     * Entry step: 0 while the first code is typed, incremented by KeepFirstCodeTask and set back
     * to 0 by ResetCodeTask.
     */
    private byte count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_code);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.code));
    }

    @Override
    public void initActivity() {
        txtHeader = (HelveticaTextView) findViewById(R.id.txtHeader);
        passWordView = (PassWordView) findViewById(R.id.edtPassWord);

        passWordView.setBgColor(ContextCompat.getColor(this, android.R.color.transparent));
        passWordView.setShadowPasswords(false);
        passWordView.setPwdInputViewType(PassWordView.ViewType.UNDERLINE);
        passWordView.setUnderLineColor(Color.BLACK);
        passWordView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        passWordView.setRadiusBg(Color.WHITE);

        passWordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field with setText("") also calls this method, but at length 0 it
                // does nothing.
                if (s.length() == 4) {

                    if (count == 0)
                        new KeepFirstCodeTask(s).execute();
                    else {
                        // tempCode is not null here, since count becomes 1 only after
                        // KeepFirstCodeTask sets it.
                        if (tempCode.equals(s.toString()))
                            new SaveCodeTask(s).execute();
                        else {
                            // Example: a first code of 1234 and a second of 1243 shake the field
                            // with distance 10 over 100 ms, and the error header stays until
                            // ResetCodeTask restores the prompt 500 ms later.
                            new ShakeAnimation(passWordView)
                                    .setShakeDistance(10)
                                    .setDuration(100).animate();
                            txtHeader.setText(getString(R.string.input_password_error));
                            new ResetCodeTask().execute();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class SaveCodeTask extends AsyncTask<String, String, String> {
        String s;

        public SaveCodeTask(Editable s) {
            // The confirmed code is kept now, so edits during the pause do not change what is saved.
            this.s = s.toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The sleep only delays onPostExecute by about 250 ms; if the thread is
                // interrupted, the stack trace is printed and the save still happens.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            CacheUtility.setLockCode(getApplicationContext(), s);
            CacheUtility.setDefaultLockType(getApplicationContext(), AppParameters.LockType.code);
            finish();
        }
    }

    private class KeepFirstCodeTask extends AsyncTask<String, String, String> {
        /**
         * Holds the live Editable rather than a string copy, so tempCode gets whatever the field
         * contains when onPostExecute runs after the pause.
         */
        Editable s;

        public KeepFirstCodeTask(Editable s) {
            this.s = s;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            tempCode = s.toString();
            txtHeader.setText(getString(R.string.input_password_again));
            passWordView.setText("");
            count++;
        }
    }

    private class ResetCodeTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            txtHeader.setText(getString(R.string.input_password));
            passWordView.setText("");
            // Resetting count and tempCode together sends the next four-digit entry back to the
            // first step.
            count = 0;
            tempCode = "";
        }
    }
}
