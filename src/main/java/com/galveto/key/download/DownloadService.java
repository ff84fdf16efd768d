/*
 * Downloads one file per intent on the IntentService worker thread and reports progress as
 * Download events on EventBus. onHandleIntent copies the message id, target path and remote URL
 * into fields. initDownload then posts a sticky start event with progress -1, runs the Retrofit
 * call synchronously and passes the body to downloadFile. downloadFile streams the body to disk
 * while posting events, and onDownloadComplete then posts progress 100 and marks the matching
 * Realm message as downloaded at its local path. Any IOException posts a sticky event with the
 * error flag and shows its message in a toast.
 */
package com.galveto.key.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galveto.inviand.realm.MessageModel;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadService extends IntentService {
    /**
     * These fields hold the values of the intent being handled; IntentService handles intents one
     * after another, so each download overwrites them.
     */
    private String serviceMessageId;
    private int totalFileSize;
    private String filePath;
    private String rawUrl;

    public DownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        serviceMessageId = intent.getStringExtra("mid");
        // The parts are joined with no separators added, so fileDir must start with one; e.g.
        // "/Videos/" and "a.mp4" give .../Key/Videos/a.mp4.
        filePath = Environment.getExternalStorageDirectory() + File.separator+"Key"+ intent.getStringExtra("fileDir") + intent.getStringExtra("fileName");
        rawUrl = intent.getStringExtra("rawUrl");
        initDownload();
    }

    private void initDownload() {
        Download download = new Download();
        download.setMid(serviceMessageId);
        download.setProgress(-1);
        EventBus.getDefault().postSticky(download);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://files.example  ").build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        Call<ResponseBody> request = retrofitInterface.downloadFile(rawUrl);
        try {
            Response<ResponseBody> response = request.execute();
            // A failed reply has no body; it takes the error path below.
            if (!response.isSuccessful()) throw new IOException(response.code() + " " + response.message());
            downloadFile(response.body());
        } catch (IOException e) {

            download.setError(true);
            EventBus.getDefault().postSticky(download);
            e.printStackTrace();
            // Toasts need a looper, so show it on the main thread
            final String message = e.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private void downloadFile(ResponseBody body) throws IOException {

        int count;
        byte data[] = new byte[1024 * 4];
        long fileSize = body.contentLength();
        File outputFile = new File(filePath);
        // Rejects a path that resolves outside the Key folder before any file is created.
        if (!isInsideKeyFolder(outputFile)) {
            body.close();
            throw new IOException("Invalid file path");
        }
        InputStream bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
        OutputStream output = new FileOutputStream(outputFile);
        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        Download download = new Download();
        while ((count = bis.read(data)) != -1) {

            total += count;
            // Sizes are reported in whole megabytes; e.g. 2,621,440 of 10,485,760 bytes gives
            // totalFileSize 10, current Math.round(2.5) = 3 and progress 25.
            totalFileSize = (int) (fileSize / (Math.pow(1024, 2)));
            double current = Math.round(total / (Math.pow(1024, 2)));

            int progress = (int) ((total * 100) / fileSize);

            long elapsedTime = System.currentTimeMillis() - startTime;

            download.setMid(serviceMessageId);
            download.setTotalFileSize(totalFileSize);


            // Progress and current size change at most once per elapsed second (after 1 s, then 2
            // s, and so on), though an event is posted for every chunk read.
            if (elapsedTime > 1000 * timeCount) {

                download.setCurrentFileSize((int) current);
                download.setProgress(progress);
                timeCount++;
            }

            output.write(data, 0, count);
            EventBus.getDefault().postSticky(download);

        }
        onDownloadComplete();
        output.flush();
        output.close();
        bis.close();

    }


    /**
     * Canonical paths resolve ".." and links; requiring the base plus a separator as the prefix
     * rejects the Key folder itself and siblings such as "Key2".
     */
    private static boolean isInsideKeyFolder(File file) throws IOException {
        String base = new File(Environment.getExternalStorageDirectory(), "Key").getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    private void onDownloadComplete() {

        Download download = new Download();
        download.setMid(serviceMessageId);
        download.setProgress(100);
        // The completion event uses a plain post, while the start, progress and error events are
        // sticky.
        EventBus.getDefault().post(download);
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MessageModel messageModel =
                        Realm.getDefaultInstance().where(MessageModel.class).equalTo("serviceMessageId", serviceMessageId)
                                .findFirst();
                messageModel.setDownloaded(true);
                messageModel.setLocalPath(filePath);

                realm.copyToRealmOrUpdate(messageModel);
            }
        });
    }


}
