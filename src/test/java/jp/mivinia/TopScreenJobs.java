/*
 * Sets up every test that runs from the top activity. Before each test it resets the server,
 * creates the user with English, binds the services and writes the preferences that the top reads
 * when it starts. A subclass then calls startTop, which fills controller and top; all later
 * helpers use them, and leave tears the activity down only if startTop ran. Each action helper
 * (tapRow, tapEntry, tap, touch, trigger, back) ends in settle, so the next assertion sees the
 * screen after requests and queued main-looper messages. Each query helper (view, text, visible,
 * image) reads the fragment currently in R.id.fragment.
 */
package jp.mivinia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuItem2;
import stubs.ApiServer;

/**
 * These jobs start from the top screen of a visitor in the pavilion: the first run done (user
 * registered, tutorial seen, English) and a sound received a moment ago, so no terms screen covers
 * the top. Helpers to tap through the screens the app shows.
 */
abstract class TopScreenJobs {
    /**
     * This one key names both the server's user record and the user code stored in the app, so the
     * two always match.
     */
    static final String USER = "visitor5";

    ApiServer server;
    ActivityController<TopActivity> controller;
    TopActivity top;

    @Before
    public void firstRunDone() throws Exception {
        server = ApiServer.start();
        // reset empties the server's data before this test's user is put in, so one test's users,
        // logs or failures do not carry into the next.
        server.reset();
        server.users.put(USER, new JSONObject().put("language", "en"));
        AppDriver.bindServices();
        CommonUtils.setUserCode(app(), USER);
        CommonUtil.putBoolean(app(), "is_finished_tutorial", true);
        ApplicationSettings.setLanguageCode(app(), "en");
        // commit writes synchronously, so the timestamp is stored before any activity is built and
        // reads it.
        CommonUtil.getPreferences(app()).edit().putLong("receive_sound_recent_time", System.currentTimeMillis()).commit();
    }

    @After
    public void leave() {
        // The controller is null when a test never called startTop; there is then no activity to
        // tear down.
        if (controller != null) {
            // Teardown walks the lifecycle in the framework's order, pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    void startTop() {
        // setup drives the activity through create, start and resume, and settle then waits out
        // its first requests.
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
        settle();
    }

    /** Runs the main looper until the app's requests are answered (their progress dialog closed). */
    static void settle() {
        // The condition holds when the latest dialog is not a ProgressDialog or is no longer
        // showing; the result is ignored, so a dialog that never closes only costs the wait.
        AppDriver.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
        // After the dialog closes, idle runs whatever it and the answered requests posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return top.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits until the screen shown is of the type, and returns it. */
    <T extends Fragment> T shows(Class<T> type) {
        // The failure message names the fragment actually shown, which makes a wrong navigation
        // easy to read.
        assertTrue("expected " + type.getSimpleName() + ", shown " + shown(), AppDriver.until(() -> type.isInstance(shown())));
        return type.cast(shown());
    }

    /** Taps the row of the given type in the menu list of the screen shown. */
    void tapRow(int type) {
        AbsListView list = (AbsListView) shown().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).type == type) {
                // The adapter builds the row view (null convertView) and the position doubles as
                // the item id, which is what the fragments' click handlers receive.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        // Reached only when no row of the list has the requested type, for example a hub whose
        // menu lacks that row.
        throw new AssertionError("no row of type " + type);
    }

    /** Waits for the list of the screen shown to fill, then taps its entry at the position. */
    void tapEntry(int position) {
        View root = shown().getView();
        // Some screens use the list as their root view and others hold it under android.R.id.list;
        // both shapes are accepted.
        AbsListView list = (AbsListView) (root instanceof AbsListView ? root : root.findViewById(android.R.id.list));
        // count > position ensures the entry exists: for position 1 the list needs at least two
        // entries.
        assertTrue("the list stays empty", AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    void tap(int id) {
        view(id).performClick();
        settle();
    }

    /** A finger put down and lifted on the view. */
    void touch(int id) {
        View view = view(id);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1,1) in view coordinates with no meta state, enough to
        // count as a tap in a touch listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    View view(int id) {
        View view = shown().getView().findViewById(id);
        // The message uses the resource entry name, so a missing view is reported by its id name
        // rather than a number.
        assertTrue("no view " + app().getResources().getResourceEntryName(id), view != null);
        return view;
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits until the text view shows something, and returns it. */
    String loaded(int id) {
        // The wait's result is ignored: after a timeout this returns whatever text is there,
        // possibly empty.
        AppDriver.until(() -> text(id).length() > 0);
        return text(id);
    }

    boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The drawable resource an image view shows (-1: a picture not from the resources). */
    int image(int id) {
        Drawable drawable = ((ImageView) view(id)).getDrawable();
        // A missing drawable yields 0, so 0 means no image at all.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Waits until the image view shows a picture the app downloaded. */
    boolean downloaded(int id) {
        // Both checks are needed: a BitmapDrawable made from a resource reports its resource id
        // instead of -1.
        return AppDriver.until(() -> ((ImageView) view(id)).getDrawable() instanceof BitmapDrawable && image(id) == -1);
    }

    /** A sound trigger as the guide hands it to the top screen. */
    void trigger(String id) {
        // The message has what 0, arg1 0, arg2 0 and the trigger id as obj, as the listener's
        // handleMessage receives it.
        top.audioListener.handleMessage(Message.obtain(null, 0, 0, 0, id));
        settle();
    }

    /** Waits for the access log of the screen code to reach the stand-in, and returns it. */
    JSONObject logged(String viewCode) {
        // A one-element array lets the lambda hand the match out of the polling loop.
        JSONObject[] found = new JSONObject[1];
        AppDriver.until(() -> {
            // accessLogs is walked while holding the server's monitor; the loop keeps the last
            // matching log, not the first.
            synchronized (server) {
                for (JSONObject log : server.accessLogs) {
                    if (viewCode.equals(log.optString("view_code"))) {
                        found[0] = log;
                    }
                }
            }
            return found[0] != null;
        });
        // until returns false on timeout; the assertion turns that into a failure naming the
        // missing view code.
        assertTrue("no access log of " + viewCode, found[0] != null);
        return found[0];
    }

    /** The Back key, as the activity takes it (the quiz screens hand it to their own handler). */
    void back() {
        top.onBackPressed();
        settle();
    }
}
