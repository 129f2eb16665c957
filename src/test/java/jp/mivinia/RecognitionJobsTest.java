/*
 * Drives the sound service's recognition through its binder, the way a client calls it. Each test
 * first writes an activation record with AcceptRange and AcceptMessage rules and saves the app's
 * key. It then feeds audio in one of two ways: through Robolectric's AudioRecord by way of
 * Microphone, or as PCM the test sends. Events, registered once in setUp, turns every callback
 * into a line of text. waitFor, added and count poll those lines, while the server's log shows
 * which requests resolution made. Frames are built by frame and turned into OOK or ADSS2 audio by
 * encode. contentInfo decrypts synchronous results with the saved key.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.dalratix.android.adss2decoder.DecoderRoundTripTest;
import com.dalratix.android.infosound.service.api.ByteTable;
import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.api.IInfoSoundService;
import com.dalratix.android.infosound.service.api.ServiceClient;
import com.dalratix.android.infosound.service.api.ServiceIntentFactory;
import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.error.ServerConnectError;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.api.message.UrlMessage;
import com.dalratix.android.infosound.service.appinfo.db.FrameFilter;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.keyutil.AddressCipher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import jp.co.dalratix.infosound.client.InfoSoundClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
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
    /**
     * The app's own package. Every service call passes it as the caller.
     */
    private static final String PACKAGE = "jp.mivinia";
    /** A second client app of the service. */
    private static final String OTHER = "org.example.soundclient";
    /** The raw-ID rule: 2-byte IDs of address 03, any, handed to the app as they are. */
    private static final String RAW_ID = "{'AssignCode':'0203','Begin':'*','End':'*','EnableRawID':true}";
    /** The history rule: 2-byte IDs 0100 to 01FF of address 01, resolved into the history. */
    private static final String HISTORY = "{'AssignCode':'0201','Begin':'0100','End':'01FF','EnableHistory':true}";

    private Application app;
    private SoundServer server;
    /**
     * Registered with the service once per test, so every line in it belongs to this client.
     */
    private final Events events = new Events();
    private IInfoSoundService service;
    /** The key activation gave the app. */
    private Key key;
    /** Whether the test detects from PCM it sends. */
    private boolean detects;

    @Before
    public void setUp() throws Exception {
        // The service's state is cleared before binding, so no activation or cache from an earlier
        // test carries over.
        AppDriver.forgetSoundServiceState();
        app = RuntimeEnvironment.getApplication();
        server = SoundServer.start();
        AppDriver.bindServices();
        service = AppDriver.bindSoundService();
        // The callback is registered before any test step, so no event from activation or
        // detection is missed.
        new ServiceClient(app, service).registerCallback(events);
    }

    @After
    public void tearDown() throws Exception {
        // Removes the Microphone provider, so the next test's recorders do not hear this one's
        // sound.
        ShadowAudioRecord.clearSource();
        // the decoding thread waits for PCM until it is stopped
        if (detects) {
            service.stopDetectFromData(PACKAGE);
        }
    }

    /**
     * Through the app's own client: its licence is refused, then (behind activation) it
     * starts the microphone, which first refreshes the stale server list, token and client list.
     * The OOK decoder records at 44.1 kHz; the frame it hears reaches the app as its hex ID. The
     * service starts only from idle; the client's release stops it, a second start finds the lists
     * fresh, and the service going away forces the recorder to stop.
     */
    @Test
    public void microphoneRecognitionThroughTheAppsClient() throws Exception {
        // The handler runs on the main looper while the test thread polls, so the list is
        // synchronized.
        List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
        // The looper recycles a Message after dispatch, so a copy is kept for later reading.
        Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));
        InfoSoundClient client = new InfoSoundClient(app, handler);
        assertTrue(AppDriver.until(() -> !messages.isEmpty()));
        // The first message, before any activation, carries what 3.
        assertEquals(3, messages.remove(0).what);

        activatedAs(RAW_ID);
        // Played once, not looped, so the frame is heard a single time and then silence follows.
        Microphone mic = Microphone.playing(rate -> ook(rate, frame(0x03, 0x12, 0x34)), false);
        assertTrue(client.isReady());
        assertTrue(server.log.contains("GET /load-balancing/LB-list.json -> 200"));
        assertTrue(server.log.contains("GET /load-balancing/token/MIVINIA01.enc -> 403"));
        assertTrue(server.log.contains("GET /load-balancing/client-list2.json -> 200"));
        // A frame's ID bytes reach the handler as hex: frame(0x03, 0x12, 0x34) is the bytes 03 12
        // 34 25 and arrives as "1234".
        assertTrue(AppDriver.until(() -> messages.stream().anyMatch(m -> m.what == 0 && "1234".equals(m.obj))));
        // Only one recorder was opened, at 44.1 kHz, the OOK decoder's rate.
        assertEquals(Collections.singletonList(44100), mic.rates);
        assertTrue(client.isRunning());
        // A second start is refused while recording is already running.
        assertFalse(service.startRecordingWithoutCarrierFreq(PACKAGE, 0, 3));

        client.release();
        waitFor("state 1");
        assertFalse(service.isRecording(PACKAGE));
        server.log.clear();
        assertTrue(client.isReady());
        // After the log is cleared, a new isReady makes no list requests, because the lists
        // fetched earlier are still fresh.
        assertFalse(server.log.stream().anyMatch(line -> line.contains("LB-list.json") || line.contains("client-list2")));
        // A second recorder is opened, so recording resumed after the restart.
        assertTrue(AppDriver.until(() -> mic.rates.size() == 2));

        // Destroying the service directly must release the last recorder it opened.
        AppDriver.soundService.onDestroy();
        assertTrue(AppDriver.until(() -> mic.last.getState() == AudioRecord.STATE_UNINITIALIZED));
    }

    /**
     * The framing round trip: detection from the client's PCM starts only at 44100 or
     * 48000 Hz; the bytes, chars, ints and floats it sends are queued and decoded, and each frame
     * they carry reaches the client; once stopped, nothing more is taken. With the ADSS2 decoder
     * it hears the carrier it was started with.
     */
    @Test
    public void detectionFromTheClientsPcm() throws Exception {
        activatedAs(RAW_ID);
        detects = true;
        // 22050 Hz is refused; only 44100 or 48000 start detection.
        assertFalse(service.startDetectFromData(PACKAGE, 22050, 18667, 3));
        assertTrue(service.startDetectFromData(PACKAGE, 44100, 18667, 3));
        waitFor("state 3");
        assertTrue(service.isDetectingFromData(PACKAGE));

        short[] pcm = ook(44100, frame(0x03, 0x01, 0x42));
        // Each sample is split little-endian, low byte first: -2 (0xFFFE) becomes FE then FF.
        // Chars keep the same 16 bits, and ints and floats keep the value.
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
        // The decoder may already have taken some of the four buffers, so anywhere from 0 to 4
        // remain queued.
        assertTrue("queued " + queued, queued >= 0 && queued <= 4);
        // Each of the four encodings carries the same frame, so its payload is reported four
        // times.
        assertTrue(AppDriver.until(() -> events.count("payload 0142") == 4));
        assertEquals(0, service.getRemainRequestedDetectDataSize(PACKAGE));

        service.stopDetectFromData(PACKAGE);
        waitFor("state 1");
        assertFalse(service.isDetectingFromData(PACKAGE));
        // Once detection has stopped, new PCM is refused rather than queued.
        assertFalse(service.requestDetectFromIntData(PACKAGE, ints));

        // the ADSS2 decoder at 48 kHz, on the carrier detection starts with (a new "state 3" awaited)
        events.seen.clear();
        // Decoder type 0 is ADSS2 and type 1 is OOK, as the other tests also use them.
        service.setDecoderType(PACKAGE, 0);
        assertTrue(service.startDetectFromData(PACKAGE, 48000, 20000, 3));
        waitFor("state 3");
        // At 48 kHz an ADSS2 symbol is (48000 / 100) & ~3 = 480 samples, which is 10 ms.
        short[] adss2 = adss2(48000, 20000, frame(0x03, 0x48, 0x00));
        float[] samples = new float[adss2.length];
        for (int i = 0; i < adss2.length; i++) {
            samples[i] = adss2[i];
        }
        assertTrue(service.requestDetectFromFloatData(PACKAGE, samples));
        waitFor("payload 4800");
    }

    /**
     * With the ADSS2 decoder the microphone opens at 48 kHz and hears the carrier set
     * (20000 Hz), not another; the states and the signal intensity read while it records; the OOK
     * decoder takes 44.1 kHz.
     */
    @Test
    public void decoderSettingsAndStates() throws Exception {
        activatedAs(RAW_ID);
        // Looped audio plays a 16000 Hz frame, then a 20000 Hz frame. Only the carrier recording
        // was started with may be decoded.
        Microphone mic = Microphone.playing(rate -> concat(adss2(rate, 16000, frame(0x03, 0x16, 0x00)),
                adss2(rate, 20000, frame(0x03, 0x20, 0x00))), true);
        service.setDecoderType(PACKAGE, 0);
        assertTrue(service.startRecording(PACKAGE, 0, 20000, 3));
        waitFor("payload 2000");
        assertFalse(events.has("payload 1600"));
        assertEquals(48000, (int) mic.rates.get(0));
        assertTrue(service.isRecording(PACKAGE));
        // The recording parameter read back is the notify mode passed to startRecording.
        assertEquals(3, service.getRecordingParam(PACKAGE));
        assertFalse(service.isDetectingFromData(PACKAGE));
        assertFalse(service.isResolving(PACKAGE));
        service.useSignalIntensity(PACKAGE, true);
        // Intensity is read only after useSignalIntensity turns it on. It is polled until the
        // looped sound drives it above 10, and it reads 0 after stopping.
        assertTrue(AppDriver.until(() -> intensity() > 10));
        service.stopRecording(PACKAGE);
        waitFor("state 1");
        assertEquals(0, service.getSignalIntensity(PACKAGE));

        service.setCarrierFreq(PACKAGE, 16000);
        // Without a carrier argument, recording uses the one setCarrierFreq stored, so the 16000
        // Hz frame is now heard.
        assertTrue(service.startRecordingWithoutCarrierFreq(PACKAGE, 0, 3));
        waitFor("payload 1600");
        service.stopRecording(PACKAGE);
        // events is not cleared, so the second stop makes two "state 1" lines.
        assertTrue(AppDriver.until(() -> events.count("state 1") == 2));

        service.setDecoderType(PACKAGE, 1);
        // A new Microphone replaces the provider, so rates.get(0) below is the OOK recorder's
        // rate.
        mic = Microphone.playing(rate -> ook(rate, frame(0x03, 0x0A, 0x0B)), true);
        assertTrue(service.startRecording(PACKAGE, 0, 18667, 3));
        waitFor("payload 0A0B");
        assertEquals(44100, (int) mic.rates.get(0));
        service.stopRecording(PACKAGE);
    }

    /**
     * On a microphone that cannot record at 48 kHz: the ADSS2 recorder falls back to
     * 44.1 kHz, and its decoder hears at that rate.
     */
    @Test
    @Config(shadows = MicrophoneWithout48k.class)
    public void recordingFallsBackTo44kWithout48k() throws Exception {
        activatedAs(RAW_ID);
        // The mic is set before recording starts, since the shadow's reads go through this static
        // field.
        MicrophoneWithout48k.mic = new Microphone(rate -> adss2(rate, 18667, frame(0x03, 0x44, 0x10)), true);
        service.setDecoderType(PACKAGE, 0);
        assertTrue(service.startRecording(PACKAGE, 0, 18667, 3));
        waitFor("payload 4410");
        // The 48000 Hz recorder fails in native_setup and is never read. Only the 44.1 kHz
        // fallback reaches the Microphone, where an ADSS2 symbol is 440 samples.
        assertEquals(Collections.singletonList(44100), MicrophoneWithout48k.mic.rates);
        service.stopRecording(PACKAGE);
        waitFor("state 1");
    }

    /**
     * With a time limit (the first argument, in ms of audio): the recording ends at the
     * first frame the app takes, or, hearing none, at its limit.
     */
    @Test
    public void timedRecordingEndsAtItsFirstFrameOrItsLimit() throws Exception {
        activatedAs(RAW_ID);
        Microphone.playing(rate -> ook(rate, frame(0x03, 0x77, 0x01)), true);
        // The 60000 ms limit is never reached: the frame ends the recording, so the looped sound
        // is taken only once.
        assertTrue(service.startRecording(PACKAGE, 60000, 18667, 3));
        waitFor("payload 7701");
        waitFor("state 1");
        assertEquals(1, events.count("payload 7701"));

        // An empty, unlooped sound gives only silence, so the 3000 ms limit ends the recording,
        // with reason 1.
        Microphone.playing(rate -> new short[0], false);
        assertTrue(service.startRecording(PACKAGE, 3000, 18667, 3));
        waitFor("state 1 after 1");
    }

    /**
     * The AcceptRange rule: a frame is taken when its address and ID fall in a rule of
     * the app (Begin..End, or Bundle); one outside every rule is dropped. Every app whose rules
     * take a frame hears of it; once its content is resolved, the AcceptMessage rules (detail
     * type, then priority) pick the app whose history keeps it.
     */
    @Test
    public void framesAreRoutedByTheAppsRules() throws Exception {
        // This app takes address 01 with IDs 0100 to 01FF, plus 0250 by bundle. OTHER takes the
        // same range but accepts only URLMessage, at priority 2.
        activatedAs(HISTORY, "{'AssignCode':'0201','Bundle':['0250']}");
        activated(OTHER, "{'Type':'URLMessage','Priority':2}", HISTORY);
        detecting(3);
        // 0260 is outside the range and the bundle, and address 07 has no rule, so both are
        // dropped. Only 0101 is added, and it becomes page.
        hear(frame(0x01, 0x02, 0x60), frame(0x07, 0x01, 0x01), frame(0x01, 0x01, 0x01));
        int page = added();
        hear(frame(0x01, 0x02, 0x50), frame(0x01, 0x01, 0x10));
        int inBundle = added();
        int gift = added();
        // Three frames in all reached this client: 0101, 0250 and 0110.
        assertEquals(3, events.count(line -> line.startsWith("added") || line.startsWith("payload")));

        for (int id : new int[] {page, inBundle, gift}) {
            // Server mode resolves each one. Its detail type then decides whose history keeps it:
            // the URL page goes to OTHER, while the bundle entry and the gift stay here.
            contentInfo(id, 2);
        }
        assertTrue(idsOf(OTHER).contains(page));
        assertFalse(idsOf(PACKAGE).contains(page));
        assertTrue(idsOf(PACKAGE).containsAll(java.util.Arrays.asList(inBundle, gift)));
        assertFalse(idsOf(OTHER).contains(gift));
    }

    /**
     * The events of a detection. A raw ID goes to the app as its payload (hex); an ID of
     * the history is added, then updated when heard again; in mode 1 its content info is sent
     * with the detection.
     */
    @Test
    public void recognitionEventsReachTheClient() throws Exception {
        activatedAs(HISTORY, RAW_ID);
        detecting(3);
        // Address 03 falls under the raw-ID rule, so ABCD goes straight to the client as a
        // payload.
        hear(frame(0x03, 0xAB, 0xCD));
        waitFor("payload ABCD");
        hear(frame(0x01, 0x01, 0x01));
        int id = added();
        // Hearing an ID already in the history reports it as updated, not added again.
        hear(frame(0x01, 0x01, 0x01));
        assertTrue(AppDriver.until(() -> events.count(line -> line.startsWith("updated " + id)) == 1));

        service.stopDetectFromData(PACKAGE);
        waitFor("state 1");
        // In mode 1 the content result arrives with the detection, with no separate request.
        detecting(1);
        hear(frame(0x01, 0x01, 0x02));
        assertTrue(AppDriver.until(() -> !events.results.isEmpty()));
        assertEquals("http://www.site.example/hall-b", url(events.results.get(0)));
    }

    /**
     * Content resolution with the fetch modes: cache only asks no server; server mode
     * resolves the ID to its content server, then fetches the content info, and answers the
     * same request from the response cache; forced mode asks again; the history keeps the result.
     */
    @Test
    public void contentInfoByFetchMode() throws Exception {
        activatedAs(HISTORY);
        detecting(3);
        hear(frame(0x01, 0x01, 0x01));
        int id = added();
        server.log.clear();
        // Cache-only mode on a content not yet resolved gives no owner and makes no request.
        assertNull(contentInfo(id, 1).getData().getOwner());
        assertTrue(server.log.isEmpty());

        assertEquals("http://www.site.example/hall-a", url(contentInfo(id, 2)));
        // Server mode first asks the registry for the content's server, then asks that server for
        // the info.
        assertEquals(java.util.Arrays.asList("POST /registry/getServiceDescription -> 200", "POST /contents/info -> 200"),
                server.log);
        assertEquals("http://www.site.example/hall-a", url(contentInfo(id, 2)));
        // The same request is answered from the response cache, so the log stays at 2.
        assertEquals(2, server.log.size());
        assertEquals("http://www.site.example/hall-a", url(contentInfo(id, 3)));
        // Forced mode repeats both requests, making 4.
        assertEquals(4, server.log.size());
        server.log.clear();
        // Cache-only now finds the result the history kept.
        assertEquals("http://www.site.example/hall-a", url(contentInfo(id, 1)));
        assertTrue(server.log.isEmpty());
    }

    /**
     * Content resolution, asynchronously: the result comes to the client's callback and as the broadcast to
     * its package; a request cancelled while the server is slow ends with error 8.
     */
    @Test
    public void contentInfoAsynchronouslyAndCancelled() throws Exception {
        activatedAs(HISTORY);
        detecting(3);
        hear(frame(0x01, 0x01, 0x01));
        int first = added();
        hear(frame(0x01, 0x01, 0x02));
        int second = added();

        service.requestContentInfo(PACKAGE, first, 2);
        // The asynchronous result comes back through onBytes, which records it before its
        // "content" line.
        waitFor("content " + first);
        assertEquals("http://www.site.example/hall-a", url(events.results.get(0)));
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.dalratix.android.infosoundservice.intent.action.SEND_CONTENTINFO".equals(i.getAction()))
                .findFirst().get();
        assertEquals(PACKAGE, sent.getPackage());
        assertEquals(first, sent.getIntExtra("com.dalratix.android.infosoundservice.intent.extra.CONTENT_ID", -1));
        assertNotNull(sent.getByteArrayExtra("com.dalratix.android.infosoundservice.intent.extra.CONTENT_INFO_RESULT"));

        // Server replies are delayed by 1.5 s, so the request is still open when it is cancelled.
        server.delayMs = 1500;
        service.requestContentInfo(PACKAGE, second, 3);
        // Waits until the registry request is held by the server, so the cancel finds resolution
        // running.
        assertTrue(AppDriver.until(() -> server.held.containsValue("/registry/getServiceDescription")));
        assertTrue(service.isResolving(PACKAGE));
        service.cancelRequestContentInfo(PACKAGE, second);
        waitFor("content " + second);
        // A cancelled request still reports its content, with error 8.
        assertEquals(8, events.results.get(1).getError().getCode());
    }

    /**
     * Each Detail type the parsers read: resolved from the server with its parts (the
     * stamp rally's card and stamps, the relation's content), kept in the history databases and
     * read back from them alone.
     */
    @Test
    public void eachDetailTypeIsResolvedAndKept() throws Exception {
        activatedAs(HISTORY);
        detecting(3);
        String[] types = {"GiftMessage", "StampMessage", "StampBookMessage", "PrefetchMessage",
            "PreviewMessage", "RelationMessage", "URLMessage"};
        int[] ids = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            // IDs 0110 to 0116 give the content of each type, in the order of types.
            hear(frame(0x01, 0x01, 0x10 + i));
            ids[i] = added();
        }
        // Pass 2 fills the history from the server. Pass 1 then reads each type back from the
        // history alone.
        for (int pass = 2; pass >= 1; pass--) {
            for (int i = 0; i < types.length; i++) {
                ApiResult result = contentInfo(ids[i], pass);
                assertNull(types[i] + ": " + result.getError(), result.getError());
                assertEquals(types[i], result.getData().getOwner().getType());
            }
        }
        String gift = contentInfo(ids[0], 1).getData().getOwner().toString();
        assertTrue(gift, gift.contains("http://images.example/gift.png"));
        String book = contentInfo(ids[2], 1).getData().getOwner().toString();
        assertTrue(book, book.contains("http://images.example/stamp-a.png") && book.contains("http://images.example/stamp-b.png")
                && book.contains("http://images.example/card.png"));
        String relation = contentInfo(ids[5], 1).getData().getOwner().toString();
        assertTrue(relation, relation.contains("http://www.site.example/hall-a"));
        String radio = contentInfo(ids[6], 1).getData().getOwner().toString();
        // The URLMessage's content holds 801.
        assertTrue(radio, radio.contains("801"));
    }

    /**
     * The expiry rules of the response cache: an Expire already past is asked again each time; a
     * cached answer of the Default policy lasts until its Expire, however old; one of the hourly,
     * daily, monthly or yearly policy lasts until the next hour, day, month or year begins.
     */
    @Test
    public void cacheExpiryPolicies() throws Exception {
        activatedAs(HISTORY);
        detecting(3);
        String[] names = {"0120", "0110", "0121", "0122", "0123", "0124"};
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // IDs are hex: "0120" gives frame(0x01, 0x01, 0x20), which is ID 0120.
            hear(frame(0x01, 0x01, Integer.parseInt(names[i].substring(2), 16)));
            ids[i] = added();
        }
        for (int id : ids) {
            contentInfo(id, 2);
        }
        // fresh: only the content whose Expire has passed is asked again
        boolean[] fetched = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            fetched[i] = fetchesContent(ids[i]);
        }
        // Only 0120's Expire has passed, so only it is asked for again while the rest are fresh.
        assertEquals("[true, false, false, false, false, false]", java.util.Arrays.toString(fetched));

        // a year old (Default), an hour, a day, a month and a year old (the policies)
        long hour = 3600000L;
        long day = 24 * hour;
        // Ages by index: 400 days for the Default policy, then 1 hour 1 minute, 1 day 1 hour, 32
        // days and 367 days. Each policy age is past its next hour, day, month or year boundary.
        // Index 0 is never aged and keeps its earlier true.
        long[] ages = {0, 400 * day, hour + 60000, day + hour, 32 * day, 367 * day};
        for (int i = 1; i < names.length; i++) {
            cachedAgo(names[i], ages[i]);
            fetched[i] = fetchesContent(ids[i]);
        }
        assertEquals("[true, false, true, true, true, true]", java.util.Arrays.toString(fetched));
    }

    /** A server error reaches the client as its error: an ID the server does not know is a 404. */
    @Test
    public void serverErrorReachesTheClient() throws Exception {
        activatedAs(HISTORY);
        detecting(3);
        // ID 0199 lies in the history range but is not known to the server.
        hear(frame(0x01, 0x01, 0x99));
        int id = added();
        service.requestContentInfo(PACKAGE, id, 2);
        waitFor("content " + id);
        ErrorParcel error = events.results.get(0).getError();
        assertTrue(error instanceof ServerConnectError);
        assertEquals(404, ((ServerConnectError) error).getConnectCode());
        // The 404 comes from the registry step, before any content request.
        assertTrue(server.log.contains("POST /registry/getServiceDescription -> 404"));
    }

    // ---------------------------------------------------------------------------------------

    /** Starts detection from the client's PCM at 44.1 kHz, with the given notify mode. */
    private void detecting(int mode) throws Exception {
        // Counting earlier "state 3" lines means a second detection in the same test waits for its
        // own report.
        long before = events.count("state 3");
        // Marks detection as running, so tearDown stops its decoding thread.
        detects = true;
        assertTrue(service.startDetectFromData(PACKAGE, 44100, 18667, mode));
        assertTrue(AppDriver.until(() -> events.count("state 3") > before));
    }

    /** Sends the frames, one after another, as the client's PCM (the OOK decoder's carrier). */
    private void hear(byte[]... frames) throws Exception {
        short[][] parts = new short[frames.length][];
        for (int i = 0; i < frames.length; i++) {
            // Each frame becomes its own OOK burst at 44.1 kHz. The bursts are joined end to end
            // and sent as one int buffer.
            parts[i] = ook(44100, frames[i]);
        }
        short[] pcm = concat(parts);
        int[] ints = new int[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            ints[i] = pcm[i];
        }
        assertTrue(service.requestDetectFromIntData(PACKAGE, ints));
    }

    /** Waits for the next content the service reports added, and returns its id. */
    private int added() {
        // A one-element array lets the lambda hand the id back out.
        int[] seen = {0};
        assertTrue("nothing added: " + events.seen, AppDriver.until(() -> {
            synchronized (events.seen) {
                for (String line : events.seen) {
                    // taken makes each call return the next added id not returned before, in the
                    // order reported. The id is read after the 6 characters of "added ".
                    if (line.startsWith("added ") && !events.taken.contains(line)) {
                        events.taken.add(line);
                        seen[0] = Integer.parseInt(line.substring(6));
                        return true;
                    }
                }
                return false;
            }
        }));
        return seen[0];
    }

    /** The content info of the content, fetched synchronously, decrypted with the app's key. */
    private ApiResult contentInfo(int id, int fetchMode) throws Exception {
        byte[] sealed = service.getContentInfo(PACKAGE, id, fetchMode);
        // The result comes back sealed. It is decrypted with the key activatedAs saved and a fixed
        // IV.
        return (ApiResult) Crypto.decryptObject(sealed, key, Crypto.toIvSpec("012345678901234"));
    }

    /** Whether the content info of the content (server mode) is asked of the server. */
    private boolean fetchesContent(int id) throws Exception {
        // Counts only content-info posts, so registry requests and cache hits do not count as
        // fetches.
        long before = server.log.stream().filter("POST /contents/info -> 200"::equals).count();
        assertNull(contentInfo(id, 2).getError());
        return server.log.stream().filter("POST /contents/info -> 200"::equals).count() > before;
    }

    /** Makes the service's cached answer for the content ID as old as given, as time would. */
    private static void cachedAgo(String contentId, long millis) throws Exception {
        // Walks the service's private fields down to the response cache's entries by reflection.
        Object manager = field(AppDriver.soundService, "taskManager");
        Object cache = field(field(manager, "tokenHolder"), "requestConfig");
        for (Object entry : (List<?>) field(cache, "entries")) {
            if (contentId.equals(field(entry, "id"))) {
                Field time = entry.getClass().getDeclaredField("updateTime");
                time.setAccessible(true);
                // Moves updateTime back by millis, so the entry looks that much older without
                // waiting.
                time.set(entry, new java.util.Date(((java.util.Date) time.get(entry)).getTime() - millis));
            }
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String url(ApiResult result) {
        // Assumes the result's owner is a UrlMessage; any other type throws ClassCastException.
        return ((UrlMessage) result.getData().getOwner()).getUrl();
    }

    private List<?> idsOf(String packageName) {
        try {
            return service.getContentIDList(packageName, null);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** A decoded frame as AddressCipher reads it: address subtype, ID bytes, check byte. */
    private static byte[] frame(int subtype, int... id) {
        byte[] frame = new byte[id.length + 2];
        frame[0] = (byte) subtype;
        int check = subtype;
        for (int i = 0; i < id.length; i++) {
            frame[1 + i] = (byte) id[i];
            // The check byte is the XOR of subtype and ID bytes: 03, 12, 34 gives 0x03 ^ 0x12 ^
            // 0x34 = 0x25.
            check ^= id[i];
        }
        frame[frame.length - 1] = (byte) check;
        return frame;
    }

    private int intensity() {
        try {
            return service.getSignalIntensity(PACKAGE);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the parts in order into one array of their total length. No parts gives an empty
     * array.
     */
    private static short[] concat(short[]... parts) {
        int length = 0;
        for (short[] part : parts) {
            length += part.length;
        }
        short[] all = new short[length];
        int at = 0;
        for (short[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    /**
     * Robolectric's microphone: each recorder hears the PCM made for the rate it was opened at,
     * once or over and over, then silence; a second of audio takes a fiftieth of a second.
     */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
        /**
         * The sample rate of every recorder opened, in order, including ones opened after the
         * first.
         */
        final List<Integer> rates = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * The most recently opened recorder, read from the test thread while the recorder thread
         * sets it.
         */
        volatile AudioRecord last;
        private final java.util.function.IntFunction<short[]> sound;
        private final boolean loop;
        /**
         * Keyed by identity, so each recorder gets its own source and read position, even when
         * recorders are equal.
         */
        private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources =
                Collections.synchronizedMap(new IdentityHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>());

        Microphone(java.util.function.IntFunction<short[]> sound, boolean loop) {
            this.sound = sound;
            this.loop = loop;
        }

        static Microphone playing(java.util.function.IntFunction<short[]> sound, boolean loop) {
            Microphone mic = new Microphone(sound, loop);
            // Installed as Robolectric's provider, so every AudioRecord opened afterwards reads
            // from this sound.
            ShadowAudioRecord.setSourceProvider(mic);
            return mic;
        }

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
            return sources.computeIfAbsent(record, r -> {
                rates.add(r.getSampleRate());
                last = r;
                // The PCM is made once per recorder, at that recorder's own rate.
                short[] pcm = sound.apply(r.getSampleRate());
                int[] at = {0};
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        for (int i = 0; i < size; i++) {
                            // A looping sound restarts at its beginning. An unlooped one gives
                            // zeros once it has ended.
                            if (at[0] == pcm.length && loop) {
                                at[0] = 0;
                            }
                            data[offset + i] = at[0] < pcm.length ? pcm[at[0]++] : 0;
                        }
                        try {
                            // Each read sleeps 20 ms, which keeps the decoder thread paced instead
                            // of spinning. It always reports the full size as read.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag, so the recorder thread still sees that
                            // it was interrupted.
                            Thread.currentThread().interrupt();
                        }
                        return size;
                    }
                };
            });
        }
    }

    /**
     * A microphone without 48 kHz, in place of Robolectric's: a recorder opened at 48000 Hz does
     * not initialize; the others hear the Microphone given.
     */
    @Implements(AudioRecord.class)
    public static class MicrophoneWithout48k {
        static Microphone mic;

        @RealObject
        private AudioRecord record;

        @Implementation
        protected int native_setup(Object self, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int[] sessionId, Parcel attribution,
                long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            // A nonzero result leaves the recorder uninitialized at 48 kHz, which makes the ADSS2
            // recorder fall back.
            return sampleRate[0] == 48000 ? AudioRecord.ERROR : AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            // Reads go to the static mic, so it must be set before recording starts.
            return mic.get(record).readInShortArray(data, offset, size, blocking);
        }
    }

    /** The OOK decoder's default carrier: bin 209 of a 512-point FFT, one symbol per FFT. */
    private static short[] ook(int rate, byte[] payload) {
        // At 44100 Hz the carrier is 209 × 44100 / 512 = 18001.7578125 Hz; at 48000 Hz it is
        // 19593.75 Hz.
        return encode(512, rate, 209.0 * rate / 512, payload);
    }

    /** The ADSS2 decoder's carrier, with its symbol of about 10 ms. */
    private static short[] adss2(int rate, double carrier, byte[] payload) {
        // Masking to a multiple of 4 turns 441 samples at 44100 Hz into 440, while 480 at 48000 Hz
        // stays as it is.
        return encode((rate / 100) & ~3, rate, carrier, payload);
    }

    /** On-off keying as stubs/native/ook_frames.h frames it, made by the decoder test's encoder. */
    private static short[] encode(int symbol, int rate, double carrier, byte[] payload) {
        return DecoderRoundTripTest.encode(symbol, rate, new double[] {carrier}, true, payload);
    }

    /**
     * Writes the record a successful activation of the app would have made, with the given
     * AcceptRange rules, and gives the client the key activation would have handed it.
     */
    private void activatedAs(String... ranges) throws Exception {
        // This app accepts every detail type at priority 1. Its key is kept for contentInfo's
        // decryption.
        key = activated(PACKAGE, "{'Type':'*','Priority':1}", ranges);
        // KeyStorage.saveKey is private, so it is reached by reflection and called statically with
        // a null target.
        Method save = Class.forName("com.dalratix.android.infosound.service.api.KeyStorage")
                .getDeclaredMethod("saveKey", Context.class, Key.class);
        save.setAccessible(true);
        save.invoke(null, app, key);
    }

    /**
     * Writes the activation record of a package with its AcceptMessage and AcceptRange rules,
     * and returns the key activation gives it.
     */
    private Key activated(String packageName, String acceptMessage, String... ranges) throws Exception {
        // The key is derived from the app and the package name. Each package gets its own key,
        // stored as the record's payload.
        Key key = Crypto.deriveDeviceKey(app, packageName);
        ServiceInfo info = new ServiceInfo();
        info.assignCode = packageName;
        info.timestamp = System.currentTimeMillis();
        info.payload = key.getEncoded();
        info.keyBytes = ByteTable.table;
        JSONArray rules = new JSONArray();
        for (String range : ranges) {
            // org.json accepts the single-quoted rule strings written above.
            rules.put(new JSONObject(range));
        }
        info.providerConfig = new JSONObject()
                .put("PackageName", packageName)
                .put("ProviderCode", "MIVINIA01")
                .put("ServerTokenSecret", "held by the provider")
                .put("AcceptRange", rules)
                .put("AcceptMessage", new JSONArray().put(new JSONObject(acceptMessage)))
                .toString();
        // The filter must accept the record, or no frame would be routed to the package.
        assertTrue(new FrameFilter(app).setApplicationData2(info));
        return key;
    }

    /** Waits for the service to report the event to this client. */
    private void waitFor(String event) {
        // The failure message carries every event seen and the server's log.
        assertTrue("no \"" + event + "\" in " + events.seen + "; server: " + server.log,
                AppDriver.until(() -> events.has(event)));
    }

    /** What the service reported to this client, one line a callback; content results kept. */
    static final class Events implements ClientListener {
        /**
         * Synchronized because the service's callback threads add to it while the test reads it.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final List<ApiResult> results = Collections.synchronizedList(new ArrayList<ApiResult>());

        boolean has(String line) {
            return seen.contains(line);
        }

        /**
         * Used only inside added(), under the lock of seen.
         */
        final java.util.Set<String> taken = new java.util.HashSet<String>();

        long count(String line) {
            return count(line::equals);
        }

        long count(java.util.function.Predicate<String> which) {
            // Streaming a synchronized list needs its lock, or a concurrent add could break the
            // iteration.
            synchronized (seen) {
                return seen.stream().filter(which).count();
            }
        }

        @Override public void onCode(int code) { seen.add("activated " + code); }
        @Override public void onPair(int contentId, int updateState) { seen.add("updated " + contentId + " " + updateState); }
        @Override public void onFlag(boolean registered) { seen.add("registered " + registered); }
        @Override public void onLevel(int contentId) { seen.add("added " + contentId); }
        @Override public void onInfo(int contentId, int updateType, String url) { seen.add("wait " + contentId + " " + url); }
        @Override public void onData(int state, int reason, ErrorParcel error) {
            // Reason and error are added only when set: onData(1, 1, null) gives "state 1 after
            // 1".
            seen.add("state " + state + (reason != 0 ? " after " + reason : "") + (error != null ? " error " + error.getCode() : ""));
        }
        @Override public void onArray(int[] contentIds) { seen.add("deleted " + java.util.Arrays.toString(contentIds)); }
        @Override public void onTriple(int updateType, int readCount, int skipCount) { seen.add("imported " + updateType + " " + readCount + " " + skipCount); }
        /**
         * The payload bytes become uppercase hex, so the bytes 0x12 0x34 read "1234".
         */
        @Override public void onPayload(byte[] payload) { seen.add("payload " + AddressCipher.toHexString(payload)); }
        @Override public void onEvent(int result) { seen.add("client check " + result); }
        @Override public void onState(int error) { seen.add("decode error " + error); }
        /**
         * The result is stored before its line, so once waitFor sees the line, results already
         * holds it.
         */
        @Override public void onBytes(int contentId, ApiResult result) { results.add(result); seen.add("content " + contentId); }
        @Override public void onError(ErrorParcel error) { seen.add("recording error " + error.getCode()); }
        @Override public void onResult(int state, int reason, ErrorParcel error) { seen.add("resolve " + state); }
        @Override public void onFailure(ErrorParcel error) { seen.add("detecting error"); }
        @Override public void onMode(int status) { seen.add("server list " + status); }
        @Override public void onStatus(int status) { seen.add("server token " + status); }
    }
}
