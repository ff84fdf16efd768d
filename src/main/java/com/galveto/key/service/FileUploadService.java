package com.galveto.key.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galveto.key.rest.FileUploadHelper;
import com.galveto.key.rest.builder.ChatBuilder;

import java.io.File;

public class FileUploadService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "file" extra must hold a path; if it is missing, new File throws
        // NullPointerException.
        File nFile = new File(intent.getStringExtra("file"));

        FileUploadHelper fileUploadHelper = new ChatBuilder()
                .setFile(nFile)
                .setContentType(intent.getStringExtra("getContentType"))
                .setSessionId(intent.getStringExtra("getSessionID"))
                .setTransectionId(intent.getIntExtra("getTransetionID", 0))
                .setMessage(intent.getStringExtra("getMessage"))
                .setUrl("https://www.chatservice.example/message/file")
                .build();
        fileUploadHelper.sendFile();
        // If the process is killed, the service is not restarted for this upload.
        return START_NOT_STICKY;
    }

}
