package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioRecord;
import android.os.IBinder;

import com.dalratix.android.infosound.service.api.ByteTable;
import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.api.IInfoSoundService;
import com.dalratix.android.infosound.service.api.IInfosoundServiceStub;
import com.dalratix.android.infosound.service.api.ServiceClient;
import com.dalratix.android.infosound.service.api.ServiceIntentFactory;
import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.appinfo.db.FrameFilter;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.keyutil.AddressCipher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.SoundServer;

/**
 * The sound service's recognition jobs, through its binder as a client calls it: the microphone
 * (Robolectric's AudioRecord, fed PCM made here) and PCM the client sends, decoded by the decoder
 * stand-ins, frames routed to the activated app, and content resolved from the server stand-in.
 * The service refuses the app's licence, so the jobs begin behind it: the test writes the record
 * (and gives the client the key) that activation would have.
 */
@RunWith(AppTestRunner.class)
public class RecognitionJobsTest {
    private static final String PACKAGE = "jp.mivinia";

    private Application app;
    private SoundServer server;
    private final Events events = new Events();
    private IInfoSoundService service;

    @Before
    public void setUp() throws Exception {
        forgetServiceState();
        app = RuntimeEnvironment.getApplication();
        server = SoundServer.start();
        AppDriver.bindServices();
        service = bind();
        new ServiceClient(app, service).registerCallback(events);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Job 2 and the framing round trip: detection from the client's PCM starts only at 44100 or
     * 48000 Hz; the bytes, chars, ints and floats it sends are queued and decoded, and each frame
     * they carry reaches the client; once stopped, nothing more is taken.
     */
    @Test
    public void detectionFromTheClientsPcm() throws Exception {
        activatedAs(new JSONObject().put("AssignCode", "0201").put("Begin", "0100").put("End", "01FF")
                .put("EnableRawID", true));
        assertFalse(service.startDetectFromData(PACKAGE, 22050, 18667, 3));
        assertTrue(service.startDetectFromData(PACKAGE, 44100, 18667, 3));
        waitFor("state 3");
        assertTrue(service.isDetectingFromData(PACKAGE));

        short[] pcm = ook(44100, frame(0x01, 0x01, 0x42));
        byte[] bytes = new byte[pcm.length * 2];
        char[] chars = new char[pcm.length];
        int[] ints = new int[pcm.length];
        float[] floats = new float[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
            chars[i] = (char) pcm[i];
            ints[i] = pcm[i];
            floats[i] = pcm[i];
        }
        assertTrue(service.requestDetectFromByteData(PACKAGE, bytes));
        assertTrue(service.requestDetectFromCharData(PACKAGE, chars));
        assertTrue(service.requestDetectFromIntData(PACKAGE, ints));
        assertTrue(service.requestDetectFromFloatData(PACKAGE, floats));
        int queued = service.getRemainRequestedDetectDataSize(PACKAGE);
        assertTrue("queued " + queued, queued >= 0 && queued <= 4);
        assertTrue(AppDriver.until(() -> events.count("payload 0142") == 4));
        assertEquals(0, service.getRemainRequestedDetectDataSize(PACKAGE));

        service.stopDetectFromData(PACKAGE);
        waitFor("state 1");
        assertFalse(service.isDetectingFromData(PACKAGE));
        assertFalse(service.requestDetectFromIntData(PACKAGE, ints));
    }

    // ---------------------------------------------------------------------------------------

    /** A decoded frame as AddressCipher reads it: address subtype, ID bytes, check byte. */
    private static byte[] frame(int subtype, int... id) {
        byte[] frame = new byte[id.length + 2];
        frame[0] = (byte) subtype;
        int check = subtype;
        for (int i = 0; i < id.length; i++) {
            frame[1 + i] = (byte) id[i];
            check ^= id[i];
        }
        frame[frame.length - 1] = (byte) check;
        return frame;
    }

    /** The OOK decoder's default carrier: bin 209 of a 512-point FFT, one symbol per FFT. */
    private static short[] ook(int rate, byte[] payload) {
        return encode(512, rate, 209.0 * rate / 512, payload);
    }

    /** The ADSS2 decoder's carrier, with its symbol of about 10 ms. */
    private static short[] adss2(int rate, double carrier, byte[] payload) {
        return encode((rate / 100) & ~3, rate, carrier, payload);
    }

    /**
     * On-off keying as stubs/native/ook_frames.h frames it: silence, then 0xAA, 0x7E, the length,
     * the payload and its CRC-8 (polynomial 0x07), one bit per symbol, most significant first,
     * the carrier on for a 1; silence after.
     */
    private static short[] encode(int symbol, int rate, double carrier, byte[] payload) {
        int[] bytes = new int[payload.length + 4];
        bytes[0] = 0xAA;
        bytes[1] = 0x7E;
        bytes[2] = payload.length;
        int crc = crc8(0, payload.length);
        for (int i = 0; i < payload.length; i++) {
            bytes[3 + i] = payload[i] & 0xFF;
            crc = crc8(crc, payload[i] & 0xFF);
        }
        bytes[bytes.length - 1] = crc;
        int lead = 2 * symbol + symbol / 3;
        short[] pcm = new short[lead + (bytes.length * 8 + 2) * symbol];
        Random noise = new Random(symbol);
        for (int bit = 0; bit < bytes.length * 8; bit++) {
            if ((bytes[bit / 8] >> (7 - bit % 8) & 1) != 0) {
                for (int n = lead + bit * symbol; n < lead + (bit + 1) * symbol; n++) {
                    pcm[n] = (short) Math.round(8000 * Math.sin(2 * Math.PI * carrier * n / rate));
                }
            }
        }
        for (int n = 0; n < pcm.length; n++) {
            pcm[n] += (short) (noise.nextInt(601) - 300);
        }
        return pcm;
    }

    private static int crc8(int crc, int value) {
        crc ^= value;
        for (int b = 0; b < 8; b++) {
            crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
        }
        return crc;
    }

    /**
     * Writes the record a successful activation of the app would have made, with the given
     * AcceptRange rules, and gives the client the key activation would have handed it.
     */
    private void activatedAs(JSONObject... ranges) throws Exception {
        Key key = Crypto.deriveDeviceKey(app, PACKAGE);
        ServiceInfo info = new ServiceInfo();
        info.assignCode = PACKAGE;
        info.timestamp = System.currentTimeMillis();
        info.payload = key.getEncoded();
        info.keyBytes = ByteTable.table;
        JSONArray rules = new JSONArray();
        for (JSONObject range : ranges) {
            rules.put(range);
        }
        info.providerConfig = new JSONObject()
                .put("PackageName", PACKAGE)
                .put("ProviderCode", "MIVINIA01")
                .put("ServerTokenSecret", "held by the provider")
                .put("AcceptRange", rules)
                .put("AcceptMessage", new JSONArray().put(new JSONObject().put("Type", "*").put("Priority", 1)))
                .toString();
        assertTrue(new FrameFilter(app).setApplicationData2(info));
        Method save = Class.forName("com.dalratix.android.infosound.service.api.KeyStorage")
                .getDeclaredMethod("saveKey", Context.class, Key.class);
        save.setAccessible(true);
        save.invoke(null, app, key);
    }

    /** Waits for the service to report the event to this client. */
    private void waitFor(String event) {
        assertTrue("no \"" + event + "\" in " + events.seen + "; server: " + server.log,
                AppDriver.until(() -> events.has(event)));
    }

    /** Binds the service as a client does and returns its interface. */
    private IInfoSoundService bind() {
        IBinder[] bound = new IBinder[1];
        app.bindService(ServiceIntentFactory.createIntent(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(AppDriver.until(() -> bound[0] != null));
        return IInfosoundServiceStub.asInterface(bound[0]);
    }

    /** The service's databases, lists and keys live in static fields: a fresh install each test. */
    private static void forgetServiceState() throws Exception {
        String base = "com.dalratix.android.infosound.service.";
        for (String name : new String[] {"appinfo.db.AppInfoDatabase", "history.ContentDatabase",
                "history.CouponDatabase", "history.CacheImportDatabase", "history.ContentInfoDatabase",
                "history.RelationDatabase", "history.PreviewDatabase", "history.StampRallyDatabase",
                "history.HistoryDatabase", "history.PrefetchDatabase"}) {
            set(Class.forName(base + name), "instance", null);
        }
        set(Class.forName(base + "appinfo.db.AppInfoDatabase"), "cache", null);
        set(Class.forName(base + "util.DeviceIdStore"), "cachedDeviceId", null);
        set(Class.forName(base + "api.KeyStorage"), "key", null);
        Class.forName(base + "serverlist.ServerListCache").getMethod("clear").invoke(null);
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** What the service reported to this client, one line a callback; content results kept. */
    static final class Events implements ClientListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final List<ApiResult> results = Collections.synchronizedList(new ArrayList<ApiResult>());

        boolean has(String line) {
            return seen.contains(line);
        }

        long count(String line) {
            synchronized (seen) {
                return seen.stream().filter(line::equals).count();
            }
        }

        @Override public void onCode(int code) { seen.add("activated " + code); }
        @Override public void onPair(int contentId, int updateState) { seen.add("updated " + contentId + " " + updateState); }
        @Override public void onFlag(boolean registered) { seen.add("registered " + registered); }
        @Override public void onLevel(int contentId) { seen.add("added " + contentId); }
        @Override public void onInfo(int contentId, int updateType, String url) { seen.add("wait " + contentId + " " + url); }
        @Override public void onData(int state, int reason, ErrorParcel error) { seen.add("state " + state + (error != null ? " error " + error.getCode() : "")); }
        @Override public void onArray(int[] contentIds) { seen.add("deleted " + java.util.Arrays.toString(contentIds)); }
        @Override public void onTriple(int updateType, int readCount, int skipCount) { seen.add("imported " + updateType + " " + readCount + " " + skipCount); }
        @Override public void onPayload(byte[] payload) { seen.add("payload " + AddressCipher.toHexString(payload)); }
        @Override public void onEvent(int result) { seen.add("client check " + result); }
        @Override public void onState(int error) { seen.add("decode error " + error); }
        @Override public void onBytes(int contentId, ApiResult result) { results.add(result); seen.add("content " + contentId); }
        @Override public void onError(ErrorParcel error) { seen.add("recording error " + error.getCode()); }
        @Override public void onResult(int state, int reason, ErrorParcel error) { seen.add("resolve " + state); }
        @Override public void onFailure(ErrorParcel error) { seen.add("detecting error"); }
        @Override public void onMode(int status) { seen.add("server list " + status); }
        @Override public void onStatus(int status) { seen.add("server token " + status); }
    }
}
