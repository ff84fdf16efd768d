package com.galveto.key.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galveto.backend.BackendServer;
import com.galveto.device.ContactsProvider;
import com.galveto.device.MediaStoreProvider;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.utility.CacheUtility;
import com.google.gson.JsonObject;

import io.reactivex.schedulers.Schedulers;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric: boots the app's launcher activity, grants the manifest's
 * permissions, follows activity starts and results, runs started services, and acts as a user on
 * the current screen. The launcher and the tests drive the app through it.
 */
public class Phone {

    /** One activity on the back stack, with the request that started it for a result, if any. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        boolean forResult;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final ContactsProvider contacts;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Implicit requests (a picker, a viewer) waiting for the user's answer. */
    private final List<Intent> pending = new ArrayList<>();
    private int toastsSeen;
    private int serviceStarts;
    private PrintStream out = System.out;

    public Phone() throws Exception {
        RUNNING.add(this);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        System.setSecurityManager(new ProcessEnd());
        // The phone's media player plays any file there is, as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The phone's wall clock shows the machine's time (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** The phones of the running test; their apps end when its backend stops (host/Backend). */
    static final List<Phone> RUNNING = new ArrayList<>();

    /** Set when the app ended its process; the next settle restarts it. */
    private static volatile boolean ended;

    /**
     * The app ending its process (System.exit): the asking thread stops with an exception instead of
     * the JVM, and the phone restarts the app as its process's end would.
     */
    static class ProcessEnd extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                String name = frame.getClassName();
                if (name.startsWith("com.galveto.") && !name.startsWith("com.galveto.key.host.")) {
                    ended = true;
                    throw new SecurityException("process ended by the app");
                }
            }
        }
    }

    public Phone quiet() {
        out = new PrintStream(new java.io.ByteArrayOutputStream());
        return this;
    }

    /** Starts the app as the home screen does: its launcher activity in a new task. */
    public Phone start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, false);
        settle();
        return this;
    }

    /**
     * The app's process ends and starts again (the user closes and reopens the app): it ends, then
     * the Application's onCreate runs as a new process's and the launcher activity starts.
     */
    public Phone restart() {
        end();
        app.onCreate();
        return start();
    }

    /**
     * The app's process ends: its activities are destroyed, its services stopped and what it had
     * scheduled dropped. What the app saved stays.
     */
    void end() {
        ended = false;
        while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        for (ServiceController<? extends Service> service : services.values()) {
            if (!shadowOf(service.get()).isStoppedBySelf()) service.destroy();
        }
        services.clear();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        // What the ended process had scheduled ends with it: its RxJava timers and threads (the new
        // process gets fresh schedulers) and the callbacks it posted to the main thread.
        Schedulers.shutdown();
        Schedulers.start();
        List<Message> pending = new ArrayList<>();
        for (Message m = getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = getField(m, "next")) pending.add(m);
        for (Message m : pending) {
            if (m.getCallback() != null && !m.getCallback().getClass().getName().matches("(android|org\\.robolectric)\\..*")) m.getTarget().removeCallbacks(m.getCallback());
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        return (T) current();
    }

    private void open(Intent intent, boolean forResult) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP && current() != null && current().getClass() == cls) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) close(stack.remove(stack.size() - 1));
                    if (recreates(intent)) {
                        close(stack.remove(i));
                        break;
                    }
                    Entry top = stack.get(i);
                    top.controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.controller.get().isFinishing()) previous.controller.pause();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.forResult = forResult;
        stack.add(entry);
        entry.controller = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null && !previous.controller.get().isFinishing()) previous.controller.stop();
    }

    /** CLEAR_TOP without SINGLE_TOP on a standard activity: the phone finishes it and creates it anew. */
    private boolean recreates(Intent intent) {
        return (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) == Intent.FLAG_ACTIVITY_CLEAR_TOP
                && launchMode(intent) == ActivityInfo.LAUNCH_MULTIPLE;
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(Entry entry) {
        Activity activity = entry.controller.get();
        if (!activity.isDestroyed()) entry.controller.pause().stop().destroy();
        // The phone removes the windows a closed activity leaves open (its dialogs).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == activity && dialog.isShowing()) dialog.dismiss();
        }
    }

    /** Follows what the app asked for until nothing more changes: starts, finishes and results. */
    public void settle() {
        if (ended) {
            restart();
            return;
        }
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                boolean forResult = false;
                Activity top = current();
                ShadowActivity.IntentForResult request;
                while (top != null && (request = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    if (request.intent == next) {
                        forResult = request.requestCode >= 0;
                        break;
                    }
                }
                if (next.getComponent() == null) {
                    Intent resolved = new Intent(next);
                    if (next.getAction() != null && app.getPackageManager().resolveActivity(next, 0) != null
                            && app.getPackageManager().resolveActivity(next, 0).activityInfo.packageName.equals(app.getPackageName())) {
                        resolved.setClassName(app, app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
                        open(resolved, forResult);
                    } else {
                        pending.add(next);
                        out.println("(the app asks the phone: " + next.getAction() + " " + (next.getType() != null ? next.getType() : "") + ")");
                    }
                } else {
                    open(next, forResult);
                }
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                Activity activity = entry.controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    close(entry);
                    if (entry.forResult && i > 0) {
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(stack.get(i - 1).controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        Activity below = current();
                        if (!below.isFinishing()) stack.get(stack.size() - 1).controller.restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) break;
        }
        reportToasts();
        reportNotification();
    }

    private Notification notificationSeen;

    /** The latest notification posted, if any. */
    public Notification notification() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private void reportNotification() {
        Notification latest = notification();
        if (latest != null && latest != notificationSeen) {
            notificationSeen = latest;
            out.println("notification: " + latest.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + latest.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The user taps the latest notification: the phone starts its content intent. */
    public Phone tapNotification() {
        Intent intent = shadowOf(notificationSeen.contentIntent).getSavedIntent();
        if (intent.getComponent() == null) out.println("(the notification opens nothing)");
        else open(new Intent(intent), false);
        settle();
        return this;
    }

    /** The push service hands the app's token service a new token. */
    public Phone pushToken(String token) {
        return push("com.google.firebase.INSTANCE_ID_EVENT", new Intent().putExtra("token", token));
    }

    /** The push service hands the app's messaging service a data message ("message": a JSON string). */
    public Phone pushMessage(String message) {
        return push("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("from", "push").putExtra("message", message));
    }

    private Phone push(String action, Intent intent) {
        intent.setAction(action).setPackage(app.getPackageName());
        runService(intent.setClassName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name));
        settle();
        return this;
    }

    /**
     * A new user from the app's start through the login screens to the profile screen: the number,
     * then the SMS code the backend stand-in sent (host/Backend).
     */
    public Phone verify(String number) throws InterruptedException {
        // The number is read in the country the list picks once it has come from the backend.
        quiet().start().until(() -> on("LoginPhoneActivity") && !text("txtCountryCode").isEmpty()).waitMs(100);
        type("edtPhoneNumber", number).tap("btnSendCode").until(() -> on("LoginVerificationActivity"));
        return type("edtPassWord", BackendServer.codeSentTo(CacheUtility.getCacheMsisdn(app))).until(() -> on("ProfileCompleteActivity"));
    }

    /** Signs a new user up: verify, then the profile; ends on the main screen. */
    public Phone signUp(String number, String name) throws InterruptedException {
        verify(number).type("edtName", name).tap("famale").tap("txtDate").tap("button1").tap("btnContiune");
        return until(() -> on("MainActivity")).waitMs(1000);
    }

    /** Alice signs up with the peer in her address book as Bob Stone and opens their chat. */
    public Phone aliceChatsWith(Peer bob) throws InterruptedException {
        contacts.addContact("Bob Stone", bob.msisdn);
        return signUp("2025550101", "Alice Smith").until(() -> findIn(screen(), "txt") != null).tap("txt").waitMs(1000);
    }

    /** What the backend holds for the signed-in user: the "data" of a GET with the app's token. */
    public JsonObject server(String path) throws Exception {
        return Peer.call("GET", path, null, UserAccount.USER_TOKEN).getAsJsonObject("data");
    }

    private boolean on(String activity) {
        return current() != null && current().getClass().getSimpleName().equals(activity);
    }

    /** Lets time pass until the condition holds, for 8 seconds at the most. */
    public Phone until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) waitMs(100);
        if (!done.getAsBoolean()) throw new AssertionError("not so after 8 s on " + current());
        return this;
    }

    /** Starts an activity of the app by its class name, as `adb shell am start -n` does. */
    public Phone openActivity(String className) {
        open(new Intent().setClassName(app, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), false);
        settle();
        return this;
    }

    private void runService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    private void reportToasts() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets time pass on the phone: the main looper and the app's background work run that long. */
    public Phone waitMs(long ms) throws InterruptedException {
        long step = 50;
        for (long done = 0; done < ms; done += step) {
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
        // The phone draws a frame: scrolls and flings that finish while drawn (a pager's page) end.
        View root = current() == null ? null : current().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            settle();
        }
        return this;
    }

    /** The window the user sees on top: a showing dialog, else the current activity's. */
    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    public View find(String idName) {
        if (idName.contains("#")) return nth(idName.split("#")[0], Integer.parseInt(idName.split("#")[1]));
        View view = findIn(screen(), idName);
        if (view == null) view = findIn(current().getWindow().getDecorView(), idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
        return view;
    }

    private View findIn(View root, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        return id == 0 ? null : root.findViewById(id);
    }

    public Phone tap(String idName) {
        View view = find(idName);
        if (!view.performClick() && !(view instanceof CompoundButton)) {
            View parent = view;
            while (parent.getParent() instanceof View && !parent.performClick()) parent = (View) parent.getParent();
        }
        settle();
        return this;
    }

    /** Picks the item shown as text from a list such as a spinner's dropdown. */
    public Phone select(String idName, String text) {
        android.widget.AdapterView<?> view = (android.widget.AdapterView<?>) find(idName);
        for (int i = 0; i < view.getCount(); i++) {
            if (text.equals(String.valueOf(view.getItemAtPosition(i)))) {
                view.setSelection(i);
                settle();
                return this;
            }
        }
        throw new IllegalArgumentException("no item " + text + " in " + idName);
    }

    public Phone longTap(String idName) {
        View view = find(idName);
        while (!view.performLongClick() && view.getParent() instanceof View) view = (View) view.getParent();
        settle();
        return this;
    }

    public Phone type(String idName, String text) {
        TextView view = (TextView) find(idName);
        view.requestFocus();
        view.setText(text);
        if (view instanceof EditText) ((EditText) view).setSelection(text.length());
        settle();
        return this;
    }

    /** The keyboard's Done key on a text field. */
    public Phone done(String idName) {
        ((TextView) find(idName)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
        return this;
    }

    /** The text a view shows. */
    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public Phone menu(String idName) {
        shadowOf(current()).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        settle();
        return this;
    }

    public Phone back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /** A finger's path across a view, in the view's own pixels. */
    public Phone drag(String idName, float[][] points) {
        View view = find(idName);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] point = points[Math.min(i, points.length - 1)];
            MotionEvent event = MotionEvent.obtain(down, down + i * 20L, action, point[0], point[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        return this;
    }

    /** Swipes a pager on by pages (back when negative), letting each swipe settle. */
    public Phone swipe(String idName, int pages) throws InterruptedException {
        float[][] on = {{650, 600}, {500, 600}, {300, 600}, {50, 600}};
        float[][] back = {{50, 600}, {300, 600}, {500, 600}, {700, 600}};
        for (int i = 0; i < Math.abs(pages); i++) drag(idName, pages > 0 ? on : back).waitMs(300);
        return this;
    }

    /** The fingerprint sensor: none, hardware (no finger enrolled), enrolled, touch (a known finger), wrong. */
    public Phone finger(String state) {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        switch (state) {
            case "none": sensor.setIsHardwareDetected(false); break;
            case "hardware": sensor.setIsHardwareDetected(true); sensor.setHasEnrolledFingerprints(false); break;
            case "enrolled": sensor.setIsHardwareDetected(true); sensor.setHasEnrolledFingerprints(true); break;
            case "touch": sensor.authenticationSucceeds(); break;
            case "wrong": sensor.authenticationFails(); break;
            default: throw new IllegalArgumentException("finger " + state);
        }
        settle();
        return this;
    }

    /** ID#N: the Nth view (from 1, top to bottom) with that id, e.g. one of the rows of a list. */
    private View nth(String idName, int n) {
        List<View> found = new ArrayList<>();
        collect(screen(), app.getResources().getIdentifier(idName, "id", app.getPackageName()), found);
        if (found.size() < n) throw new IllegalArgumentException("no view " + idName + "#" + n + " on " + current().getClass().getSimpleName());
        return found.get(n - 1);
    }

    private void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** The phone's position, as GPS and the network report it. */
    public Phone location(double latitude, double longitude) {
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            manager.setProviderEnabled(provider, true);
            manager.setLastKnownLocation(provider, location);
            manager.simulateLocation(location);
        }
        settle();
        return this;
    }

    /** Answers the oldest pending request of the app (a picker) with a file, as the user's pick. */
    public Phone pick(File file) {
        Intent request = pending.remove(0);
        if (request.getType() != null && request.getType().startsWith("video/")) film(file.getAbsolutePath());
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        return this;
    }

    /** The phone's media framework reads a picked video as a 320x240 clip of one second, grey half-way. */
    private void film(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(path, 500_000, frame);
    }

    public void show() {
        out.println("screen: " + current().getClass().getSimpleName());
        list(screen(), "  ");
    }

    private void list(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        String text = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 || textView.getHint() == null
                    ? textView.getText().toString() : "(" + textView.getHint() + ")";
            if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        }
        if (name != null || (text != null && !text.isEmpty())) {
            out.println(indent + (name != null ? name : "-") + " " + view.getClass().getSimpleName() + (text != null ? ": " + text : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) list(group.getChildAt(i), indent + (name != null ? "  " : ""));
        }
    }

    /** The user takes a screenshot: the phone saves the screen as a PNG in Pictures/Screenshots and adds it to the media store. */
    public Phone screenshot() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png");
        shot(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        settle();
        return this;
    }

    public void shot(File file) throws Exception {
        View root = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("shot: " + file);
    }
}
