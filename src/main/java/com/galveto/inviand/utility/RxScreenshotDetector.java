/*
 * Turns media-store changes into an RxJava stream of screenshot paths. Each subscription registers
 * a ContentObserver on external images, and on every change it queries the newest image added
 * since the subscription began. That path is emitted if the path or display name contains
 * "screenshot", ignoring case, and it differs from the last emitted path. Disposing unregisters
 * the observer.
 */
package com.galveto.inviand.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import io.reactivex.Observable;

/**
 * Watches the media store while subscribed and emits the path of each new image whose path or
 * name contains "screenshot". Disposing stops the watching.
 */
public class RxScreenshotDetector {

    /**
     * Column order matters: the cursor reads DATA at index 0 and DISPLAY_NAME at index 1.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

    public static Observable<String> start(Context context) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        return Observable.create(emitter -> {
            // Only images added after the start count.
            long startSeconds = System.currentTimeMillis() / 1000;
            // A one-element array so the anonymous observer can update it. It holds the last
            // emitted path, one per subscription.
            String[] lastPath = {null};
            // The main-looper handler makes onChange, and so the query below, run on the main
            // thread.
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    // DATE_ADDED is in seconds, like startSeconds. Sorting it descending puts the
                    // newest image first, and only that row is checked.
                    try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                            MediaStore.Images.Media.DATE_ADDED + " >= ?",
                            new String[]{String.valueOf(startSeconds)},
                            MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                        // No rows means no image was added since subscribing, so nothing is
                        // emitted.
                        if (cursor == null || !cursor.moveToFirst()) {
                            return;
                        }
                        String path = cursor.getString(0);
                        String name = cursor.getString(1);
                        boolean screenshot = (path != null && path.toLowerCase().contains("screenshot"))
                                || (name != null && name.toLowerCase().contains("screenshot"));
                        // One new image can be reported several times, but is emitted once.
                        if (screenshot && path != null && !path.equals(lastPath[0])) {
                            lastPath[0] = path;
                            emitter.onNext(path);
                        }
                    } catch (Exception e) {
                        // If not yet disposed, this ends the stream with the error, and disposal
                        // then runs the cancellable that unregisters the observer.
                        emitter.tryOnError(e);
                    }
                }
            };
            // true also reports changes to URIs below the images collection.
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            // Runs on dispose, so the observer stays registered only as long as the subscription.
            emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
        });
    }
}
