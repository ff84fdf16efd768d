/*
 * Records a voice clip from the microphone into a timestamped AMR-named file on external storage.
 * It lets the user play the clip back, delete it, or hand its path back to the caller. The record
 * button toggles start and stop through record(). On API 23 and above it first asks for
 * RECORD_AUDIO. Stopping enables play and delete and shows the save menu item. Saving returns the
 * path with RESULT_OK only when the socket last reported connected; otherwise the result is
 * RESULT_CANCELED. outputFile, isStart, isPrepared and isConnected carry state between the button
 * handlers, record() and the menu.
 */
package com.galveto.key.activities.media;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.socket.RxSocketConnection;
import com.galveto.inviand.views.Util;
import com.galveto.inviand.views.WaveformView;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.utility.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AudioRecordActivity extends BaseActivity {

    private ImageView imgPlay;
    private ImageView imgDelete;
    private ImageView imgRecord;
    /**
     * Non-null only from setMyAudioRecorder until the stop branch of record() releases it.
     */
    private MediaRecorder myAudioRecorder;
    /**
     * Path of the current clip; null until the first recording starts.
     */
    private String outputFile = null;
    /**
     * True while the recorder is running; record() uses it to choose between starting and
     * stopping.
     */
    private boolean isStart;
    private MediaPlayer mediaPlayer = null;
    // Set once the clip is loaded into the player; later taps resume or replay it.
    private boolean isPrepared;
    private WaveformView waveformView;
    /**
     * Null until the socket first emits; selectAudio treats null the same as disconnected.
     */
    private Boolean isConnected;
    private Disposable connectionDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        mediaPlayer = new MediaPlayer();
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgRecord = (ImageView) findViewById(R.id.imgRecord);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(((Util.getDarkerColor(ContextCompat.getColor(this, R.color.gray))))));
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.aar_ic_clear));
        }
        waveformView = (WaveformView) findViewById(R.id.waveform_view);
        // Play and delete stay disabled until a recording has been stopped, so outputFile is set
        // before either can be used.
        imgDelete.setEnabled(false);
        imgPlay.setEnabled(false);
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                record();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };
        imgRecord.setOnClickListener(v -> {
            // Runtime permission requests exist only from Android M; older versions grant it at
            // install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkPermission(permissionlistener, Manifest.permission.RECORD_AUDIO);
            else
                record();

        });
        imgDelete.setOnClickListener(v -> {
            // Deleting removes the clip and cancels the result, so the caller receives no path.
            File file = new File(outputFile);
            if (file.exists()) {
                file.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
        });
        imgPlay.setOnClickListener(v -> {
            try {
                // A tap while playing pauses; otherwise it loads the clip if needed and plays.
                if (mediaPlayer.isPlaying()) {
                    imgPlay.setImageResource(R.mipmap.play_butto_audio_activity);
                    mediaPlayer.pause();
                } else {
                    // If prepare throws, isPrepared stays false and the next tap tries loading the
                    // clip again.
                    if (!isPrepared) {
                        try {
                            mediaPlayer.setDataSource(outputFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            mediaPlayer.prepare();
                            isPrepared = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    imgPlay.setImageResource(R.mipmap.pause_button);
                    mediaPlayer.start();

                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        });

    }

    @Override
    public void initActivity() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player, a recorder still running and the socket subscription end with the screen.
        mediaPlayer.release();
        if (myAudioRecorder != null)
            myAudioRecorder.release();
        if (connectionDisposable != null)
            connectionDisposable.dispose();
    }

    private void record() {
        if (!isStart) {

            try {
                // Relies on onCreateOptionsMenu having already set saveMenuItem; saving is hidden
                // while recording.
                saveMenuItem.setVisible(false);
                setMyAudioRecorder();
                // MediaRecorder must be configured, then prepared, before start.
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                imgRecord.setImageResource(R.mipmap.stop_dot);
                isStart = true;

                // A larger amplitude marks active recording; the stop branch drops it to 0.01.
                waveformView.updateAmplitude(0.05f);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            waveformView.updateAmplitude(0.01f);
            saveMenuItem.setVisible(true);
            if (myAudioRecorder != null) {
                try {
                    // The stop branch shows save again and releases the recorder; it is set to
                    // null below so the next start builds a new one.
                    myAudioRecorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any audio was written: the file holds no clip, so it is
                    // removed and cannot be saved, and the next tap records anew.
                    new File(outputFile).delete();
                    saveMenuItem.setVisible(false);
                    isStart = false;
                }
                myAudioRecorder.release();
            }
            // Play and delete become available even when stop failed and the file was removed.
            imgPlay.setEnabled(true);
            imgDelete.setEnabled(true);
            myAudioRecorder = null;
            imgRecord.setImageResource(R.mipmap.microphone_audip_activity);
        }

        // isConnected is refreshed from the socket on the main thread. It decides whether saving
        // returns the file. Each tap replaces the previous subscription.
        if (connectionDisposable != null)
            connectionDisposable.dispose();
        connectionDisposable = RxSocketConnection.getInstance().getObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    isConnected = connected;
                });
    }

    /**
     * Builds the path as AUDIO_ plus a yyyyMMdd_HHmmss stamp, with Locale.US keeping the digits
     * ASCII. It sets source, output format, encoder and file in the order MediaRecorder requires
     * before prepare.
     */
    public void setMyAudioRecorder() {
        File cacheFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Key/Audios/",
                "AUDIO_" +
                        (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())) + ".amr");
        outputFile = cacheFile.getAbsolutePath();
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(outputFile);
    }

    /**
     * Set when the options menu is created; record() shows and hides it.
     */
    private MenuItem saveMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aar_audio_recorder, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.aar_ic_check));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            selectAudio();
        }

        // Every item, including the handled ones, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void selectAudio() {
        // Boolean.TRUE.equals treats a null isConnected as not connected instead of throwing.
        if (Boolean.TRUE.equals(isConnected)) {
            Intent in = new Intent(this, ChatActivity.class);
            in.putExtra("audio_path", outputFile);
            setResult(RESULT_OK, in);
            finish();
        } else {
            // When not connected, the result is cancelled and carries no audio path.
            Intent in = new Intent(this, ChatActivity.class);
            setResult(RESULT_CANCELED, in);
            finish();
        }

    }
}
