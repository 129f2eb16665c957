/*
 * Drives the app's audio guide end to end under Robolectric: setup clears the API server and the
 * sound service's static stores, seeds the user, language and preferences, registers every clip's
 * length with the shadow MediaPlayer and records each player the app makes in players. Tests
 * either stop at the licence refusal or call startTopBehindTheLicence, which writes the service's
 * record of the app and sends message 4 to the client's handler; they then hand two-byte payloads
 * straight to the client's callback through hear. Every helper that posts work idles the main
 * looper before returning, so the next assertion sees the handled result, and last, assertPlaying
 * and assertResumed all read the shared players list.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalratix.android.infosound.service.api.ByteTable;
import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.appinfo.db.FrameFilter;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.velnelio.expo2015.DiversityActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.infosound.client.InfoSoundClient;
import jp.co.dalratix.infosound.guide.GuideManager;
import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.guide.GuideController;
import jp.mivinia.guide.MessageHandler;
import jp.mivinia.guide.SoundGuideManager;
import jp.mivinia.quiz.QuizTopFragment;
import jp.mivinia.theater.RecommendedFinishFragment;
import jp.mivinia.theater.RecommendedFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.ApiServer;

/**
 * The audio guide from the top screen. The sound service refuses the app's licence, so
 * these tests begin behind it: they post what the client posts once the licence is accepted, and
 * hand a detected payload to the client's service callback, as the service would.
 */
@RunWith(AppTestRunner.class)
public class AudioGuideJobsTest {
    /**
     * The user code stored for the app, and the key under which the API server keeps that user's
     * language.
     */
    private static final String USER = "visitor11";
    /**
     * registerClips reads every ContentsID in each of these languages, so a clip missing in any
     * one of them makes setup throw when the asset is opened.
     */
    private static final String[] LANGUAGES = {"ja", "en", "it"};

