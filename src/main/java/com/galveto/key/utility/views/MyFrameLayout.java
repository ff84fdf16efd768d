/*
 * Lock panel built from the lock_options layout: tapping its lock icon opens an input section for
 * the stored default lock type, and the next tap closes it. Code entry checks four digits against
 * the cached code, the pattern view checks the drawn pattern against the cached pattern, and
 * fingerprint uses FingerPrintAuthHelper. Every success path runs success, which hides the icon
 * and calls the LockListener. A wrong code or pattern is reset by a short-delay AsyncTask that
 * finishes on the main thread. The lock type is also written to the shared static
 * AppParameters.sLockType, and addLockListener must be called before any input can succeed.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveto.inviand.animations.ShakeAnimation;
import com.galveto.inviand.views.patternview.PatternView;
import com.galveto.key.R;
import com.galveto.key.activities.settings.LockChooseActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.LockListener;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class MyFrameLayout extends FrameLayout implements FingerPrintAuthCallback {
    private PatternView patternView;
    private PassWordView edtPassWord;
    private LockListener listener;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private InputMethodManager imm;
    private ImageView imgFrameLock;
    private boolean isOpen;
    private LinearLayout linearCode;
    private LinearLayout linearFingerPrint;
    private LinearLayout linearOptionMain;
    private LinearLayout linearPattern;
    Context context;
    /**
     * weight and margin stay 0 unless the three-argument constructor is used. A non-zero weight
     * sets the option panel's layout weight in code mode. margin is only tested for > 0, which
     * switches on fixed icon margins rather than supplying a size.
     */
    private float weight=0;
    private int margin=0;
    public MyFrameLayout(Context context) {
        super(context);
        this.context=context;
        initView();

    }
    public MyFrameLayout(Context context,float weight,int margin) {
        super(context);
        this.weight=weight;
        this.margin=margin;
        this.context=context;
        initView();

    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    /**
     * addView must come before the findViewById calls, because the child views only become
     * reachable from this frame once the inflated layout is added.
     */
    private void initView() {
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // sLockType is set here and again in prepareOptions, so a lock type changed after
        // construction takes effect the next time the panel opens.
        AppParameters.sLockType = CacheUtility.getDefaultLockType(getContext());
        View view = View.inflate(getContext(), R.layout.lock_options, null);
        addView(view);
        imgFrameLock=(ImageView) findViewById(R.id.imgFrameLock);
        linearPattern=(LinearLayout) findViewById(R.id.linearPattern);
        linearFingerPrint=(LinearLayout) findViewById(R.id.linearFingerPrint);
        linearOptionMain=(LinearLayout) findViewById(R.id.linearOptionMain);
        linearCode=(LinearLayout) findViewById(R.id.linearCode);
        patternView=(PatternView) findViewById(R.id.patternView);
        edtPassWord=(PassWordView) findViewById(R.id.edtPassWord);

        patternView.setTactileFeedbackEnabled(false);
        // clearPattern also re-enables the pattern view, which a wrong pattern disables until
        // PatternResetTask finishes.
        clearPattern();

        edtPassWord.setShadowPasswords(false);
        edtPassWord.setPwdInputViewType(PassWordView.ViewType.UNDERLINE);
        edtPassWord.setUnderLineColor(ContextCompat.getColor(getContext(),R.color.colorMain));
        edtPassWord.setNumTextColor(ContextCompat.getColor(getContext(),R.color.colorMain));
        edtPassWord.setTextColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
        edtPassWord.setBgColor(android.R.color.transparent);
        edtPassWord.setRadiusBg(-1);

        // The panel starts with every section hidden and isOpen false, so the first icon tap opens
        // it.
        clearViews();

        // The same icon both opens and closes the panel; isOpen, set by prepareOptions and cleared
        // by clearViews, decides which.
        imgFrameLock.setOnClickListener(view1 -> {
            if(isOpen){
                clearViews();
            }
            else{
               prepareOptions();
            }
        });


         edtPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // the lock code is checked once four digits are entered
                 if(editable.length()==4){
                     // A wrong code is shaken and cleared by CodeResetTask after 300 ms. Clearing it
                     // fires this watcher again with length 0, which is ignored.
                     if(CacheUtility.getLockCode(getContext()).equals(editable.toString())){
                         success() ;
                     }
                     else {
                         new CodeResetTask().execute();
                     }
                 }
            }
        });
         patternView.setOnPatternDetectedListener(() -> {
             // A wrong pattern turns red and input is disabled. After 250 ms PatternResetTask restores the
             // colours and re-enables input, so the red path stays visible until then.
             if(CacheUtility.getLockPattern(getContext()).equals(patternView.getPatternString())){
                 success() ;
             }
             else {
                 patternView.setPathColor(Color.RED);
                 patternView.setSelectedBitmap(R.drawable.imza2);
                 patternView.setEnabled(false);
                 new PatternResetTask().execute();
             }
         });
    }

    /**
     * Closes the panel: it hides all four sections, stops fingerprint listening if a helper was
     * created, clears isOpen and hides the keyboard. With margin > 0 the icon gets 10 dp side
     * margins and a 50 dp bottom margin. prepareOptions sets the bottom to 5 dp, so the bottom
     * margin alternates between 50 dp when closed and 5 dp when open.
     */
    private void clearViews() {
        linearOptionMain.setVisibility(GONE);
        linearCode.setVisibility(GONE);
        linearFingerPrint.setVisibility(GONE);
        linearPattern.setVisibility(GONE);
        if(mFingerPrintAuthHelper!=null){
            mFingerPrintAuthHelper.stopAuth();
        }
        isOpen=false;
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if(margin>0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins((int) AndroidUtility.convertDpToPixel(10,context), 0, (int) AndroidUtility.convertDpToPixel(10,context), (int) AndroidUtility.convertDpToPixel(50,context));
            imgFrameLock.setLayoutParams(params);
        }
    }
    /**
     * Opens the panel for the current default lock type, comparing the type string with the
     * LockType enum names. code shows the digit field with the keyboard and focus, fingerprint
     * starts a new auth helper, and pattern shows the pattern view. Any other value closes the
     * panel and launches LockChooseActivity instead.
     */
    private void prepareOptions() {
        if(margin>0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins((int) AndroidUtility.convertDpToPixel(10,context), 0, (int) AndroidUtility.convertDpToPixel(10,context), (int) AndroidUtility.convertDpToPixel(5,context));
            imgFrameLock.setLayoutParams(params);
        }

        AppParameters.sLockType = CacheUtility.getDefaultLockType(getContext());
        linearOptionMain.setVisibility(VISIBLE);
        isOpen=true;
        if(AppParameters.sLockType.equals(AppParameters.LockType.code.toString())){
            // toggleSoftInput flips the keyboard state, so this relies on the keyboard being
            // hidden when the panel opens; clearViews and success hide it again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            if(weight!=0){
                // The cast requires the option panel's parent in lock_options to be a
                // LinearLayout; any other parent throws ClassCastException here.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)linearOptionMain.getLayoutParams();
                param.weight=weight;
                linearOptionMain.setLayoutParams(param);
            }
            edtPassWord.requestFocus();
            linearCode.setVisibility(VISIBLE);
        }
        else if(AppParameters.sLockType.equals(AppParameters.LockType.fingerPrint.toString())){
            linearFingerPrint.setVisibility(VISIBLE);
            // A new helper is created on each opening and kept in the field, so clearViews can
            // stop it when the panel closes.
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(getContext(), this);
            mFingerPrintAuthHelper.startAuth();
        }
        else if(AppParameters.sLockType.equals(AppParameters.LockType.pattern.toString())){
            linearPattern.setVisibility(VISIBLE);
        }
        else {
            // Closing first leaves isOpen false, so the next icon tap tries to open the panel
            // again.
            clearViews();
            getContext().startActivity(new Intent(getContext(),LockChooseActivity.class));
        }
    }


    public void  addLockListener(LockListener listener){
        this.listener=listener;
    }

    public ImageView getImgFrameLock() {
        return imgFrameLock;
    }

    /**
     * Waits 300 ms on a background thread, then on the main thread shakes the code field with
     * distance 10 over 100 ms and empties it.
     */
    private class CodeResetTask  extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new ShakeAnimation(edtPassWord).setShakeDistance(10).setDuration(100).animate();
            edtPassWord.setText("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Follows the same delay pattern as CodeResetTask with 250 ms. clearPattern runs in
     * onPostExecute, on the main thread, where view changes are allowed.
     */
    private class PatternResetTask  extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            clearPattern();
            super.onPostExecute(result);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Restores the idle look: white path and circles, imza1 for both default and selected dots
     * (undoing the imza2 set after a wrong attempt), and the drawn path removed.
     */
    private void clearPattern() {
        patternView.setPathColor(Color.WHITE);
        patternView.setCircleColor(Color.WHITE);
        patternView.setDefaultBitmap(R.drawable.imza1);
        patternView.setSelectedBitmap(R.drawable.imza1);
        patternView.setEnabled(true);
        patternView.clearPattern();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    /**
     * Fingerprint cannot be used here, so the panel closes and LockChooseActivity opens, as it
     * does for an unknown lock type.
     */
    @Override
    public void onBelowMarshmallow() {
        clearViews();
        getContext().startActivity(new Intent(getContext(),LockChooseActivity.class));
    }

    /**
     * Shared by code, pattern and fingerprint success. Hiding the icon removes the only control
     * that toggles the panel, while the input sections keep their current visibility. listener
     * must be non-null, because it is called without a check.
     */
    private void success() {
        imgFrameLock.setVisibility(GONE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        listener.onSucces();
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        success() ;
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        switch (errorCode) {
        }
    }
}
