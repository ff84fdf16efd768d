package com.galveto.key.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galveto.device.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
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
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || cls.getSimpleName().equals("MainActivity")) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) close(stack.remove(stack.size() - 1));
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

    private void close(Entry entry) {
        Activity activity = entry.controller.get();
        if (!activity.isDestroyed()) entry.controller.pause().stop().destroy();
    }

    /** Follows what the app asked for until nothing more changes: starts, finishes and results. */
    public void settle() {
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
        return this;
    }

    /** The window the user sees on top: a showing dialog, else the current activity's. */
    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    public View find(String idName) {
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
        if (!view.performClick()) {
            View parent = view;
            while (parent.getParent() instanceof View && !parent.performClick()) parent = (View) parent.getParent();
        }
        settle();
        return this;
    }

    public Phone longTap(String idName) {
        find(idName).performLongClick();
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
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20L, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        return this;
    }

    /** Answers the oldest pending request of the app (a picker) with a file, as the user's pick. */
    public Phone pick(File file) {
        Intent request = pending.remove(0);
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        return this;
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