    /**
     * Left null by tests that never build the top screen, such as kindBitsAndTimeCodeDelay, which
     * is why leave checks it.
     */
    private ActivityController<TopActivity> controller;
    private TopActivity top;
    /** Every MediaPlayer the app made, oldest first. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void visitorAtThePavilion() throws Exception {
        ApiServer server = ApiServer.start();
        // The server instance is shared, so reset clears what an earlier test left before this
        // test seeds its user.
        server.reset();
        server.users.put(USER, new JSONObject().put("language", "en"));
        // Runs before the services are bound, so nothing bound in this test reads the stores a
        // previous test filled.
        forgetSoundServiceState();
        AppDriver.bindServices();
        CommonUtils.setUserCode(app(), USER);
        CommonUtil.putBoolean(app(), "is_finished_tutorial", true);
        ApplicationSettings.setLanguageCode(app(), "en");
        ApplicationSettings.setInfosoundSetting(app(), true);
        // A sound heard a moment ago, so the top screen shows no consent screen first.
        CommonUtil.getPreferences(app()).edit().putLong("receive_sound_recent_time", System.currentTimeMillis()).commit();
        // Runs before any player is made: warmUp and the app both set data sources whose lengths
        // must already be registered with the shadow.
        registerClips();
        warmUp();
        // Set after warmUp, so its player is never recorded and players holds only the app's own,
        // in the order it made them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    // The top screen starts the guide; its client binds the sound service and sends the
    // licence; the refusal reaches the app's handler, which leaves the guide idle, and the next
    // start of the guide loads it and asks again.
    @Test
    public void topScreenStartsTheGuideAndTheLicenceIsRefused() throws Exception {
        // Stops short of resume so recordEvents can wrap the listener before the guide starts
        // sending events.
        controller = Robolectric.buildActivity(TopActivity.class).create().start().postCreate(null);
        top = controller.get();
        List<String> events = recordEvents();
        controller.resume().visible();

        // Event strings are "what arg1 arg2" as recordEvents builds them; the test only waits for
        // this exact one to arrive.
        assertTrue(AppDriver.until(() -> events.contains("1 9 1")));
        GuideManager guide = SoundGuideManager.instance;
        assertSame(guide, TopActivity.audioPlayer);
        InfoSoundClient client = client(guide);
        assertFalse(client.service.isAuthorized());
        assertFalse(guide.isReady());
        assertFalse(guide.isAudioPlaying());

        GuideController.startGuide(app());
        assertTrue(AppDriver.until(() -> events.contains("1 7 2")));
        // Needs a second "1 9 1" after "1 7 2": with "1 9 1" at index 0 and "1 7 2" at index 3,
        // lastIndexOf gives 0, which is not greater than 3, so the wait goes on until a later one
        // is added.
        assertTrue(AppDriver.until(() -> events.lastIndexOf("1 9 1") > events.indexOf("1 7 2")));
        // The guide holds a new client object after the restart, so the earlier one is not reused.
        assertNotSame(client, client(guide));
    }

    // The voice guide listens behind the licence; Settings stops it while open, and its
    // toggle keeps it off or on when Settings closes; the camera stops it and starts it again.
    @Test
    public void settingsAndTheCameraStopAndRestartTheGuide() throws Exception {
        startTopBehindTheLicence();
        GuideManager guide = TopActivity.audioPlayer;
        assertTrue(AppDriver.until(guide::isAudioPlaying));

        // Tapping the toggle and confirming its dialog stops the guide at once, before Settings
        // closes.
        openSettingsAndTapVoiceGuide(R.id.buttonWavesOFF);
        assertFalse(guide.isAudioPlaying());
        back();
        assertFalse(ApplicationSettings.isInfosoundSetting(app()));
        assertFalse(guide.isAudioPlaying());

        openSettingsAndTapVoiceGuide(R.id.buttonWavesOn);
        back();
        assertTrue(AppDriver.until(guide::isAudioPlaying));

        // Page 8 of the top screen's pager is the one that shows the camera fragment.
        top.onPageSelected(8);
        assertTrue(shows(CCAnalyzeFragment.class));
        assertFalse(guide.isAudioPlaying());
        back();
        assertTrue(AppDriver.until(guide::isAudioPlaying));
    }

    // A payload the client detects reaches the guide; each kind reaches the app as its own.
    @Test
    public void detectedPayloadsReachTheApp() throws Exception {
        startTopBehindTheLicence();

        // 0x8401 has kind bits 10 (time code), clip bits 0001 and step 1, so the second clip
        // starts one step, 1000 ms, into GUIDE0002.
        hear(0x8401);
        assertTrue(shows(AudioFragment.class));
        assertPlaying("en/GUIDE0002", 1000);

        // 0x4003 is a one-shot, entry 3, which is GUIDE1004 (0x4000 is GUIDE1001), played from the
        // start.
        hear(0x4003);
        assertPlaying("en/GUIDE1004", 0);

        // Trigger entry 0 is TRIGGER0001, the quiz top.
        hear(0x0000);
        assertTrue(shows(QuizTopFragment.class));
    }

    // Rule: bits 15-14 pick the kind (10 time code, 01 one-shot, 00 trigger, 11 none); a time
    // code's bits 13-10 pick its clip and bits 9-0 its step, and it starts IntervalTime a step
    // into the clip; an entry outside its table, or the same payload again, gives nothing.
    @Test
    public void kindBitsAndTimeCodeDelay() throws Exception {
        List<String> heard = new ArrayList<>();
        GuideManager guide = new GuideManager(app());
        // A guide of its own, not tied to any screen; only what 0 is recorded, and arg1 1 marks a
        // time code whose arg2 is the delay in ms.
        guide.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    heard.add(msg.obj + (msg.arg1 == 1 ? " +" + msg.arg2 : ""));
                }
            }
        }, "infosound/AudioContents.json");
        InfoSoundClient client = client(guide);

        // Traces: 0x83ff is clip 0, step 1023, so +1023000; 0x9000 has clip bits 0100, GUIDE0005;
        // 0x9400 (clip 5), 0x400a, 0x0014 and 0xc001 fall outside their tables or kind; 0x4009
        // gives GUIDE1010 again after other payloads, but nothing when it comes twice in a row.
        int[] payloads = {0x8000, 0x8403, 0x9000, 0x9400, 0x83ff, 0x4000, 0x4009, 0x400a, 0x0000, 0x000d,
            0x0013, 0x0014, 0xc001, 0x4009, 0x4009};
        for (int payload : payloads) {
            hear(client, payload);
        }
        assertEquals(List.of("GUIDE0001 +0", "GUIDE0002 +3000", "GUIDE0005 +0", "GUIDE0001 +1023000",
            "GUIDE1001 +0", "GUIDE1010 +0", "TRIGGER0001", "TRIGGER0014", "TRIGGER0020", "GUIDE1010 +0"), heard);
        // Releases the guide this test made, since no activity owns it.
        guide.release();
    }

    // The clip in the app's language, from the assets, muted and unmuted on the audio screen.
    @Test
    public void playsTheClipInTheAppLanguageAndMutes() throws Exception {
        // Set before the top screen starts, so the guide picks the ja folder for its clips.
        ApplicationSettings.setLanguageCode(app(), "ja");
        startTopBehindTheLicence();

        hear(0x4003);
        AudioFragment audio = (AudioFragment) shown();
        assertPlaying("ja/GUIDE1004", 0);
        MediaPlayer player = last();
        // The app plays through the voice-call stream at full volume; the mute switch toggles
        // between volume 1 and 0.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(player).getTheAudioStreamType());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        audio.getView().findViewById(R.id.mute_switch).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        // Muting also swaps the picture on the audio screen for this drawable.
        assertEquals(R.drawable.a12_2_01, shadowOf(((ImageView) audio.getView()
                .findViewById(R.id.imageAudio)).getDrawable()).getCreatedFromResId());
        audio.getView().findViewById(R.id.mute_switch).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    // Rule: the muted state holds for the next clip on the audio screen; a new audio screen
    // starts unmuted.
    @Test
    public void mutedStateHoldsUntilANewAudioScreen() throws Exception {
        startTopBehindTheLicence();
        hear(0x4000);
        shown().getView().findViewById(R.id.mute_switch).performClick();

        // A second clip on the same audio screen gets a new player that keeps volume 0.
        hear(0x4001);
        assertPlaying("en/GUIDE1002", 0);
        assertEquals(0f, shadowOf(last()).getLeftVolume(), 0f);

        // Popping the audio screen stops its player, so leaving the screen ends the sound.
        back();
        assertFalse(shown() instanceof AudioFragment);
        assertFalse(last().isPlaying());

        // A fresh audio screen, so the new player is back at volume 1.
        hear(0x4002);
        assertTrue(shows(AudioFragment.class));
        assertPlaying("en/GUIDE1003", 0);
        assertEquals(1f, shadowOf(last()).getLeftVolume(), 0f);
    }

    // Each trigger opens its screen: 0001 the quiz top, 0002 Diversity, 0003 Innovation,
    // 0004 the theater recommendation, 0005 the theater finish; the others open nothing.
    @Test
    public void triggersOpenTheirScreens() throws Exception {
        startTopBehindTheLicence();

        // Payload n names TRIGGER n+1: 0x0002 is TRIGGER0003 (Innovation), 0x0003 TRIGGER0004,
        // 0x0004 TRIGGER0005 and 0x0005 TRIGGER0006, which opens nothing.
        hear(0x0000);
        assertTrue(shows(QuizTopFragment.class));
        hear(0x0002);
        assertTrue(shows(ContentsFragment.class));
        hear(0x0003);
        assertTrue(shows(RecommendedFragment.class));
        hear(0x0004);
        assertTrue(shows(RecommendedFinishFragment.class));
        assertTrue(ApplicationSettings.isTheaterFinished(app()));
        assertTrue(CommonUtils.getBoolean(app(), "is_display_theater_end"));
        hear(0x0005);
        assertTrue(shows(RecommendedFinishFragment.class));
        // One back-stack entry after four trigger screens, so each one takes the place of the one
        // before rather than piling up.
        assertEquals(1, top.getFragmentManager().getBackStackEntryCount());

        hear(0x0001);
        // TRIGGER0002 starts an activity instead of showing a fragment.
        Intent diversity = AppDriver.nextStarted();
        assertEquals(DiversityActivity.class.getName(), diversity.getComponent().getClassName());
    }

    // Rule: a trigger opens its screen once; heard again later, it leaves the screen shown.
    @Test
    public void triggerOpensItsScreenOnlyOnce() throws Exception {
        startTopBehindTheLicence();
        hear(0x0003);
        assertTrue(shows(RecommendedFragment.class));
        back();
        assertTrue(shown() instanceof TopFragment);

        // A different payload first, so the repeated 0x0003 is not dropped as the same payload
        // again and the once-only rule alone keeps the screen closed.
        hear(0x4000);
        hear(0x0003);
        assertFalse(shown() instanceof RecommendedFragment);
    }

    // A trigger heard while a Diversity session is open ends it; its screen opens on return.
    @Test
    public void triggerDuringDiversityEndsTheSession() throws Exception {
        startTopBehindTheLicence();
        hear(0x0001);
        // Pause the top, set the session up, then stop the top: the order in which the system
        // covers one activity with another.
        controller.pause();
        ActivityController<DiversityActivity> session =
                Robolectric.buildActivity(DiversityActivity.class, AppDriver.nextStarted()).setup();
        controller.stop();

        hear(0x0003);
        assertTrue(session.get().isFinishing());
        assertTrue(ApplicationSettings.isNotFinishedDiversity(app()));
        session.pause().stop().destroy();

        // The pending trigger screen opens only when the top screen comes back.
        controller.restart().resume();
        assertTrue(shows(RecommendedFragment.class));
    }

    // Plugging or unplugging the earphones restarts the clip where it is; becoming noisy
    // does nothing; a stopped clip stays stopped.
    @Test
    public void earphonesRestartTheClipWhereItIs() throws Exception {
        startTopBehindTheLicence();
        // 0x8400 is clip 1 at step 0, so GUIDE0002 from its start.
        hear(0x8400);
        MediaPlayer first = last();

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Plugging in makes a new player for the same clip; the old one is stopped.
        assertEquals(2, players.size());
        assertResumed(first);

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(3, players.size());
        assertResumed(players.get(1));

        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // A becoming-noisy broadcast makes no player and leaves the current one playing.
        assertEquals(3, players.size());
        assertTrue(last().isPlaying());

        // With the audio screen gone no clip is playing, so a plug makes no new player.
        back();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(3, players.size());
    }

    // --- the app and the client, as the service would drive them ---

    private void startTopBehindTheLicence() throws Exception {
        // setup runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
        activated(client(TopActivity.audioPlayer));
        assertTrue(TopActivity.audioPlayer.isReady());
    }

    /**
     * What an accepted licence would have left: the service's record of the app, then what
     * ClientVerifier does on acceptance (the app's name to the service, message 4 to the guide).
     */
    private static void activated(InfoSoundClient client) throws Exception {
        // The client gets its service only once binding finishes, so the helper waits before
        // touching it.
        assertTrue(AppDriver.until(() -> client.service != null));
        ServiceInfo info = new ServiceInfo();
        info.assignCode = app().getPackageName();
        info.timestamp = System.currentTimeMillis();
        // Key material derived for this package, and the service's byte table, as the accepted
        // record would hold them.
        info.payload = Crypto.deriveDeviceKey(app(), app().getPackageName()).getEncoded();
        info.keyBytes = ByteTable.table;
        info.providerConfig = new JSONObject().put("PackageName", app().getPackageName())
                .put("ProviderCode", "MIVINIA01").toString();
        // Stores the record in the service's app database; false would mean nothing was written
        // and authenticate below would not see it.
        assertTrue(new FrameFilter(app()).setApplicationData2(info));
        // The client's own mode, API version and build date, so the service checks the same values
        // the client would send.
        client.service.authenticate(client.mode, client.apiVersion, client.buildDate);
        ((Handler) field(client, "handler")).obtainMessage(4).sendToTarget();
        // Idled so the guide has handled message 4 before the caller checks isReady.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guide's events to the app's handler ("what arg1 arg2"), passed on to it. */
    private List<String> recordEvents() {
        List<String> events = new ArrayList<>();
        // Keeps the app's listener and forwards every message to it, so the app behaves as before
        // while each event is recorded first.
        MessageHandler app = top.audioListener;
        top.audioListener = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what + " " + msg.arg1 + " " + msg.arg2);
                app.handleMessage(msg);
            }

