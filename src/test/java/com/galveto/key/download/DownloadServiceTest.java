/*
 * Runs DownloadService's onHandleIntent directly against the in-process backend. It reads the
 * outcome from the Download events the service posts on the default EventBus, which this test
 * instance receives through onEvent, and from the toast it shows. Each test registers before the
 * call and unregisters after it.
 */
package com.galveto.key.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galveto.key.host.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Filled by onEvent while this instance is registered; only the last entry is checked.
     */
    private final List<Download> events = new ArrayList<>();

    /**
     * EventBus delivers each posted Download here, matched by this method's name and parameter
     * type.
     */
    public void onEvent(Download download) {
        events.add(download);
    }

    /** A file name from a message may not climb out of the app's Key folder, not even into a look-alike. */
    @Test
    public void nothingIsWrittenOutsideTheKeyFolder() {
        // key.backend holds host:restPort:socketPort, so index 1 is the REST port; the URL is one
        // the backend serves, so the refusal comes from the path.
        String url = "http://127.0.0.1:" + System.getProperty("key.backend").split(":")[1] + "/settings/countries";
        File storage = Environment.getExternalStorageDirectory();
        EventBus.getDefault().register(this);
        // The first path climbs to the storage root, the second into the sibling folder KeyOther,
        // whose name starts like the Key folder.
        for (String fileDir : new String[]{"/../", "/../KeyOther/"}) {
            // The sibling exists, so a write there could succeed if the path were let through.
            new File(storage, "KeyOther").mkdirs();
            // Cleared each round so that the last event belongs to this round.
            events.clear();
            Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent()
                    .putExtra("mid", "7").putExtra("fileDir", fileDir).putExtra("fileName", "x.png").putExtra("rawUrl", url));
            assertTrue(events.get(events.size() - 1).isError());
            // The toast is posted to the main looper; idling it runs that post before the latest
            // toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Invalid file path", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(storage, "x.png").exists());
            assertFalse(new File(storage, "KeyOther/x.png").exists());
        }
        // The default EventBus is shared, so this instance is removed to keep later posts from
        // reaching it.
        EventBus.getDefault().unregister(this);
    }

    /** A reply that is no success, such as not found, ends the download as an error. */
    @Test
    public void aFileTheServerDoesNotHaveEndsTheDownloadAsAnError() {
        // /files/404 gives a reply that is not a success.
        String url = "http://127.0.0.1:" + System.getProperty("key.backend").split(":")[1] + "/files/404";
        EventBus.getDefault().register(this);
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent()
                .putExtra("mid", "7").putExtra("fileDir", "/").putExtra("fileName", "x.png").putExtra("rawUrl", url));
        EventBus.getDefault().unregister(this);
        assertTrue(events.get(events.size() - 1).isError());
    }
}
