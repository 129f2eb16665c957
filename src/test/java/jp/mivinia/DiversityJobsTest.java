package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.AbsListView;
import android.widget.ViewAnimator;

import com.velnelio.expo2015.AutoScrollImageView;
import com.velnelio.expo2015.DiversityActivity;
import com.velnelio.expo2015.DiversityFinishFragment;
import com.velnelio.expo2015.DiversityNfcReaderFragment;
import com.velnelio.expo2015.DiversityScreens;
import com.velnelio.expo2015.TutorialFragment;
import com.velnelio.expo2015.diversity.BrokerConfig;
import com.velnelio.expo2015.diversity.MqttManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.diversity.DiversityManager;
import jp.mivinia.diversity.DiversityResponseService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.ApiServer;
import stubs.ExhibitPeer;

/**
 * The Diversity exhibit from the top screen: the phone on an exhibit's NFC tag, the visitor's
 * choices over MQTT (a broker in-process, the exhibit's side played by stubs.ExhibitPeer), the
 * finish screen and the upload of the results to the web API stand-in.
 */
@RunWith(AppTestRunner.class)
public class DiversityJobsTest {
    private static final String USER = "diversity-user";
    private static final String ERROR = "jp.mivinia.ACTION_DIVERSITY_ERROR";
    private static final String FINISHED = "jp.mivinia.ACTION_DID_FINISH_DIVERSITY";
    private static Server broker;
    private static ExhibitPeer peer;
    private ApiServer server;
    private Context context;
    /** The diversity screens opened from the top screen, the last one last. */
    private final List<ActivityController<DiversityActivity>> screens = new ArrayList<>();
    private ActivityController<DiversityActivity> opened;

    @Before
    public void standIns() throws Exception {
        server = ApiServer.start();
        server.reset();
        server.users.put(USER, new JSONObject().put("language", "en"));
        startBroker();
        peer.reset();
        AppDriver.bindServices();
        DiversityManager.setListener(null);
        // What the first run left: the user, the tutorial seen; and the sound guide heard a code
        // at the pavilion a moment ago (else the top screen asks for the consent first).
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        CommonUtils.setUserCode(context, USER);
        CommonUtils.putBoolean(context, "is_finished_tutorial", true);
        CommonUtil.getPreferences(context).edit().putLong("receive_sound_recent_time", System.currentTimeMillis()).commit();
    }

    /** Closes the diversity screens the test left open, as leaving the app would (their MQTT connections end). */
    @After
    public void closeScreens() {
        for (ActivityController<DiversityActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AppDriver.settle();
    }

    /** The broker where the exhibits and the app meet: where the hosts file puts mqtt-*.broker.example, port 80. */
    private static synchronized void startBroker() throws Exception {
        if (broker == null) {
            Properties config = new Properties();
            config.setProperty("host", InetAddress.getByName("mqtt-1.broker.example").getHostAddress());
            config.setProperty("port", "80");
            config.setProperty("websocket_port", "disabled");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(config));
            peer = ExhibitPeer.connect("tcp://mqtt-1.broker.example:80");
        }
    }

    private static synchronized void stopBroker() {
        broker.stopServer();
        broker = null;
    }

    // The top screen's row opens the tutorial; Next checks NFC.
    @Test
    public void opensTutorialThenChecksNfc() throws Exception {
        TopActivity top = top();

        DiversityActivity diversity = openFromTop(top);
        assertTrue(screen(diversity) instanceof TutorialFragment);
        assertTrue(AppDriver.until(() -> logged("B01-A01")));
        nfc(diversity).setEnabled(true);
        tapNext(diversity);
        assertTrue(screen(diversity) instanceof DiversityNfcReaderFragment);

        diversity = openFromTop(top);
        nfc(diversity).setEnabled(false);
        tapNext(diversity);
        tap(dialog(diversity, "NfcSettingErrorDialogFragment"), R.id.diversity_btn_positive);
        assertEquals(Settings.ACTION_NFC_SETTINGS, AppDriver.nextStarted().getAction());
        assertNull(dialog(diversity, "NfcSettingErrorDialogFragment"));

        ShadowNfcAdapter.setNfcHardwareExists(false);
        diversity = openFromTop(top);
        tapNext(diversity);
        tap(dialog(diversity, "NfcSupportErrorDialogFragment"), R.id.diversity_btn_positive);
        assertEquals(200, startedService(ERROR).getIntExtra("errorCode", 0));
        assertTrue(diversity.isFinishing());
    }