            @Override protected void onTextMessage(String string) { }
            @Override protected void onTextWithValue(String string, int value) { }
            @Override protected void onResponseMessage(int command, Message msg) { }
            @Override protected void onStringMessage(String string) { }
            @Override protected void onErrorMessage(int command, Message msg) { }
            @Override protected void onProgressMessage(int command, Message msg) { }
            @Override protected void onUnknownMessage(Message msg) { }
            @Override protected void onModeMessage(int mode, Message msg) { }
            @Override protected void onRequestMessage(int command, Message msg) { }
            @Override protected void onCompleteMessage(int command, Message msg) { }
        };
        return events;
    }

    /**
     * The sound service keeps its stores in static fields, which outlive the application of one
     * test; they start empty as on a fresh install.
     */
    private static void forgetSoundServiceState() throws Exception {
        // Each of these classes keeps a singleton or cache in a static field; nulling them makes
        // the next use build it afresh.
        String base = "com.dalratix.android.infosound.service.";
        for (String name : new String[] {"appinfo.db.AppInfoDatabase", "history.ContentDatabase",
                "history.HistoryDatabase"}) {
            setStatic(Class.forName(base + name), "instance", null);
        }
        setStatic(Class.forName(base + "appinfo.db.AppInfoDatabase"), "cache", null);
        setStatic(Class.forName(base + "util.DeviceIdStore"), "cachedDeviceId", null);
        setStatic(Class.forName(base + "api.KeyStorage"), "key", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared by the class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void hear(InfoSoundClient client, int payload) throws Exception {
        ClientListener callback = (ClientListener) field(client, "callback");
        // High byte first: 0x8401 becomes {0x84, 0x01}; the byte casts keep only the low 8 bits of
        // each part.
        callback.onPayload(new byte[] {(byte) (payload >> 8), (byte) payload});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(Intent intent) {
        // Delivered only once the looper idles, so receivers have run when this returns.
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void hear(int payload) throws Exception {
        hear(client(TopActivity.audioPlayer), payload);
    }

    private static InfoSoundClient client(GuideManager guide) throws Exception {
        // The guide's client lives in a private field named audioService.
        return (InfoSoundClient) field(guide, "audioService");
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks on the owner's runtime class only, so a field declared on a superclass is not
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // --- the clips ---

    /**
     * Tells Robolectric's MediaPlayer each clip's length, read from its WAV header; a clip is known
     * by where it starts in the app's package.
     */
    private static void registerClips() throws Exception {
        // Keys every data source by its start offset, so clip() and the app's player make equal
        // keys even though each opens its own descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        JSONObject index = new JSONObject(new String(read("infosound/AudioContents.json"), "UTF-8"));
        for (int i = 0; i < index.getJSONArray("ContentsList").length(); i++) {
            String id = index.getJSONArray("ContentsList").getJSONObject(i).getString("ContentsID");
            for (String language : LANGUAGES) {
                String path = clipPath(language + "/" + id);
                byte[] wav = read(path);
                // In a canonical 44-byte WAV header the byte rate sits at offset 28 and the data
                // size at 40.
                int byteRate = le(wav, 28);
                int dataSize = le(wav, 40);
                // Length in ms is dataSize * 1000 / byteRate, for example 88200 bytes at 44100
                // bytes/s gives 2000 ms; the long product keeps sizes over about 2 MB from
                // overflowing int. The 0 is the shadow's preparation delay, so prepare completes
                // at once.
                ShadowMediaPlayer.addMediaInfo(clip(language + "/" + id),
                        new ShadowMediaPlayer.MediaInfo((int) (dataSize * 1000L / byteRate), 0));
            }
        }
    }

    /**
     * Plays a clip once before the app does: the player seeks past the time it took to set up, and
     * the first player of a run spends long loading its classes under Robolectric.
     */
    private static void warmUp() throws Exception {
        // Repeats the app's own setup steps so each of them has run once before the app's first
        // player.
        AssetFileDescriptor fd = app().getAssets().openFd(clipPath("en/GUIDE1001"));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        player.setOnCompletionListener(mp -> { });
        player.setVolume(1f, 1f);
        player.prepare();
        // Half the registered length, so the seek and start are exercised too.
        player.seekTo(player.getDuration() / 2);
        player.start();
        player.release();
    }

    private static String clipPath(String clip) {
        return "infosound/audio/" + clip + ".wav";
    }

    private static DataSource clip(String clip) throws Exception {
        // Left open, as the app leaves its own: closing one here needs java.io opened to Robolectric.
        AssetFileDescriptor fd = app().getAssets().openFd(clipPath(clip));
        // The same key the transform in registerClips builds, so this equals a player's data
        // source for the same clip.
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    private static byte[] read(String asset) throws Exception {
        // The stream is closed even when reading throws.
        try (InputStream in = app().getAssets().open(asset)) {
            return in.readAllBytes();
        }
    }

    private static int le(byte[] b, int at) {
        // Little-endian 32-bit read: bytes 0x44 0xAC 0x00 0x00 give 0xAC44, 44100.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private MediaPlayer last() {
        assertFalse("no clip was played", players.isEmpty());
        return players.get(players.size() - 1);
    }

    /** The clip playing now, started at the position (plus the moments the player took to set up). */
    private void assertPlaying(String clip, int from) throws Exception {
        MediaPlayer player = last();
        assertEquals(clip(clip), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        int at = player.getCurrentPosition();
        // Allows 500 ms after the expected start: from 1000, positions 1000 to 1499 pass.
        assertTrue("started at " + at + ", not " + from, at >= from && at < from + 500);
    }

    /** The clip of the earlier player plays again from where it was (or later), the earlier one gone. */
    private void assertResumed(MediaPlayer earlier) {
        assertEquals(shadowOf(earlier).getDataSource(), shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
        // The new player started no earlier than where the earlier one stopped.
        assertTrue(last().getCurrentPosition() >= earlier.getCurrentPosition());
        assertFalse(earlier.isPlaying());
    }

    // --- the screens ---

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system's Back: pops the fragment back stack (Robolectric's Activity only finishes). */
    private void back() {
        // Pops one entry at once; on an empty back stack nothing changes.
        top.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return top.getFragmentManager().findFragmentById(R.id.fragment);
    }

    private void openSettingsAndTapVoiceGuide(int button) {
        ListView menu = (ListView) top.findViewById(R.id.left_drawer);
        // Row 0 of the drawer menu opens Settings.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertTrue(shows(SettingFragment.class));
        shown().getView().findViewById(button).performClick();
        // The toggle asks for confirmation; the setting changes only after the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(Class<? extends Fragment> type) {
        // Polls until the fragment in the container is of this type, or AppDriver.until gives up
        // and returns false.
        return AppDriver.until(() -> type.isInstance(shown()));
    }
}
