/*
 * Collects a help request: the user types a message, may attach one image chosen through the image
 * picker, and sends both with Server.Help. The picked image is kept in the file field by
 * onActivityResult and read when Send is tapped, so it stays null when nothing was attached. A
 * successful send shows a toast and closes the screen.
 */
package com.galveto.key.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.key.R;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.views.HelveticaButton;
import com.galveto.key.utility.views.HelveticaEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class HelpActivity extends BaseActivity {

    HelveticaButton btnSend;
    HelveticaEditText edtMessage;
    ImageView imgMessage;
    LinearLayout linearSS;
    /**
     * Set only by a successful pick with request code 23; a later pick replaces it.
     */
    private File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        super.onCreate(savedInstanceState);
        //Action Bar title and back button handling
        setCustomActionBar(true, getString(R.string.help));
    }

    @Override
    public void initActivity() {
        //Help message and image take action
        btnSend=(HelveticaButton) findViewById(R.id.btnSend);
        edtMessage=(HelveticaEditText) findViewById(R.id.edtMessage);
        imgMessage=(ImageView)findViewById(R.id.imgMessage);
        linearSS=(LinearLayout)findViewById(R.id.linearAddSS);


        // let the user pick one image to attach
        linearSS.setOnClickListener(view -> {
            // Opens the picker for one image, with a camera option and no preview; its result
            // comes back to onActivityResult under request code 23.
            MultiImageSelector.create()
                    .count(1)
                    .showCamera(true)
                    .showPreview(false)
                    .start(HelpActivity.this, 23);
        });
        // Sends whatever text and file are current at the moment of the tap.
        btnSend.setOnClickListener(view ->
             Server.Help(HelpActivity.this,edtMessage.getText().toString(),file,new CallBackWithModel(){
                 @Override
                 public void onSuccesStatus() {
                     super.onSuccesStatus();
                     Toast.makeText(getApplicationContext(),getString(R.string.succes_help),Toast.LENGTH_SHORT).show();
                     finish();
                 }

                 // On an error the user is asked to try again and the screen stays open with the
                 // message.
                 @Override
                 public void onError() {
                     super.onError();
                     Toast.makeText(getApplicationContext(),getString(R.string.error_service),Toast.LENGTH_SHORT).show();
                 }
             })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes leave the current attachment
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 23) {
                // Getting image file.
                List<String> path = data.getStringArrayListExtra("select_result");
                // Only the first path is used, which matches the single-image limit set on the
                // picker.
                file = new File(path.get(0));

                imgMessage.setVisibility(View.VISIBLE);
                // Show the chosen image.
                Picasso.with(this)
                        .load(Uri.fromFile(file))
                        .fit()
                        .into(  imgMessage);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                // Home closes the screen and reports the item as handled; other items go to the
                // base class.
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

}