    // The sound trigger opens the screen; the tag, the exhibit's grant and choices.
    @Test
    public void readerSessionFromTheSoundTrigger() throws Exception {
        TopActivity top = top();
        top.audioListener.handleMessage(Message.obtain(null, 2, 0, 0, "TRIGGER0002"));
        DiversityActivity diversity = (DiversityActivity) AppDriver.launch(AppDriver.nextStarted());
        assertTrue(AppDriver.until(() -> logged("B01-Y")));
        ShadowNfcAdapter nfc = nfc(diversity);
        nfc.setEnabled(true);
        tapNext(diversity);
        assertTrue(nfc.isInReaderMode());

        ExhibitTag tag = new ExhibitTag("B01-01", "ITEM-0001");
        String me = holdOn(nfc, tag);
        assertTrue(peer.received.contains("requestconnection 2,B01-01,ITEM-0001," + me));
        assertEquals(1, flipper(diversity).getDisplayedChild());

        assertEquals("f_MX0012", peer.select(me));
        assertTrue(AppDriver.until(() -> diversity.loadBitmap("MX0012") != null));
        assertEquals("f_MX0012,MX0013", peer.select(me));
        assertTrue(AppDriver.until(() -> diversity.loadBitmap("MX0013") != null));
        assertEquals("e_MX0012,MX0014,MX0015", peer.select(me));
        assertTrue(AppDriver.until(() -> diversity.loadBitmap("MX0015") != null));
        // Still on the tag: the session goes on until the phone is taken away.
        AppDriver.settle();
        assertTrue(screen(diversity) instanceof DiversityNfcReaderFragment);

        tag.present = false;
        assertTrue(AppDriver.until(() -> screen(diversity) instanceof DiversityFinishFragment));
        assertTrue(AppDriver.until(() -> peer.received.contains("requestdisconnection 2,B01-01," + me)));
        assertTrue(peer.received.contains("sensordisconnect 2,B01-01," + me));
        assertEquals(Arrays.asList("MX0012", "MX0014", "MX0015"),
                screen(diversity).getArguments().getStringArrayList("contentId"));
    }

    // The finish screen's pictures, its report after 7 s, the info dialog; no data.
    @Test
    public void finishScreenReportsThenShowsInfo() throws Exception {
        DiversityActivity diversity = openFromTop(top());
        session(diversity, new ExhibitTag("B01-01", "ITEM-0001"));
        AutoScrollImageView strip = (AutoScrollImageView) diversity.findViewById(R.id.diversity_images_layer);
        List<Float> middles = DiversityScreens.drawnMiddles(strip);
        DiversityScreens.surfaceReady(strip, 1080, 400);
        assertEquals(3, DiversityScreens.frames(strip));
        assertTrue(DiversityScreens.scrolling(strip));
        // The pictures are drawn across the strip's middle, also once its height changes.
        assertTrue(AppDriver.until(() -> !middles.isEmpty() && middles.get(middles.size() - 1) == 200f));
        strip.surfaceChanged(strip.getHolder(), 0, 1080, 600);
        assertTrue(AppDriver.until(() -> middles.get(middles.size() - 1) == 300f));
        DiversityScreens.surfaceGone(strip);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent report = startedService(FINISHED);
        assertEquals(Arrays.asList("MX0012", "MX0014", "MX0015"), report.getStringArrayListExtra("diversityContents"));
        android.app.Dialog info = dialog(diversity, "InfoNavigationFragment");
        ViewAnimator pages = (ViewAnimator) info.findViewById(R.id.diversity_info_viewswitcher);
        assertEquals(0, pages.getDisplayedChild());
        tap(info, R.id.diversity_btn_next);
        assertEquals(1, pages.getDisplayedChild());
        tap(info, R.id.diversity_btn_positive);
        assertTrue(diversity.isFinishing());

        // An exhibit where the visitor chose nothing.
        DiversityActivity empty = openFromTop(top());
        session(empty, new ExhibitTag("B01-02", "ITEM-0002"));
        assertEquals(100, startedService(ERROR).getIntExtra("errorCode", 0));
        tap(dialog(empty, "NoDataFoundErrorDialogFragment"), R.id.diversity_btn_positive);
        assertTrue(empty.isFinishing());
    }

