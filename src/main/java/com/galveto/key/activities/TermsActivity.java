/*
 * Shows the confidentiality agreement in a single text view. onCreate sets up the action bar and
 * starts the Send task. Send reads the agreement over HTTP off the UI thread and hands the text to
 * onPostExecute, which puts it into txtTerms. The up button in the action bar closes the screen.
 */
package com.galveto.key.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.views.HelveticaTextView;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends BaseActivity {

    /**
     * Filled by initActivity and written by Send.onPostExecute, so it has to be set before the
     * task finishes.
     */
    private HelveticaTextView txtTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_terms);
        super.onCreate(savedInstanceState);

        setCustomActionBar(true,getString(R.string.confidentiality_agreement));

        // Starts the fetch here; the result arrives later on the UI thread.
        new Send().execute();
    }

    @Override
    public void initActivity() {

        txtTerms = (HelveticaTextView)findViewById(R.id.txtTerms);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up button ends this activity; every other item goes to the base
            // class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the agreement off the UI thread. Any network or JSON failure yields an empty string,
     * so the screen then shows the service error text.
     */
    private class Send  extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            String jsonString = "";

            try {

                MediaType.parse("application/json; charset=utf-8");
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("content-type", "application/json");
                // The token header is added only when a user token exists, so the request can also
                // go out without one.
                if(!UserAccount.USER_TOKEN.isEmpty()) {
                    requestBuilder.addHeader("token", UserAccount.USER_TOKEN);
                }
                requestBuilder.get();

                // The :lang placeholder takes the display language, so with "en" the path ends in
                // /privacy/contract/en before AppControl.backend is applied.
                String url = "https://www.messenger.example/privacy/contract/:lang";
                url = url.replace(":lang", AppParameters.sDisplayLanguage);
                Request request = requestBuilder
                        .url(AppControl.backend(url))
                        .build();

                Response response = client.newCall(request).execute();
                // The HTTP status is not checked, so any body that parses as JSON with a "data"
                // string is shown.
                String resStr = response.body().string();

                JSONObject jsonObject = new JSONObject(resStr);

                // A reply without a "data" string throws JSONException, which ends in the error text.
                jsonString = jsonObject.getString("data");

            } catch (IOException | JSONException e) {}

            return jsonString;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            // An agreement whose data string is itself empty also shows the error text.
            txtTerms.setText(str.isEmpty() ? getString(R.string.error_service) : str);

        }
    }
}
