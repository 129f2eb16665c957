/*
 * Drives the app under Robolectric the way the system and a user would. bindServices must run
 * before the app binds anything: it registers each service's real onBind binder with the shadow
 * application and keeps the sound service in the shared soundService field. until is the common
 * wait loop, which idles the main looper between polls against a 10 s wall-clock deadline; settle,
 * nextStarted and bindSoundService are all built on it. The view helpers walk view trees depth
 * first in child order, and screenshot renders the decor view into a PNG file.
 */
package jp.mivinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.dalratix.android.infosound.service.InfosoundService;
import com.dalratix.android.infosound.service.api.IInfoSoundService;
import com.dalratix.android.infosound.service.api.IInfosoundServiceStub;
import com.dalratix.android.infosound.service.api.ServiceIntentFactory;

import jp.co.dalratix.infosound.guide.EarphoneEventService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as a user would under Robolectric: lets its requests finish, follows its screens. */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Hands the app's bound services to Robolectric, which binds a null binder otherwise: each is
     * created as the system would and its onBind binder is what bindService delivers.
     */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate before onBind is asked for the binder, the same order the system
        // uses, and each call builds a new Service instance.
        for (Class<? extends Service> type : Arrays.asList(EarphoneEventService.class)) {
            Intent intent = new Intent(app, type);
            IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            // Registered under the component name, so a later bindService for that component is
            // handed this binder.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        }
        // The sound recognition service, for the intent InfoSoundClient binds it with.
        Intent sound = ServiceIntentFactory.createIntent(app.getPackageName());
        // Replaced on every call, so each test that calls bindServices works against a new service
        // object.
        soundService = Robolectric.buildService(InfosoundService.class, sound).create().get();
        // Keyed by the exact intent ServiceIntentFactory builds, so a bind with that intent
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sound,
                new ComponentName(app, InfosoundService.class), soundService.onBind(sound));
    }

    /** The sound recognition service bindServices made, to hand it what the system would (onStartCommand). */
    static InfosoundService soundService;

    /** Binds the sound service as a client does and returns its interface. */
    static IInfoSoundService bindSoundService() {
        // A one-element array lets the anonymous connection pass the binder back out, because an
        // inner class can only capture effectively final locals.
        IBinder[] bound = new IBinder[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(ServiceIntentFactory.createIntent(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // until idles the main looper between checks, which lets the connection callback run; if
        // no binder arrives within 10 s the test fails here instead of later on a null interface.
        if (!until(() -> bound[0] != null)) {
            throw new AssertionError("the sound service was not bound");
        }
        return IInfosoundServiceStub.asInterface(bound[0]);
    }

    /**
     * The sound service keeps its databases, server lists and device id in static fields, which
     * outlive the application of one test; they start empty as on a fresh install.
     */
    static void forgetSoundServiceState() throws Exception {
        // Every class and field is looked up by reflection, so a renamed class or field throws
        // ClassNotFoundException or NoSuchFieldException here instead of silently leaving old
        // state behind.
        String base = "com.dalratix.android.infosound.service.";
        for (String name : new String[] {"appinfo.db.AppInfoDatabase", "history.ContentDatabase",
                "history.CouponDatabase", "history.CacheImportDatabase", "history.ContentInfoDatabase",
                "history.RelationDatabase", "history.PreviewDatabase", "history.StampRallyDatabase",
                "history.HistoryDatabase", "history.PrefetchDatabase"}) {
            setStatic(Class.forName(base + name), "instance", null);
        }
        // Besides its instance, AppInfoDatabase also keeps a separate static cache, which is
        // cleared on its own.
        setStatic(Class.forName(base + "appinfo.db.AppInfoDatabase"), "cache", null);
        setStatic(Class.forName(base + "util.DeviceIdStore"), "cachedDeviceId", null);
        setStatic(Class.forName(base + "api.KeyStorage"), "key", null);
        // ServerListCache is emptied through its own static clear method rather than by nulling a
        // field; invoke(null) is how reflection calls a static method.
        Class.forName(base + "serverlist.ServerListCache").getMethod("clear").invoke(null);
    }

    /**
     * Sets a static field by name, including a private one. getDeclaredField finds only fields
     * declared on that class itself, not inherited ones.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (requests run on real threads), at most 10 s. */
    public static boolean until(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the work being waited on runs on real threads,
        // not on the paused looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so anything the background threads posted to
            // the main thread runs first. As a result, the condition is tested at least once even
            // when the deadline has already passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // final pass still counts as success.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 20 ms pause keeps the loop from spinning; about 500 checks fit into the 10 s
                // limit.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, then gives up with
                // false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for half a second, for work the app posts or runs on its threads. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition turns true only after 500 ms, which is well inside the 10 s limit, so
        // until keeps idling the looper for that whole time; its result is ignored.
        until(() -> System.currentTimeMillis() > end);
    }

    /** The first shown view with this id under the root (a ViewPager keeps several pages). */
    static View visible(View root, int id) {
        // A view matches only if it is VISIBLE itself. A hidden view's children are still
        // searched, because its parents' visibility is not checked.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth first in child order, so the first match in layout order is the one returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = visible(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the app started, or null when it started none within 10 s. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Each polled intent is stored by the assignment inside the condition.
        // getNextStartedActivity removes the intent it returns, so this consumes exactly one
        // intent.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component. An intent without a component
        // throws NullPointerException here, and a class that is not an Activity fails in
        // asSubclass with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible text of a view tree, a line a view. */
    static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view cuts off its whole subtree, unlike visible(), so only text a user could
        // see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null or empty text adds nothing, so blank labels do not leave empty lines.
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) stops a window that has not been laid out (size 0) from making
        // createBitmap throw; such a window gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing directories first so that FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even if compress throws; the quality value 100 has
        // no effect on lossless PNG output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