    // The service stores the ids and uploads them; the top screen hears of it.
    @Test
    public void uploadKeepsTheResults() throws Exception {
        TopActivity top = top();
        AppDriver.settle();
        TopFragment menu = (TopFragment) top.getFragmentManager().findFragmentById(R.id.fragment);
        MenuItem2 archive = (MenuItem2) menu.mAdapter.getItem(4);
        assertFalse(archive.enabled);
        handle(report("MX0012", "MX0014"));
        assertTrue(AppDriver.until(() -> ApplicationSettings.isDiversityFinished(context)));
        assertNull(CommonUtils.getUnsentContentIds(context));
        assertEquals(Arrays.asList("MX0012", "MX0014"), server.diversityResults.get(USER));
        assertTrue(ApplicationSettings.isFavoriteBadgeEnabled(context));
        // The visit ends 3 hours from now (the retreat alarm).
        long alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        assertEquals(3 * 3600, (alarm - System.currentTimeMillis()) / 1000, 60);
        // The top screen's listener opened the archive row.
        assertTrue(archive.enabled);
        // A result that comes while an upload is on its way stays for the next upload.
        synchronized (server) {
            handle(report("MX0015"));
            handle(report("MX0016"));
        }
        assertTrue(AppDriver.until(() -> server.diversityResults.get(USER).contains("MX0015")));
        AppDriver.settle();
        assertEquals("MX0016", CommonUtils.getUnsentContentIds(context));
    }

    // A connection that was closed on pause comes back on resume.
    @Test
    public void readerConnectsAgainAfterPause() throws Exception {
        DiversityActivity diversity = openFromTop(top());
        ShadowNfcAdapter nfc = nfc(diversity);
        nfc.setEnabled(true);
        tapNext(diversity);
        ExhibitTag tag = new ExhibitTag("B01-01", "ITEM-0001");
        String me = holdOn(nfc, tag);
        peer.reset();
        opened.pause();
        AppDriver.settle();
        opened.resume();
        assertTrue(AppDriver.until(() -> connected(me)));
        // Taken away and held on the tag again: the exhibit hears both.
        tag.present = false;
        assertTrue(AppDriver.until(() -> peer.received.contains("sensordisconnect 2,B01-01," + me)));
        tag.present = true;
        nfc.dispatchTagDiscovered(tag.tag);
        assertTrue(AppDriver.until(() -> peer.granted(me)));
    }

    // Rules: "f_" marks a choice in progress, any other two characters the last one.
    @Test
    public void selectionPrefixes() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        BrokerConfig config = new BrokerConfig(context);
        MqttManager mqtt = new MqttManager(config, (last, ids) -> got.add(last + " " + ids));
        mqtt.connect(true, null);
        mqtt.publishRequestConnection("B01-01", "ITEM-0001");
        assertTrue(AppDriver.until(() -> peer.granted(config.uuid)));
        peer.select(config.uuid);
        assertTrue(AppDriver.until(() -> got.size() == 1));
        peer.select(config.uuid);
        peer.select(config.uuid);
        assertTrue(AppDriver.until(() -> got.size() == 3));
        assertEquals(Arrays.asList("false [MX0012]", "false [MX0012, MX0013]", "true [MX0012, MX0014, MX0015]"), got);

