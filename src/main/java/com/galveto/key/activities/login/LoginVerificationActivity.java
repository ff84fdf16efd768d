/*
 * Checks the login code sent to the user's phone. The screen shows the country name and msisdn, a
 * code field and a three-minute countdown. When four characters are entered,
 * Server.RegisterValidation reports back through callBackWithModel. On success the token is
 * cached, ProfileCompleteActivity opens and both login screens close. On error wrongCode shakes
 * the field and shows the error. Once the countdown ends, tapping the timer text asks
 * Server.Register for a new code and restarts the countdown; isFinishTime and countDownTimer link
 * the timer to that tap.
 */
package com.galveto.key.activities.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.database.CountryDB;
import com.galveto.key.R;
import com.galveto.key.activities.ProfileCompleteActivity;
import com.galveto.key.model.LoginModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaTextView;
import com.galveto.key.utility.views.PassWordView;

import java.util.concurrent.TimeUnit;

public class LoginVerificationActivity extends BaseActivity {
    HelveticaTextView txtTimer;
    CountDownTimer countDownTimer;
    String code = "";
    private PassWordView edtPassWord;
    private HelveticaTextView txtCountry;
    private HelveticaTextView txtPhoneNumber;
    private String countryId;
    private String msisdn;
    private boolean autoCopy;
    private ImageView imgWrong;
    private HelveticaTextView txtError;
    private ImageButton imgBack;
    /**
     * True only between a countdown's onFinish and the next startTimer call; the resend tap checks
     * it.
     */
    private boolean isFinishTime;
    private LinearLayout linearPassword;
    /**
     * One shared handler for every code submitted by the text watcher, so all attempts end the
     * same way.
     */
    CallBackWithModel callBackWithModel = new CallBackWithModel() {
        @Override
        public void onError() {
            // wrongCode posts its view changes to the UI thread, so this callback may run on any
            // thread.
            wrongCode();

        }

        @Override
        public void onSuccesModel(Object responseModel) {
            LoginModel loginModel = (LoginModel) responseModel;
            CacheUtility.setToken(getApplicationContext(), loginModel.token);
            // Stops the countdown before the screen closes, so no further tick or finish touches
            // txtTimer.
            countDownTimer.cancel();
            Intent in = new Intent(getApplicationContext(), ProfileCompleteActivity.class);
            in.putExtra("msisdn", msisdn);
            startActivity(in);
            // Closes the phone-entry screen through its static reference; if that throws, the
            // error is ignored and the move to the profile screen goes on.
            try {
                LoginPhoneActivity.loginPhoneActivity.finish();
            } catch (Exception e) {

            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_verification_avtivity);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The country code comes from the launching intent; the msisdn comes from the cache, not
        // from the intent.
        countryId = getIntent().getStringExtra("countryCode");
        msisdn = CacheUtility.getCacheMsisdn(getApplicationContext());
        String name = CountryDB.getInstance(getApplicationContext()).getNameFromCode(countryId);
        txtCountry.setText(name);
        txtPhoneNumber.setText(msisdn);
    }

    @Override
    public void initActivity() {
        edtPassWord = (PassWordView) findViewById(R.id.edtPassWord);
        txtTimer = (HelveticaTextView) findViewById(R.id.txtTimer);
        txtCountry = (HelveticaTextView) findViewById(R.id.txtCountry);
        txtPhoneNumber = (HelveticaTextView) findViewById(R.id.txtPhoneNumber);
        txtError = (HelveticaTextView) findViewById(R.id.txtError);
        imgWrong = (ImageView) findViewById(R.id.imgWrong);
        imgBack = (ImageButton) findViewById(R.id.imgBack);
        linearPassword = (LinearLayout) findViewById(R.id.linearPassword);
        edtPassWord.setShadowPasswords(false);
        edtPassWord.setPwdInputViewType(PassWordView.ViewType.UNDERLINE);
        edtPassWord.setUnderLineColor(Color.WHITE);
        edtPassWord.setNumTextColor(Color.WHITE);
        edtPassWord.setRadiusBg(Color.WHITE);
        edtPassWord.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        edtPassWord.setBgColor(android.R.color.transparent);
        edtPassWord.setShadowPasswords(true);
        imgBack.setColorFilter(getColorFromCompat(android.R.color.white), PorterDuff.Mode.SRC_IN);
        startTimer();
        txtTimer.setOnClickListener(view -> {

            // Taps during a running countdown do nothing; only an ended countdown allows a resend.
            if (isFinishTime) {
                Server.Register(this, msisdn, countryId, new CallBackWithModel() {
                    @Override
                    public void onSuccesStatus() {
                        // The old timer is cancelled first so two timers never write to txtTimer
                        // at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Clearing all paint flags removes the underline that onFinish added to
                        // the resend text.
                        txtTimer.setPaintFlags(0);
                        startTimer();

                    }
                });
            }
        });


        // Tapping the field hides the error and empties it, so a new code starts from zero
        // characters.
        edtPassWord.setOnClickListener(view -> {
            imgWrong.setVisibility(View.INVISIBLE);
            txtError.setVisibility(View.INVISIBLE);
            edtPassWord.setText("");
        });

        imgWrong.setOnClickListener(view -> {
            imgWrong.setVisibility(View.INVISIBLE);
            txtError.setVisibility(View.INVISIBLE);
            edtPassWord.setText("");
        });

        imgBack.setOnClickListener(view -> {
            finish();
        });
        edtPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error stays while one character is typed and hides from the second onward.
                if (s.length() > 1) {
                    imgWrong.setVisibility(View.INVISIBLE);
                    txtError.setVisibility(View.INVISIBLE);
                }
                // Submits each time the length reaches exactly four; deleting a digit and typing
                // it again submits again.
                if (s.length() == 4) {
                    Server.RegisterValidation(LoginVerificationActivity.this, msisdn, s.toString(), LoginModel.class, callBackWithModel);

                }
            }
        });
    }

    /**
     * Runs 180,000 ms in 1,000 ms ticks and overwrites countDownTimer, so callers cancel any
     * earlier timer first.
     */
    final void startTimer() {
        isFinishTime = false;
        countDownTimer = new CountDownTimer(180_000, 1000) {

            public void onTick(long l) {
                // Minutes, then the seconds left after whole minutes; e.g. l = 125,000 gives 2 and
                // 125 − 120 = 5, shown as "02:05".
                String timer = (String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(l), (TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)))));
                txtTimer.setText(timer);
            }

            public void onFinish() {
                isFinishTime = true;
                txtTimer.setText(getString(R.string.resend));
                // The underline marks the text as tappable for a resend; ORing keeps the existing
                // flags.
                txtTimer.setPaintFlags(txtTimer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }.start();
    }

    private void wrongCode() {
        // Runs on the UI thread because the server callback may arrive elsewhere.
        runOnUiThread(() -> {
            new ShakeAnimation(linearPassword)
                    .setShakeDistance(10)
                    .setDuration(100)
                    .animate();
            imgWrong.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.VISIBLE);
            // Emptying the field lets the next four characters trigger a fresh submission.
            edtPassWord.setText("");
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the phone-entry screen again and then closes this one.
        startActivity(LoginPhoneActivity.class);

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop after the screen is gone.
        countDownTimer.cancel();
    }
}
