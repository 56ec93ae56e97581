package com.mitanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.common.utility.b.e;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.PersonService_Proxy;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import lifeserver.LifeServer;

/** What the tests share: the server stand-in on this machine, the signed-in user, waiting on the app's threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in and points the app at it; returns its base address. */
    public static String startServer() {
        // Robolectric empties the main looper after each test, but EventBus.getDefault() lives on: an event posted
        // from an app thread as the last test ended leaves its main-thread poster waiting for a message that is gone,
        // and no event from a worker thread reaches a MAIN subscriber again. Wake it.
        try {
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int port;
        try {
            port = LifeServer.start(0);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        System.setProperty(ServerAddress.PROPERTY, base);
        return base;
    }

    /** As the sign-in leaves it: AppLog holds the id and session, the person service reads them again. Returns the session. */
    public static String signIn(long userId) {
        String session = LifeServer.store().signIn(userId);
        AppLog.setUserId(userId);
        AppLog.setSessionKey(session);
        PersonService_Proxy.INSTANCHE.updateMySelf();
        return session;
    }

    /** Signs out, lets the app's background tasks land, and stops the server stand-in. */
    public static void stopServer() {
        AppLog.setSessionKey("");
        AppLog.setUserId(0);
        PersonService_Proxy.INSTANCHE.updateMySelf();
        settle();
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    /**
     * Waits (5 s at most) until no task of the app's background pool runs and the main looper has nothing due. A
     * screen a test leaves open may still be loading (a profile's timeline): Robolectric empties the main looper when
     * the next test starts and then runs it before that test's application exists, so a result posted in between
     * lays out the old screen there and fails (Html.fromHtml wants the current application).
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (System.currentTimeMillis() < end) {
                if (!poolBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static boolean poolBusy() throws ReflectiveOperationException {
        for (String name : new String[]{"NORMAL", "LOW"}) {
            Field pool = e.class.getDeclaredField(name);
            pool.setAccessible(true);
            if (((ThreadPoolExecutor) pool.get(null)).getActiveCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper and the app's threads until probe gives a value other than null or false (10 s at most). */
    public static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Whether a list in the view tree, laid out on a phone's screen, holds a cell of this type. */
    public static boolean showsCell(View view, Class<?> cell) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (cell.isInstance(list.getChildViewHolder(list.getChildAt(i)))) return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsCell(((ViewGroup) view).getChildAt(i), cell)) return true;
            }
        }
        return false;
    }

    /** A finger's tap on the middle of the view, given to its window as the phone gives it (a list holding it scrolls it into sight). */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View list = view;
        while (list != null && !(list instanceof RecyclerView)) list = list.getParent() instanceof View ? (View) list.getParent() : null;
        if (list != null) list.scrollBy(0, at[1] + view.getHeight() / 2 - view.getRootView().getHeight() / 2); // a list brings it to the middle
        shadowOf(Looper.getMainLooper()).idle();
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first WebView in the view tree, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