        peer.reset();
        mqtt.publishRequestConnection("B01-02", "ITEM-0002");
        assertTrue(AppDriver.until(() -> peer.granted(config.uuid)));
        peer.select(config.uuid);
        assertTrue(AppDriver.until(() -> got.size() == 4));
        assertEquals("true []", got.get(3));
        mqtt.disconnect();
    }

    // Rules: a tag lost before the last choice waits for the granted time; back in time, it goes on.
    @Test
    public void tagLostBeforeTheLastChoiceWaitsForTheGrantedTime() throws Exception {
        DiversityActivity diversity = openFromTop(top());
        ShadowNfcAdapter nfc = nfc(diversity);
        nfc.setEnabled(true);
        tapNext(diversity);
        ExhibitTag tag = new ExhibitTag("B01-01", "ITEM-0001");
        String me = holdOn(nfc, tag);
        peer.select(me);
        assertTrue(AppDriver.until(() -> diversity.loadBitmap("MX0012") != null));

        tag.present = false;
        assertTrue(AppDriver.until(() -> peer.received.contains("sensordisconnect 2,B01-01," + me)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(screen(diversity) instanceof DiversityNfcReaderFragment);
        // Back on the tag within the granted minute: asked again, the session goes on.
        peer.reset();
        tag.present = true;
        nfc.dispatchTagDiscovered(tag.tag);
        assertTrue(AppDriver.until(() -> peer.granted(me)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen(diversity) instanceof DiversityNfcReaderFragment);

        // Away past the granted time: the session ends with the choices so far.
        tag.present = false;
        assertTrue(AppDriver.until(() -> peer.received.contains("sensordisconnect 2,B01-01," + me)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(AppDriver.until(() -> screen(diversity) instanceof DiversityFinishFragment));
        assertEquals(Arrays.asList("MX0012"), screen(diversity).getArguments().getStringArrayList("contentId"));
    }

    // Rules: an upload that gets no answer keeps its ids, and the top screen sends them when it
    // comes back; an upload the server refuses drops them (as coded).
    @Test
    public void unansweredUploadKeepsItsIdsForTheTopScreen() throws Exception {
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        AppDriver.settle();
        server.failures.put("/mobile/users/[^/]+/contents/diversity\\.json", -1);
        handle(report("MX0012"));
        assertTrue(AppDriver.until(() -> server.dropped > 0));
        AppDriver.settle();
        assertEquals("MX0012", CommonUtils.getUnsentContentIds(context));

        server.failures.clear();
        top.pause().resume();
        assertTrue(AppDriver.until(() -> CommonUtils.getUnsentContentIds(context) == null));
        assertEquals(Arrays.asList("MX0012"), server.diversityResults.get(USER));

        server.failures.put("/mobile/users/[^/]+/contents/diversity\\.json", 500);
        handle(report("MX0014"));
        assertTrue(AppDriver.until(() -> CommonUtils.getUnsentContentIds(context) == null));
        assertEquals(Arrays.asList("MX0012"), server.diversityResults.get(USER));
    }

    // Rules: a broker that can't be reached shows the error dialog, whose button connects again.
    @Test
    public void brokerFailureDialogReconnects() throws Exception {
        DiversityActivity diversity = openFromTop(top());
        ShadowNfcAdapter nfc = nfc(diversity);
        nfc.setEnabled(true);
        stopBroker();
        try {
            tapNext(diversity);
            assertTrue(AppDriver.until(() -> dialog(diversity, "NetworkErrorDialogFragment") != null));
        } finally {
            startBroker();
        }
        tap(dialog(diversity, "NetworkErrorDialogFragment"), R.id.diversity_btn_positive);
        holdOn(nfc, new ExhibitTag("B01-01", "ITEM-0001"));
    }

    // --- the app's screens

    private static TopActivity top() {
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    /** Taps the diversity row of the top screen and opens the screen it starts. */
    private DiversityActivity openFromTop(TopActivity top) throws Exception {
        AppDriver.settle();
        AbsListView list = (AbsListView) top.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = AppDriver.nextStarted();
        assertEquals(DiversityActivity.class.getName(), next.getComponent().getClassName());
        opened = Robolectric.buildActivity(DiversityActivity.class, next).setup();
        screens.add(opened);
        return opened.get();
    }

    private static ShadowNfcAdapter nfc(Activity activity) {
        return shadowOf(NfcAdapter.getDefaultAdapter(activity));
    }

    private static void tapNext(DiversityActivity diversity) {
        diversity.findViewById(R.id.diversity_tutorial_btn_next).performClick();
        AppDriver.settle();
    }

    private static Fragment screen(DiversityActivity diversity) {
        return diversity.getFragmentManager().findFragmentById(R.id.diversity_container);
    }

    private static ViewAnimator flipper(DiversityActivity diversity) {
        return (ViewAnimator) diversity.findViewById(R.id.diversity_nfc_container);
    }

    private static android.app.Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static void tap(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppDriver.settle();
    }

    /** The app's client id on the broker (made by the reader screen). */
    private String clientId() {
        return context.getSharedPreferences("diversity", 0).getString("uuid", null);
    }

    /** Holds the phone on the tag until the exhibit granted the session; answers the app's client id. */
    private String holdOn(ShadowNfcAdapter nfc, ExhibitTag tag) {
        String me = clientId();
        assertTrue(AppDriver.until(() -> connected(me)));
        nfc.dispatchTagDiscovered(tag.tag);
        assertTrue(peer.received.toString(), AppDriver.until(() -> peer.granted(me)));
        assertTrue(AppDriver.until(() -> peer.received.contains("requestconnection 2," + tag.box + "," + tag.item + "," + me)));
        return me;
    }

    /** True while the app's client is connected to the broker. */
    private static boolean connected(String clientId) {
        return broker.listConnectedClients().stream().anyMatch(c -> clientId.equals(c.getClientID()));
    }

    /** A whole visit at one exhibit: every choice to the last, then the phone taken away. */
    private void session(DiversityActivity diversity, ExhibitTag tag) throws Exception {
        ShadowNfcAdapter nfc = nfc(diversity);
        nfc.setEnabled(true);
        tapNext(diversity);
        String me = holdOn(nfc, tag);
        String choice;
        do {
            choice = peer.select(me);
        } while (choice.startsWith("f_"));
        for (String id : choice.substring(2).split(",")) {
            assertTrue(id.isEmpty() || AppDriver.until(() -> diversity.loadBitmap(id) != null));
        }
        AppDriver.settle();
        tag.present = false;
        assertTrue(AppDriver.until(() -> screen(diversity) instanceof DiversityFinishFragment));
        AppDriver.settle();
    }

    /** True once the app logged a visit to the screen of this view code. */
    private boolean logged(String viewCode) {
        synchronized (server) {
            return server.accessLogs.stream().anyMatch(log -> viewCode.equals(log.optString("view_code")));
        }
    }

    // --- the services the app starts

    /** The next service the app started with this action; it must name the service that takes it. */
    private Intent startedService(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no service started with " + action, intent);
        } while (!action.equals(intent.getAction()));
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        assertEquals(DiversityResponseService.class.getName(), info.serviceInfo.name);
        return intent;
    }

    /** The finish screen's report of a visitor's choices. */
    private static Intent report(String... ids) {
        return new Intent(FINISHED).setPackage("jp.mivinia")
                .putStringArrayListExtra("diversityContents", new ArrayList<String>(Arrays.asList(ids)));
    }

    /** Runs the service that the intent names, as the system would. */
    private void handle(Intent intent) {
        assertNotNull(context.getPackageManager().resolveService(intent, 0));
        Robolectric.buildIntentService(DiversityResponseService.class, intent).create().handleIntent().destroy();
    }

    // --- the exhibit's NFC tag

    /**
     * An exhibit's tag as the NFC service hands it to the app: NFC-A with an NDEF message of two
     * records, the box id and the item id. Robolectric's connect() always succeeds, so a tag taken
     * away shows as a read that finds no message.
     */
    static final class ExhibitTag implements InvocationHandler {
        final String box;
        final String item;
        final NdefMessage message;
        final Tag tag;
        volatile boolean present = true;

        ExhibitTag(String box, String item) {
            this.box = box;
            this.item = item;
            message = new NdefMessage(record(box), record(item));
            Bundle nfcA = new Bundle();
            nfcA.putShort("sak", (short) 0);
            nfcA.putByteArray("atqa", new byte[] {0x44, 0x00});
            Bundle ndef = new Bundle();
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                    new Class<?>[] {INfcTag.class}, this);
            tag = new Tag(new byte[] {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66},
                    new int[] {TagTechnology.NFC_A, TagTechnology.NDEF}, new Bundle[] {nfcA, ndef}, 1, 0L, service);
            // Robolectric's connect() leaves the tag unconnected; the NFC service would mark it so.
            tag.setConnectedTechnology(TagTechnology.NDEF);
        }

        private static NdefRecord record(String text) {
            return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "isNdef":
                case "isPresent":
                case "isTagUpToDate":
                    return true;
                case "ndefRead":
                    return present ? message : null;
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
            }
        }
    }
}
