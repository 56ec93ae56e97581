package com.mitanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import com.ss.android.newmedia.message.MessageHandler;
import com.ss.android.newmedia.message.MessageReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the program as a phone would: starts the app's server stand-in, boots the Application and
 * the manifest's launcher activity under Robolectric, follows every activity the app starts (with
 * results, finish and back) and every service it starts or binds, and plays a script of user steps.
 * Not a test: excluded from the normal test run; start it with
 * {@code mvn test -Dtest=StartProgram -Dscript=path}.
 *
 * Script: one step a line, '#' starts a comment.
 * <pre>
 *   tap ID_NAME [N]       a finger touches the window at the centre of the view with that id (the first shown one,
 *                         or the N-th): what is on top there takes it; a disabled one does nothing
 *                         (a number is the id itself, for views the code numbers, such as the promotion dialog's icons)
 *   tap "TEXT"            likewise at the shown text view with that text (its clickable parent must be enabled)
 *   type ID_NAME TEXT     put TEXT into that text field
 *   back                  press back (a shown dialog of the screen takes it first)
 *   wait MS               let MS milliseconds of the app's time pass (delayed posts run)
 *   shot FILE.png         draw the screen into a PNG (a relative name goes under -Dshots, default start-shots)
 *   texts                 print the texts on the screen
 *   launch                start the launcher activity again (a second run; app storage is kept)
 *   open URI              open a link from outside the app (a browser, a notification): a VIEW intent
 *   allow PERMISSION      the user allows that permission (as in the system's permission prompt)
 *   paste ID_NAME         paste the clipboard into that text field (the field's 粘贴) and print what it holds
 *   scroll ID_NAME        drag a finger up the list with that id that is on the screen (small steps, about its height)
 *   photo NAME            the phone's camera takes a photo into DCIM/Camera and the media index (MediaIndex)
 *   push JSON             the push channel hands a message {id, title, text, open_url} to the app's MessageHandler
 *   notification TITLE    tap the shown notification with that title
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartProgram.StartsByCaller.class)
public class StartProgram {

    /** The activity manager's note of who made each start: the context (for a fragment, its activity). */
    @Implements(Instrumentation.class)
    public static class StartsByCaller extends ShadowInstrumentation {
        static final Map<Intent, Context> CALLERS = new IdentityHashMap<>();

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            CALLERS.put(intent, who);
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
    }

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
    /** The started services that are running, by class name, with the id of their last start. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startIds;
    private Application app;

    /** The network is up before the app boots: the server stand-in starts first. */
    @BeforeClass
    public static void beforeBoot() {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService binds the app's own service
        startServer();
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaIndex.install();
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
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a finger comes a frame later: the screen is laid out
                View target = find(line.substring(4).trim());
                View view = target;
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    throw new IllegalStateException("nothing to tap: " + line);
                }
                Rect spot = new Rect();
                if (!view.isShown() || !view.isEnabled() || !target.getGlobalVisibleRect(spot)) { // a finger gets no click from it
                    System.out.println("[tap] not " + (view.isShown() ? view.isEnabled() ? "on the screen" : "enabled" : "shown") + ": nothing happens");
                    break;
                }
                // A finger on the window at the view's centre: it lands on whatever is on top there.
                touch(target.getRootView(), spot.exactCenterX(), spot.exactCenterY(), spot.exactCenterY());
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
            case "scroll":
                View list = onScreen(top().getWindow().getDecorView(), top().getResources().getIdentifier(parts[1], "id", app.getPackageName()));
                if (list == null) {
                    throw new IllegalStateException("nothing to scroll: " + line);
                }
                Rect area = new Rect();
                list.getGlobalVisibleRect(area);
                // A finger drags up from near the list's bottom by its height (and the touch slop), up to the screen's edge.
                float from = area.bottom - area.height() / 20f;
                touch(list.getRootView(), area.exactCenterX(), from,
                        Math.max(0, from - list.getHeight() - ViewConfiguration.get(list.getContext()).getScaledTouchSlop()));
                break;
            case "back": // the shown dialog of the screen takes it first
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait": // the app's clock and the threads' real time pass together
                for (long left = Long.parseLong(parts[1]); left > 0; left -= 20) {
                    Thread.sleep(Math.min(20, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
                    settle();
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
            case "open":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])), null, -1);
                break;
            case "allow":
                shadowOf(app).grantPermissions(parts[1]);
                break;
            case "paste":
                View into = find(parts[1]);
                if (!(into instanceof EditText)) {
                    throw new IllegalStateException("no text field: " + parts[1]);
                }
                ((EditText) into).onTextContextMenuItem(android.R.id.paste);
                System.out.println("[paste] " + ((EditText) into).getText());
                break;
            case "photo":
                MediaIndex.takePhoto(app, parts[1]);
                break;
            case "push":
                Intent push = new Intent(MessageReceiverService.ACTION_MESSAGE).setClass(app, MessageHandler.class)
                        .putExtra("message_type", 1).putExtra("message_obj", line.substring(5).trim());
                Robolectric.buildIntentService(MessageHandler.class, push).create().handleIntent().destroy();
                break;
            case "notification":
                String title = line.substring(13).trim();
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                    if (title.contentEquals(shadowOf(shown).getContentTitle())) {
                        System.out.println("[start] tapped notification " + title);
                        // The system starts the notification's activity for no one's result.
                        app.startActivity(new Intent(shadowOf(shown.contentIntent).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }
                throw new IllegalStateException("no notification: " + title);
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /**
     * A finger on the window of root: down at (x, y), up at (x, toY). A drag moves in steps of a
     * frame (16 ms) each and rests before it lifts, so the list moves with the finger and no fling follows.
     */
    private static void touch(View root, float x, float y, float toY) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = (int) Math.ceil(Math.abs(toY - y) / 20);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / steps, 0));
        }
        if (steps > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
    }

    // ---- the phone's activity manager ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        // A closing screen on top did not make the start: the one below it did (a chooser hands its pick down).
        for (int i = stack.size() - 2; i >= 0 && caller != null && caller.isFinishing(); i--) {
            caller = stack.get(i).activity();
        }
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
        if (bringForward(type, intent, component)) {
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

    /**
     * The manifest's launchMode and the intent's flags, as Android applies them: a running singleTask
     * instance, or one under FLAG_ACTIVITY_CLEAR_TOP, comes forward and those above it finish; a
     * singleTop one (or FLAG_ACTIVITY_SINGLE_TOP) on top stays. Either gets onNewIntent; a standard one
     * under CLEAR_TOP alone finishes too and a new one starts. Returns whether no new one is needed.
     */
    private boolean bringForward(Class<? extends Activity> type, Intent intent, ComponentName component) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            mode = ActivityInfo.LAUNCH_MULTIPLE;
        }
        int index = stack.size() - 1;
        while (index >= 0 && (stack.get(index).activity().getClass() != type || stack.get(index).activity().isFinishing())) {
            index--;
        }
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (index < 0 || !clearTop && (!singleTop || index < stack.size() - 1)) {
            return false;
        }
        for (int i = stack.size() - 1; i > index || (i == index && !singleTop); i--) {
            stack.get(i).activity().setResult(Activity.RESULT_CANCELED); // the system's finish: its caller gets CANCELED
            stack.get(i).activity().finish(); // settle closes them, top first
        }
        if (!singleTop) {
            return false;
        }
        ActivityController<? extends Activity> controller = stack.get(index).controller;
        boolean resumed = index == stack.size() - 1;
        if (resumed) { // a resumed activity is paused for its new intent
            controller.pause();
        }
        controller.newIntent(intent);
        if (resumed) {
            controller.resume();
        }
        System.out.println("[start] new intent for " + type.getName());
        return true;
    }

    /** Runs what the app posted, starts what it asked for and closes what it finished, until calm. */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // The framework's list of started activities is one for the whole app, newest last; the
            // caller of a start for result is the activity that made it. Open in start order.
            Activity current = top();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; current != null
                    && (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                Context caller = StartsByCaller.CALLERS.remove(next.intent);
                open(next.intent, next.requestCode >= 0 && caller instanceof Activity ? (Activity) caller : null, next.requestCode);
                changed = true;
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                startService(service);
                changed = true;
            }
            stopServices();
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            if (!changed) {
                drawFrame();
                return;
            }
        }
    }

    // ---- the phone's services ----

    /** Creates the service on its first start and hands it each start, as the system does. */
    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("[start] no service for " + intent);
            return;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                System.out.println("[start] service class not in the build: " + name);
                return;
            }
            services.put(name, controller);
            System.out.println("[start] created service " + name);
        }
        lastStartIds.put(name, ++startIds);
        controller.withIntent(intent).startCommand(0, startIds);
    }

    /** Destroys a service that stopped itself (stopSelf(id) with an id older than its last start keeps it). */
    private void stopServices() {
        for (String name : new ArrayList<>(services.keySet())) {
            Service service = services.get(name).get();
            int id = shadowOf(service).getStopSelfId();
            if (shadowOf(service).isStoppedBySelf() && (id <= 0 || id == lastStartIds.get(name))) {
                services.remove(name).destroy();
                System.out.println("[start] destroyed service " + name);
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
        if (entry.caller != null && !entry.caller.isDestroyed() && !entry.caller.isFinishing()) { // a closing caller never resumes for it
            shadowOf(entry.caller).receiveResult(new Intent(activity, activity.getClass()),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    // ---- the screen ----

    /** The phone's display draws the screen once the app is calm: what runs on drawing (fade-ins) goes on. */
    private void drawFrame() {
        View root = top() == null ? null : top().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The newest shown dialog of the screen on top, or null. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onTopScreen(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Whether a dialog shows over the top screen (its context leads to that screen). */
    private boolean onTopScreen(Dialog dialog) {
        for (Context c = dialog.isShowing() ? dialog.getContext() : null; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c == top()) {
                return true;
            }
        }
        return false;
    }

    private View find(String what) {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) { // shown dialogs lie above the screen, the newest on top: look there first
            View found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), what, activity) : null;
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
        int id = nth[0].matches("\\d+") ? Integer.parseInt(nth[0]) : activity.getResources().getIdentifier(nth[0], "id", app.getPackageName());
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

    /** The view with that id that shows on the screen (pages of a pager beside the shown one do not). */
    private static View onScreen(View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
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
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (onTopScreen(dialog)) { // the dialogs of this screen lie above it
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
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
