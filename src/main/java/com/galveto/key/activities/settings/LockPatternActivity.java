/*
 * Records a new unlock pattern by asking for it twice. The first drawing is held in memory and the
 * header asks for a repeat. A matching second drawing is saved as the lock pattern and made the
 * default lock type, and then the screen closes. A mismatch turns the path red and locks the grid
 * until the retry text resets everything. The delayed clear shows a drawing briefly before the
 * grid empties.
 */
package com.galveto.key.activities.settings;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.galveto.inviand.views.patternview.PatternView;
import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaTextView;

public class LockPatternActivity extends BaseActivity {

    private PatternView patternView;
    /**
     * Holds the first drawing while waiting for the confirming one. It is reset to empty on
     * restart.
     */
    private String tempPatternString;
    private HelveticaTextView txtBottom, txtHeader;
    /**
     * Holds 0 until the first drawing is captured and 1 afterwards. It is only ever tested against
     * zero.
     */
    private byte count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_pattern);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.pattern));

        patternView = (PatternView) findViewById(R.id.patternView);
        txtHeader = (HelveticaTextView) findViewById(R.id.txtHeader);
        txtBottom = (HelveticaTextView) findViewById(R.id.txtBottom);
        // The bottom text is only shown after a mismatch, so this restart is reachable only from
        // that state.
        txtBottom.setOnClickListener(v -> restartPattern());

        patternView.setTactileFeedbackEnabled(false);
        clearPattern();


        patternView.setOnPatternDetectedListener(() -> {
            if (count == 0) {
                tempPatternString = patternView.getPatternString();
                count++;
                txtHeader.setText(getString(R.string.pattern_again));
                // The clear is delayed so the user sees the first drawing for a moment before the
                // grid empties for the second one.
                new ClearPatternTask().execute();
            } else {

                // The two drawings are compared by their pattern strings. Any difference,
                // including a different length, counts as a mismatch.
                if (tempPatternString.equals(patternView.getPatternString())) {
                    patternView.setPathColor(Color.GREEN);
                    patternView.setSelectedBitmap(R.drawable.imza3);

                    new ClearPatternTask().execute();
                    // The string is read now, before the delayed clear empties the view. It equals
                    // the first drawing because the comparison above succeeded.
                    CacheUtility.setLockPattern(getApplicationContext(), patternView.getPatternString());
                    toastMessage(getString(R.string.pattern_added));
                    CacheUtility.setDefaultLockType(getApplicationContext(), AppParameters.LockType.pattern);
                    finish();
                } else {
                    patternView.setPathColor(Color.RED);
                    patternView.setSelectedBitmap(R.drawable.imza2);
                    txtHeader.setText(getString(R.string.pattern_error));
                    txtBottom.setVisibility(View.VISIBLE);
                    // The grid stays disabled until restartPattern re-enables it, so no third
                    // drawing can be compared against the first.
                    patternView.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initActivity() {

    }

    /**
     * Resets the colours and both bitmaps to the neutral white look, which undoes the green or red
     * styling of a result.
     */
    protected void clearPattern() {
        patternView.setPathColor(Color.WHITE);
        patternView.setCircleColor(Color.WHITE);
        patternView.setDefaultBitmap(R.drawable.imza1);
        patternView.setSelectedBitmap(R.drawable.imza1);
        patternView.clearPattern();
    }

    /**
     * Returns to stage zero: a fresh grid, no stored drawing, the first prompt, and the retry text
     * hidden again.
     */
    protected void restartPattern() {
        clearPattern();
        tempPatternString = "";
        patternView.setEnabled(true);
        count = 0;
        txtHeader.setText(getString(R.string.input_pattern));
        txtBottom.setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Clears the drawn pattern after a short delay.
    private class ClearPatternTask extends AsyncTask<String, String, String> {
        /**
         * Sleeps 250 ms on a worker thread so the UI thread is not blocked. An interruption is
         * only logged, and the empty result is ignored.
         */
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
        protected void onPostExecute(String s) {
            // Runs on the main thread, where the view may be changed.
            clearPattern();
        }
    }
}
