package com.mitanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the program as a phone would: starts the app's server stand-in, boots the Application and
 * the manifest's launcher activity under Robolectric, follows every activity the app starts (with
 * results, finish and back) and plays a script of user steps. Not a test: excluded from the normal
 * test run; start it with {@code mvn test -Dtest=StartProgram -Dscript=path}.
 *
 * Script: one step a line, '#' starts a comment.
 * <pre>
 *   tap ID_NAME [N]       click the view with that id (the first shown one, or the N-th)
 *   tap "TEXT"            click the shown text view with that text (or its clickable parent)
 *   type ID_NAME TEXT     put TEXT into that text field
 *   back                  press back
 *   wait MS               let the app run MS milliseconds
 *   shot FILE.png         draw the screen into a PNG (a relative name goes under -Dshots, default start-shots)
 *   texts                 print the texts on the screen
 *   launch                start the launcher activity again (a second run; app storage is kept)
 *   allow PERMISSION      the user allows that permission (as in the system's permission prompt)
 *   photo NAME            the phone takes a photo: a JPEG under Pictures, listed in the media index
 *   view URI              another app opens URI (a VIEW intent, as a link tapped in a browser)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** One activity on the back stack and who is waiting for its result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;

    @Test
    public void run() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(TestSupport.Media.class).create("media");
        System.out.println("[start] application " + app.getClass().getName());
        launch();
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            printTexts();
            return;
        }
        for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("[step] " + line);
            step(line);
            settle();
            System.out.println("[screen] " + (top() == null ? "(none)" : top().getClass().getName()));
        }
    }

    /** Starts lifeserver.LifeServer on a free loopback port and points the app's hosts at it. */
    private static void startServer() {
        try {
            Class<?> server = Class.forName("lifeserver.LifeServer");
            int port = (Integer) server.getMethod("start", int.class).invoke(null, 0);
            System.setProperty("life.server", "http://127.0.0.1:" + port);
            System.out.println("[start] server on port " + port);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] server stand-in (lifeserver.LifeServer) is not on the class path; "
                    + "requests go to -Dlife.server=" + System.getProperty("life.server"));
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    private void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        open(intent, null, -1);
        settle();
        System.out.println("[screen] " + top().getClass().getName());
    }

    private void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "tap":
                View view = find(line.substring(4).trim());
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    throw new IllegalStateException("nothing to tap: " + line);
                }
                view.performClick();
                break;
            case "type":
                View field = find(parts[1]);
                if (!(field instanceof EditText)) {
                    throw new IllegalStateException("no text field: " + parts[1]);
                }
                field.requestFocus(); // typing focuses the field (Robolectric's getCurrentFocus reads the shadow)
                shadowOf(top()).setCurrentFocus(field);
                ((EditText) field).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < end) {
                    settle();
                    Thread.sleep(20);
                }
                break;
            case "shot":
                File file = new File(parts[1]);
                screenshot(file.isAbsolute() ? file : new File(System.getProperty("shots", "start-shots"), parts[1]));
                break;
            case "texts":
                printTexts();
                break;
            case "launch":
                launch();
                break;
            case "allow":
                shadowOf(app).grantPermissions(parts[1]);
                break;
            case "photo":
                photo(parts[1]);
                break;
            case "view":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])), null, -1);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    // ---- the phone's activity manager ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[start] no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] activity class not in the build: " + component.getClassName());
            return;
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
        System.out.println("[start] opened " + type.getName());
    }

    /** Runs what the app posted, starts what it asked for and closes what it finished, until calm. */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // The framework's list of started activities is one for the whole app; the caller of a
            // start for result is the screen on top when it was made.
            Activity current = top();
            ShadowActivity.IntentForResult next = current == null ? null
                    : shadowOf(current).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode >= 0 ? current : null, next.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        Activity activity = entry.activity();
        ShadowActivity shadow = shadowOf(activity);
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        System.out.println("[start] closed " + activity.getClass().getName());
        if (entry.caller != null && !entry.caller.isDestroyed()) {
            shadowOf(entry.caller).receiveResult(new Intent(activity, activity.getClass()),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** A photo in the phone's Pictures folder, listed in the media index. */
    private void photo(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{(name.hashCode() & 0xff) * 360f / 256, 0.5f, 0.9f}));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TestSupport.Media.ROWS.add(new Object[]{file, "image/jpeg", 480, 400, 0});
    }

    // ---- the screen ----

    private View find(String what) {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) { // a shown dialog lies above the screen: look there first
            View found = find(dialog.getWindow().getDecorView(), what, activity);
            if (found != null) {
                return found;
            }
        }
        return find(activity.getWindow().getDecorView(), what, activity);
    }

    private View find(View root, String what, Activity activity) {
        if (what.startsWith("\"") && what.endsWith("\"") && what.length() >= 2) {
            return findText(root, what.substring(1, what.length() - 1));
        }
        String[] nth = what.split("\\s+");
        int id = activity.getResources().getIdentifier(nth[0], "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + what);
        }
        return findId(root, id, new int[]{nth.length > 1 ? Integer.parseInt(nth[1]) : 1});
    }

    private static View findId(View view, int id, int[] left) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && --left[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findId(group.getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printTexts() {
        Activity activity = top();
        System.out.println("[texts] " + (activity == null ? "(no screen)" : activity.getClass().getName()));
        if (activity != null) {
            printTexts(activity.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[shot] " + file.getAbsolutePath());
    }
}
