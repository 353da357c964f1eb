/*
 * Gives every test class a shared Robolectric base. Before each test, AsyncTask work is set to run
 * on the calling thread and a new BackendServer is started over the files under stubs/data; after
 * each test, the server is stopped. The helpers cover the steps tests chain together: opening an
 * activity and idling the main looper, checking with next that a screen started the expected
 * activity and opening it with that same intent, reading text from views and laid-out list rows,
 * setting network state, clicking popup items, and calling the backend directly. The DsPref
 * preferences hold the signed-in user and language that both the app and the tests read.
 */
package com.obrevik.digitalsakshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, started fresh for each
 * test on the ports the app's settings name. The app's AsyncTasks make their real HTTP calls in
 * place; their results reach the screens through the main looper, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Each AsyncTask's background work now runs synchronously inside execute, so its HTTP call
        // has finished before the caller continues. Only the result posted to the main looper
        // still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The path is relative to the working directory the tests run in.
        backend = new BackendServer(Paths.get("stubs/data"));
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is private mode. This is the file where tests set and read isLogin, userId,
        // language and username.
        return app().getSharedPreferences("DsPref", 0);
    }

    protected static void idle() {
        // Runs every task that is due on the paused main looper, including AsyncTask results and
        // fragment work. It does not advance the clock, so delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // idle that follows delivers the results of any loads started during those calls.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Asserts that from started an activity of the given type, and opens it with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start is consumed once,
        // and asking again with nothing new fails the null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reusing the captured intent keeps its extras, so the opened screen sees exactly what the
        // caller passed.
        return open(type, intent);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets posted work and AsyncTask results reach the screen before
        // the caller checks it.
        idle();
    }

    /** Waits, idling the main looper, until work on other threads has shown its result. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds in nanoseconds. Each round idles the looper, tests the
        // condition and then sleeps 25 ms, giving work on other threads time to post.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** The laid-out row of a list. */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it has been measured and laid out. At 1080
        // by 4000 pixels several rows fit, but a position outside the laid-out rows yields null
        // and throws on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void network(int type, boolean connected) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The info has the given type, subtype 0, is marked available, and is connected or not per
        // the flag. It becomes the active network that the app's connectivity checks read.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Clicks the item with the given title in the popup menu that is showing. */
    protected static void clickPopupItem(String title) {
        // Popup menus show in their own window, so each root view WindowManagerGlobal tracks is
        // searched for a ListView. The item whose string form equals the title is clicked, and the
        // test fails if no window has one.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = find(WindowManagerGlobal.getInstance().getRootView(name), ListView.class);
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        fail("no popup item " + title);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls the stand-in directly, for setting up a precondition or reading what a job stored. */
    protected static String call(String method, String path, String form) throws Exception {
        // The path is appended to the API base. A form is written as UTF-8, and
        // HttpURLConnection's default form content type is left in place.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090/api/values" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and above are read from the error stream, so a refused call returns the
        // server's error body instead of throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** A user registered at the stand-in and signed in on this device, as LoginVerifyActivity leaves it. */
    protected static String signIn(String first, String mobile, String language) throws Exception {
        // Registers with last name Test and type New User, where the + encodes the space, then
        // records the language. Finally it sets the userId, isLogin and language preferences. The
        // first name and mobile go into the form unencoded.
        String userId = new JSONObject(call("POST", "/Home", "FirstName=" + first + "&LastName=Test&MobileNo=" + mobile + "&Type=New+User")).getString("userId");
        call("POST", "/UserLanguage", "UserId=" + userId + "&Language=" + language);
        prefs().edit().putString("userId", userId).putBoolean("isLogin", true).putString("language", language).commit();
        return userId;
    }
}
