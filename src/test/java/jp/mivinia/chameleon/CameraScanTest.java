/*
 * Exercises the chameleon-code scanner fragment from the menus that open it. Each test taps a row
 * to reach CCAnalyzeFragment, then fires the surface callbacks itself, because no real surface is
 * created. It feeds preview frames through the camera shadow into the buffer the scanner queued
 * last. ShadowCCSDK keeps static state shared across tests, frames and detection, so firstRunDone
 * clears both before the activity starts. A detection set before a frame is used for that one
 * frame only. Results are read from the camera shadow, the overlay bitmap, the fragment shown and
 * the server's clippings, which trace a detection through to the content screen.
 */
package jp.mivinia.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.ccsdk.AnalysisResult;
import com.selnenix.ccsdk.CCSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import jp.co.dalratix.infosound.guide.EarphoneEventService;
import jp.co.dalratix.infosound.guide.GuideManager;
import jp.mivinia.AppDriver;
import jp.mivinia.AppTestRunner;
import jp.mivinia.R;
import jp.mivinia.TopActivity;
import jp.mivinia.TopFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.guide.SoundGuideManager;
import stubs.ApiServer;

/**
 * The camera scan of chameleon codes, opened from the top menu, the restaurant hub and the Salone
 * hub. Robolectric's camera shadow is the back camera; the test delivers its frames and the
 * surface calls as the system would. The SDK's trial check stays in force (the native stand-in
 * refuses it and finds no code); the tests of the detection path start behind it, handing the
 * analyser the detection result the SDK would give (ShadowCCSDK).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanTest {
    /**
     * This key names both the server's user record and the app's user code, so clippings are
     * looked up under it.
     */
    static final String USER = "scanner6";
    /** The sample contents' chameleon codes in the stand-in's data (data/contents.json). */
    static final long CODE_1 = 7001;
    static final long CODE_2 = 7002;

    ApiServer server;
    ActivityController<TopActivity> controller;
    TopActivity top;

    @Before
    public void firstRunDone() throws Exception {
        server = ApiServer.start();
        server.reset();
        server.users.put(USER, new JSONObject().put("language", "en"));
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, EarphoneEventService.class);
        // Registers the built service's binder under its component name, so binding from the app
        // gets this instance without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EarphoneEventService.class),
                Robolectric.buildService(EarphoneEventService.class, service).create().get().onBind(service));
        CommonUtils.setUserCode(app, USER);
        CommonUtils.putBoolean(app, "is_finished_tutorial", true);
        ApplicationSettings.setLanguageCode(app, "en");
        // The sound-guide setting is switched on; its stop and check reports to the top are what
        // the first test observes.
        ApplicationSettings.setInfosoundSetting(app, true);
        // A sound received a moment ago: no terms screen covers the top.
        CommonUtils.getPreferences(app).edit().putLong("receive_sound_recent_time", System.currentTimeMillis()).commit();
        // These statics outlive a test, so both are cleared before the activity exists and can
        // hand frames to the SDK.
        ShadowCCSDK.frames = 0;
        ShadowCCSDK.detection = null;
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
        AppDriver.settle();
    }

    @After
    public void leave() {
        // The controller is always set by firstRunDone, so teardown needs no null check.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void topMenuOpensBackCameraInPortraitWithGuideStoppedUntilLeft() throws Exception {
        List<Integer> guide = guideReports();
        // Row type 8 of the top menu opens the scanner directly, so open returns the fragment.
        CCAnalyzeFragment scanner = open(8);
        ShadowCamera camera = shadowOf(scanner.preview.camera);
        // Opening the scanner must leave a module-3 report as the guide's latest report.
        assertEquals(Integer.valueOf(3), guide.get(guide.size() - 1)); // GuideManager.stop
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // Camera.open(): the first back camera
        // 90 degrees turns the landscape sensor image upright for a portrait screen.
        assertEquals(90, camera.getDisplayOrientation());
        assertTrue(camera.isPreviewing());
        // The preview must be drawn on the holder of the surface the scanner laid out.
        assertSame(surface().getHolder(), camera.getPreviewDisplay());

        guide.clear();
        back();
        assertTrue(shown() instanceof TopFragment);
        // Leaving must produce exactly one report, with module 2.
        assertEquals(Arrays.asList(2), guide); // GuideManager.checkAudio: the guide listens again
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void restaurantAndSaloneHubsOpenTheScanner() throws Exception {
        // Row type 4 of the top opens the restaurant hub, not a scanner, so open returns null; row
        // 4 of the hub then opens the scanner.
        open(4);
        tapRow(4);
        assertTrue(shown() instanceof CCAnalyzeFragment);
        back();
        // The Salone hub, through the top screen's navigation (its menu offers no Salone row).
        top.onPageSelected(7);
        AppDriver.settle();
        tapRow(3);
        assertTrue(shown() instanceof CCAnalyzeFragment);
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void touchFocusesAndPauseAndResumeStopAndRestartThePreview() throws Exception {
        CCAnalyzeFragment scanner = open(8);
        ShadowCamera camera = shadowOf(scanner.preview.camera);
        // Delivering the pending autofocus result first clears the request, so the later check can
        // only pass if the touch asked again.
        camera.invokeAutoFocusCallback(true, scanner.preview.camera);
        assertFalse(camera.hasRequestedAutoFocus());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (100,100) is enough to trigger the focus request.
        surface().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(camera.hasRequestedAutoFocus());

        controller.pause();
        // Polled because the preview stop may not be complete by the time pause returns; after
        // resume the restart is checked at once.
        assertTrue(AppDriver.until(() -> !camera.isPreviewing()));
        controller.resume();
        assertTrue(camera.isPreviewing());
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void atMostOneFrameEvery500MsGoesToTheSdk() throws Exception {
        CCAnalyzeFragment scanner = open(8);
        // Two frames in quick succession: only the first reaches the SDK, since the second falls
        // within 500 ms of it.
        frame(scanner);
        frame(scanner);
        assertEquals(1, ShadowCCSDK.frames);
        // 510 ms is past the 500 ms window, so the third frame counts again, making two.
        Thread.sleep(510);
        frame(scanner);
        assertEquals(2, ShadowCCSDK.frames);
    }

    @Test
    public void trialRefusalLeavesTheScannerRunningWithNothingDetected() throws Exception {
        CCAnalyzeFragment scanner = open(8);
        ShadowCamera camera = shadowOf(scanner.preview.camera);
        // The number of queued buffers before the frame, to show that handling the frame queues
        // exactly one more.
        int queued = camera.getAddedCallbackBuffers().size();
        byte[] frame = frame(scanner);
        AppDriver.settle();
        // No shadow here: the frame went to libCCSDK, which wrote its error (1: trial refused)
        // into the array the analyser hands it, and found no code.
        Field pixels = CameraAnalyzer.class.getDeclaredField("analyzedPixels");
        pixels.setAccessible(true);
        // analyzedPixels is private, so reflection reads it; index 0 must hold the error value 1.
        assertEquals(1, ((int[]) pixels.get(scanner.preview))[0]);
        assertSame(scanner, shown());
        assertTrue(camera.isPreviewing());
        // The frame's buffer is queued again for the next frame.
        assertEquals(queued + 1, camera.getAddedCallbackBuffers().size());
        assertSame(frame, lastBuffer(scanner));
        // With nothing found, the overlay stays invisible and no registration or fetch happens.
        assertEquals(View.INVISIBLE, overlay().getVisibility());
        assertNull(server.clippings.get(USER));
        assertFalse(ApplicationSettings.isCcContentsFetched(top));
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void eachDetectedCodeIsOutlinedWithItsCornersRotatedIntoTheView() throws Exception {
        CCAnalyzeFragment scanner = open(8);
        // Two rectangles in sensor coordinates, corners listed clockwise from top-left as code
        // expects.
        long[] first = {100, 60, 300, 60, 300, 200, 100, 200};
        long[] second = {400, 260, 600, 260, 600, 420, 400, 420};
        ShadowCCSDK.detection = Arrays.asList(code(CODE_1, first), code(CODE_2, second));
        frame(scanner);
        ImageView overlay = overlay();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bitmap drawn = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        SurfaceView surface = surface();
        for (long[] corners : new long[][] {first, second}) {
            for (int i = 0; i < 8; i += 2) {
                // Sensor frame 640x480 (landscape), shown turned 90 degrees in the view.
                int x = (int) ((480 - corners[i + 1]) * surface.getWidth() / 480f);
                int y = (int) (corners[i] * surface.getHeight() / 640f);
                assertEquals("corner " + i / 2 + " at " + x + "," + y, Color.GREEN, drawn.getPixel(x, y));
            }
        }
        // The surface centre lies outside both rectangles once turned, so it must not be green;
        // only the outlines are painted.
        assertNotEquals(Color.GREEN, drawn.getPixel(surface.getWidth() / 2, surface.getHeight() / 2));
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void firstDetectionStopsPreviewPostsCodeAndOpensItsContentAddedToClippings() throws Exception {
        CCAnalyzeFragment scanner = open(8);
        ShadowCamera camera = shadowOf(scanner.preview.camera);
        ShadowCCSDK.detection = Arrays.asList(code(CODE_2, new long[] {100, 60, 300, 60, 300, 200, 100, 200}));
        frame(scanner);
        // The first detection stops the preview before the frame callback returns, with no settle
        // needed.
        assertFalse(camera.isPreviewing());

        assertTrue(AppDriver.until(() -> shown() instanceof ContentsFragment));
        // The content screen receives the scanner's view code and the content id in its arguments.
        assertEquals("A30-A31", shown().getArguments().getString("view_code"));
        assertEquals("2", shown().getArguments().getString("id"));
        assertTrue(AppDriver.until(() -> text(shown().getView()).contains("Koshihikari rice: processed goods")));
        // Registering the scan stores exactly content "2" in the user's clippings on the server.
        assertEquals(Arrays.asList("2"), server.clippings.get(USER));
        assertTrue(ApplicationSettings.isCcContentsFetched(top));

        // The clippings list of the restaurant hub shows the scanned content.
        back();
        // Two backs pop the content screen and then the scanner, leaving the top menu.
        back();
        // Row type 4 of the top opens the restaurant hub, and row type 3 there opens its clippings
        // list.
        open(4);
        tapRow(3);
        assertTrue(shown() instanceof ChameleonContentsFragment);
        assertTrue(AppDriver.until(() -> text(shown().getView()).contains("Koshihikari rice: processed goods")));
    }

    @Test
    @Config(shadows = ShadowCCSDK.class)
    public void refusedRegistrationShowsTheErrorAndClosingItScansAgain() throws Exception {
        // Every request whose path matches this pattern gets status 500, so registering the
        // scanned content fails.
        server.failures.put("/mobile/users/[^/]+/contents\\.json", 500);
        CCAnalyzeFragment scanner = open(8);
        ShadowCamera camera = shadowOf(scanner.preview.camera);
        ShadowCCSDK.detection = Arrays.asList(code(CODE_1, new long[] {100, 60, 300, 60, 300, 200, 100, 200}));
        frame(scanner);
        // The failure must show an alert while the scanner stays on screen with its preview
        // stopped.
        assertTrue(AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertSame(scanner, shown());
        assertFalse(camera.isPreviewing());
        // Confirming the alert restarts the preview, so scanning resumes without leaving the
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(camera.isPreviewing());
        // Waiting past the 500 ms window makes the next frame reach the SDK, which gives the
        // second count.
        Thread.sleep(510);
        frame(scanner);
        assertEquals(2, ShadowCCSDK.frames);
    }

    /**
     * The SDK as the tests see it: it counts the frames it is handed, and a detection set by the
     * test is handed back for the next frame in place of the trial SDK's empty answer, as the SDK
     * would give it once the trial let it run. Without one, the SDK's own code answers, its native
     * calls replaced by Robolectric (no code). Every test but the trial refusal runs with it.
     */
    @Implements(CCSDK.class)
    public static class ShadowCCSDK {
        static int frames;
        static List<AnalysisResult> detection;

        @Implementation
        protected static List analyzeYuv(byte[] imageData, int width, int height, int[] error) {
            // Every call is counted, including those that fall through to the SDK's own code.
            frames++;
            List found = detection;
            // Cleared on use, so a detection answers a single frame and later frames fall back to
            // the SDK.
            detection = null;
            // The reflector calls CCSDK's original static method past this shadow, so without a
            // detection the result and error array come from it.
            return found != null ? found : reflector(Sdk.class).analyzeYuv(imageData, width, height, error);
        }
    }

    @ForType(CCSDK.class)
    interface Sdk {
        @Static
        @Direct
        List analyzeYuv(byte[] imageData, int width, int height, int[] error);
    }

    /** One detected code: its track id and its corners (x,y) top-left, top-right, bottom-right, bottom-left. */
    static AnalysisResult code(long trackId, long[] corners) {
        // The corners array is read in pairs: indices 0-1 to corner1, 2-3 to corner2, 4-5 to
        // corner3, 6-7 to corner4.
        AnalysisResult r = new AnalysisResult();
        r.trackId = trackId;
        r.corner1.x = corners[0];
        r.corner1.y = corners[1];
        r.corner2.x = corners[2];
        r.corner2.y = corners[3];
        r.corner3.x = corners[4];
        r.corner3.y = corners[5];
        r.corner4.x = corners[6];
        r.corner4.y = corners[7];
        return r;
    }

    /** Taps the row of the menu shown whose type is given, then the surface comes up if a scanner opened. */
    CCAnalyzeFragment open(int type) {
        tapRow(type);
        // Returns null when the row opened a hub instead of the scanner, leaving that hub shown.
        if (!(shown() instanceof CCAnalyzeFragment)) {
            return null;
        }
        SurfaceView surface = surface();
        // Robolectric does not create the surface, so the shadow's fake holder is used to fire the
        // callbacks the scanner registered.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes one does not break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // surfaceChanged is emitted with the view's own size, the size the overlay tests scale
        // corners into.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        return (CCAnalyzeFragment) shown();
    }

    void tapRow(int type) {
        AbsListView list = (AbsListView) shown().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).type == type) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no row of type " + type + " in " + shown());
    }

    /** A preview frame, delivered into the buffer the scanner queued. */
    byte[] frame(CCAnalyzeFragment scanner) {
        // The scanner queues a fresh buffer for each frame, so the last added buffer is the one a
        // real camera would fill next.
        byte[] frame = lastBuffer(scanner);
        // invokePreviewCallback hands the array to the preview callback the scanner registered on
        // the camera.
        shadowOf(scanner.preview.camera).invokePreviewCallback(frame);
        return frame;
    }

    static byte[] lastBuffer(CCAnalyzeFragment scanner) {
        List<byte[]> buffers = shadowOf(scanner.preview.camera).getAddedCallbackBuffers();
        return buffers.get(buffers.size() - 1);
    }

    /**
     * Back, as the framework's Activity.onBackPressed does it (Robolectric's activity shadow only
     * finishes the activity): the last screen is taken off the back stack.
     */
    void back() {
        // popBackStackImmediate pops synchronously, so the previous screen is back before settle
        // runs.
        top.getFragmentManager().popBackStackImmediate();
        AppDriver.settle();
    }

    Fragment shown() {
        return top.getFragmentManager().findFragmentById(R.id.fragment);
    }

    SurfaceView surface() {
        return (SurfaceView) top.findViewById(R.id.camera_surfaceview);
    }

    /** The image the scanner lays over the preview for the outlines. */
    ImageView overlay() {
        ViewGroup parent = (ViewGroup) top.findViewById(R.id.camera_parent_layout);
        // The overlay is taken to be the last child of the camera layout, the one the scanner adds
        // over the preview.
        return (ImageView) parent.getChildAt(parent.getChildCount() - 1);
    }

    /**
     * Records the guide's reports to the top screen, by module: 3 answers a stop, 2 a check that
     * lets it listen again.
     */
    List<Integer> guideReports() throws Exception {
        GuideManager guide = SoundGuideManager.getGuideManager(top.getApplicationContext());
        // The guide's private handler is swapped by reflection, which lets the test see the
        // messages it sends to the top.
        Field field = GuideManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler original = (Handler) field.get(guide);
        List<Integer> modules = new ArrayList<>();
        // The wrapper records each message's arg2 and passes the message on, so the top screen
        // still reacts to the guide.
        field.set(guide, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                modules.add(msg.arg2);
                if (original != null) {
                    original.handleMessage(msg);
                }
            }
        });
        return modules;
    }

    static String text(View view) {
        // Collects every TextView's text under the view, depth-first, one per line, for contains
        // checks on whole screens.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
