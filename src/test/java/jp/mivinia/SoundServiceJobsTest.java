/*
 * Exercises the sound-recognition service's binder calls other than recognition: binding and
 * callbacks, licence refusal, settings, server-list and client-list updates against a local stub
 * server, the server token, content history, cache import, server-data removal, the status report,
 * and forgetting a removed client. setUp clears the service's stored state, starts a SoundServer
 * and binds the services, so each test begins with no activation record and an empty server log.
 * activatedAs writes the activation record directly through FrameFilter, and syncQueryEntry writes
 * history entries through HistoryManager. Asynchronous results arrive on the Events listener as
 * text lines, which waitFor polls for. server.log records each request with its status, while
 * delayMs and held let a test cancel a request that the server is still holding.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalratix.android.infosound.service.InfosoundServiceBroadCastReceiver;
import com.dalratix.android.infosound.service.api.ByteTable;
import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.api.IInfoSoundService;
import com.dalratix.android.infosound.service.api.ServiceClient;
import com.dalratix.android.infosound.service.api.ServiceIntentFactory;
import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.appinfo.db.FrameFilter;
import com.dalratix.android.infosound.service.history.HistoryManager;
import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.Crypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.dalratix.infosound.client.InfoSoundClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.SoundServer;

/**
 * The sound-recognition service's jobs other than recognition, through its binder as a client calls
 * it (InfoSoundClient, ServiceClient). The service refuses the app's licence, so the jobs past
 * activation begin behind it: the test writes the record that activation would have made.
 */
@RunWith(AppTestRunner.class)
public class SoundServiceJobsTest {
    private Application app;
    private SoundServer server;
    /**
     * One listener per test; a test that waits for events must register it through a ServiceClient
     * before starting the call, or the callbacks have no one to reach.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        // Called first so that activation records, history and kept files from an earlier test do
        // not carry into this one.
        AppDriver.forgetSoundServiceState();
        app = RuntimeEnvironment.getApplication();
        server = SoundServer.start();
        AppDriver.bindServices();
    }

    /**
     * The client binds the service of its own package, registers its callback and sends
     * its licence; the version comes back through the binder, and a callback that was
     * unregistered hears nothing more.
     */
    @Test
    public void clientBindsAndRegistersItsCallback() throws Exception {
        List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
        // Message.obtain(m) copies each message, because the looper recycles the original once the
        // callback returns.
        Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));
        // Constructing the client starts its binding; the test only waits for its first message to
        // arrive.
        new InfoSoundClient(app, handler);
        assertTrue(AppDriver.until(() -> !messages.isEmpty()));

        IInfoSoundService service = AppDriver.bindSoundService();
        assertEquals("2.24", service.getServiceVersion());
        ServiceClient client = new ServiceClient(app, service);
        assertTrue(client.registerCallback(events));
        // The asynchronous request is accepted at once, and its outcome arrives later through
        // onCode as "activated 1", the refusal code.
        assertTrue(service.requestActivationWithClientList(PACKAGE, ByteTable.table, 5, null));
        waitFor("activated 1");
        client.unregister();
        // seen is cleared because it still holds "activated 1" from the first request, which would
        // hide a callback that was still registered.
        events.seen.clear();
        assertTrue(service.requestActivationWithClientList(PACKAGE, ByteTable.table, 5, null));
        // settle gives the second request time to finish, so an empty list shows that the
        // unregistered callback heard nothing.
        AppDriver.settle();
        assertTrue(events.seen.isEmpty());
    }

    /**
     * The licence: the client's placeholder table is refused with error 1, the client tells
     * the app (what 3), and nothing past activation is served.
     */
    @Test
    public void licenceIsRefusedAndTheAppIsTold() throws Exception {
        List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
        Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));
        InfoSoundClient client = new InfoSoundClient(app, handler);
        assertTrue(AppDriver.until(() -> !messages.isEmpty()));
        assertEquals(3, messages.get(0).what);
        // obj is compared as a boxed Integer 0; a different boxed type would fail the assertion.
        assertEquals(0, messages.get(0).obj);
        assertFalse(client.isReady());

        IInfoSoundService service = AppDriver.bindSoundService();
        assertFalse(service.isActivated(PACKAGE));
        assertEquals(1, service.getActivationError(PACKAGE));
        // Without an activation record no request reaches the stub, which the empty log confirms
        // after settle has let any background work run.
        service.updateServerList(PACKAGE);
        // Without activation the content list is null rather than empty.
        assertNull(service.getContentIDList(PACKAGE, null));
        AppDriver.settle();
        assertTrue(server.log.isEmpty());
    }

    /**
     * The licence's refusal paths: a token too short to hold its IV, and one that does not
     * decrypt, are refused with error 1, by the synchronous and the asynchronous call alike; a
     * refused activation also removes the record an earlier one left.
     */
    @Test
    public void activationRefusalPaths() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        // The synchronous call answers directly with null, so no callback is awaited here.
        assertNull(service.activateWithTimeout(PACKAGE, new byte[8], 5));
        assertEquals(1, service.getActivationError(PACKAGE));

        // The record is written first so that the later refusal has something to remove;
        // isActivated proves the record exists beforehand.
        activatedAs(PACKAGE);
        assertTrue(service.isActivated(PACKAGE));
        byte[] garbled = new byte[64];
        // The fixed seed 9 gives the same 64 bytes on every run, so the failure to decrypt is
        // repeatable.
        new java.util.Random(9).nextBytes(garbled);
        assertTrue(service.requestActivation(PACKAGE, garbled, 5));
        waitFor("activated 1");
        assertFalse(service.isActivated(PACKAGE));
        assertEquals(1, service.getActivationError(PACKAGE));
    }

    /** Application info, connection timeout and query-cache sizes, set and read back. */
    @Test
    public void applicationInfoTimeoutAndCacheSizes() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        // Before activation the call returns false; after activatedAs the same call succeeds, and
        // the values appear under Settings in the status report.
        assertFalse(service.setApplicationInfo(PACKAGE, "Visitor Guide", "1.0", "20150501"));
        activatedAs(PACKAGE);
        assertTrue(service.setApplicationInfo(PACKAGE, "Visitor Guide", "1.0", "20150501"));
        JSONObject settings = new JSONObject(service.getServiceStatus(PACKAGE, 1)).getJSONObject("Settings");
        assertEquals("Visitor Guide", settings.getString("ApplicationName"));
        assertEquals("20150501", settings.getString("ApplicationBuildNumber"));

        // The timeout starts at 20.0, and the delta of 0.0 demands the exact value back after the
        // set.
        assertEquals(20.0, service.getConnectionTimeout(PACKAGE), 0.0);
        service.setConnectionTimeout(PACKAGE, 7.5);
        assertEquals(7.5, service.getConnectionTimeout(PACKAGE), 0.0);
        service.setServiceQueryCacheSize(PACKAGE, 4);
        service.setContentQueryCacheSize(PACKAGE, 6);
        assertEquals(4, service.getServiceQueryCacheSize(PACKAGE));
        assertEquals(6, service.getContentQueryCacheSize(PACKAGE));
    }

    /**
     * The server list, with the If-Modified-Since rule: the list is fetched and checked against its .md5,
     * then asked again with the stored Date and not sent (304); the last update time is kept.
     * A cancel during a slow update is reported as 2.
     */
    @Test
    public void serverListUpdatesOnceThenIsNotModified() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        activatedAs(PACKAGE);
        // Before any update the time is 0; after removeServerData it is -1 instead (see
        // serverDataIsRemoved).
        assertEquals(0, service.getLastServerListUpdatedTime(PACKAGE));

        service.updateServerList(PACKAGE);
        waitFor("server list 0");
        // The kept server_list.json must match, as a string, what the stub published as
        // LB-list.json.
        assertEquals(server.published("LB-list.json"), read("server_list.json"));
        assertTrue(server.log.contains("GET /load-balancing/LB-list.json.md5 -> 200"));
        long updated = service.getLastServerListUpdatedTime(PACKAGE);
        assertTrue(updated > 0);
        // The task leaves the service just after it reports; one update runs at a time.
        AppDriver.settle();

        // The second request carries the stored Date in If-Modified-Since; the stub answers 304,
        // the callback reports 3, and the kept update time is left unchanged.
        service.updateServerList(PACKAGE);
        waitFor("server list 3");
        assertTrue(server.log.stream().anyMatch(
                line -> line.matches("GET /load-balancing/LB-list.json \\(If-Modified-Since .+ GMT\\) -> 304")));
        assertEquals(updated, service.getLastServerListUpdatedTime(PACKAGE));
        AppDriver.settle();

        server.delayMs = 3000;
        service.updateServerList(PACKAGE);
        // With a 3000 ms delay the stub holds the request, and waiting until its path appears in
        // held makes the cancel land while the fetch is in flight.
        assertTrue(AppDriver.until(() -> server.held.containsValue("/load-balancing/LB-list.json")));
        service.cancelUpdateServerList(PACKAGE);
        waitFor("server list 2");
    }

    /** The md5 rule: a list whose .md5 does not match is refused (status 1) and not kept. */
    @Test
    public void serverListWithAWrongMd5IsRefused() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        activatedAs(PACKAGE);
        // brokenMd5 makes the stub serve a .md5 that does not match LB-list.json.
        server.brokenMd5.add("LB-list.json");
        service.updateServerList(PACKAGE);
        waitFor("server list 1");
        assertNull(read("server_list.json"));
        assertEquals(0, service.getLastServerListUpdatedTime(PACKAGE));
    }

    /**
     * The device-model answer from the client list (client-list2.json): 2 while this model is in
     * neither list, 0 once the server lists it as supported, 1 once as unsupported.
     */
    @Test
    public void clientListAnswersForThisModel() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        activatedAs(PACKAGE);
        // With this model in neither list the answer is 2, and the serial read back is the one in
        // the list the service fetched.
        assertEquals(2, service.getClientListSerialNumberWithFlag(PACKAGE, true));
        assertEquals(2015050100L, service.getClientListSerial(PACKAGE));

        JSONObject list = new JSONObject(server.published("client-list2.json"));
        // The republished list has a new SerialNumber and this device's Build.MODEL under
        // Supported; the next call reads it, answering 0 and reporting the new serial.
        list.put("SerialNumber", 2015050200L);
        list.getJSONObject("VerifiedClients").getJSONArray("Supported").put(android.os.Build.MODEL);
        server.publish("client-list2.json", list.toString());
        assertEquals(0, service.getClientListSerialNumberWithFlag(PACKAGE, true));
        assertEquals(2015050200L, service.getClientListSerial(PACKAGE));

        list = new JSONObject(server.published("client-list2.json"));
        list.put("SerialNumber", 2015050300L);
        JSONObject clients = list.getJSONObject("VerifiedClients");
        // JSONObject.put returns the object, so one chain empties Supported and adds the model to
        // UnSupported; the answer is then 1 whichever flag is passed.
        clients.put("Supported", new JSONArray()).getJSONArray("UnSupported").put(android.os.Build.MODEL);
        server.publish("client-list2.json", list.toString());
        assertEquals(1, service.getClientListSerialNumberWithFlag(PACKAGE, true));
        assertEquals(1, service.getClientListSerialNumberWithFlag(PACKAGE, false));
    }

    /** The server token is a licence server's; its refusal is reported as 1. */
    @Test
    public void serverTokenIsRefused() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        activatedAs(PACKAGE);
        // The stub answers 403 for the token file named after the ProviderCode that activatedAs
        // writes; the refusal is reported as 1, and the serial stays -1.
        assertTrue(service.updateServerToken(PACKAGE));
        waitFor("server token 1");
        assertTrue(server.log.contains("GET /load-balancing/token/MIVINIA01.enc -> 403"));
        assertEquals(-1, service.getServerTokenSerialNumber(PACKAGE));
    }

    /**
     * The content history of the app (here made by a cache import): listed, time shift and
     * scramble type read, one entry removed, then all.
     */
    @Test
    public void contentHistoryIsListedAndRemoved() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        // The import leaves three entries: the cache entry itself and two URLMessage entries, as
        // the filtered count below shows.
        int cache = importCache(service);
        List<?> ids = service.getContentIDList(PACKAGE, null);
        assertEquals(3, ids.size());
        assertTrue(ids.contains(cache));
        int first = (Integer) ids.get(0);
        assertFalse(service.isTimeShift(PACKAGE, first));
        assertEquals(3, service.getScrambleType(PACKAGE, first));
        // Filtering by "URLMessage" leaves two, because the cache entry is a CacheImportMessage.
        assertEquals(2, service.getContentIDList(PACKAGE, "URLMessage").size());

        service.removeContentInfo(PACKAGE, first);
        // The removed ids arrive as an array formatted by Arrays.toString, so removing id 5 gives
        // "deleted [5]".
        waitFor("deleted [" + first + "]");
        List<?> rest = service.getContentIDList(PACKAGE, null);
        assertEquals(2, rest.size());
        service.removeAllContentInfo(PACKAGE);
        // The expected line puts the smaller id first, so the callback's array must be ascending;
        // ids 7 and 6 give "deleted [6, 7]".
        waitFor("deleted [" + Math.min((Integer) rest.get(0), (Integer) rest.get(1)) + ", "
                + Math.max((Integer) rest.get(0), (Integer) rest.get(1)) + "]");
        assertTrue(service.getContentIDList(PACKAGE, null).isEmpty());
    }

    /**
     * Cache import: the cache entry is fetched through ID resolution and content info, its
     * contents are imported (code 0); an import cancelled while it fetches reports 8.
     */
    @Test
    public void cacheImportsAndCancels() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        importCache(service);
        // The import first resolves the ID through getServiceDescription, then fetches the content
        // info.
        assertTrue(server.log.contains("POST /registry/getServiceDescription -> 200"));
        assertTrue(server.log.contains("POST /contents/info -> 200"));
        assertEquals(3, service.getContentIDList(PACKAGE, null).size());

        // Clearing leaves only the second import's events, so a failing waitFor prints just those.
        events.seen.clear();
        server.delayMs = 3000;
        int other = syncQueryEntry(PACKAGE, "00C2");
        service.startImportCache(PACKAGE, other);
        assertTrue(AppDriver.until(() -> server.held.containsValue("/registry/getServiceDescription")));
        service.cancelImportCache(PACKAGE, other);
        // The line holds the content id, the result code and 0; a cancel gives 8, and success
        // gives 0 as in importCache.
        waitFor("imported " + other + " 8 0");
    }

    /** Removing the server data drops the lists the service keeps and their times. */
    @Test
    public void serverDataIsRemoved() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        new ServiceClient(app, service).registerCallback(events);
        activatedAs(PACKAGE);
        service.updateServerList(PACKAGE);
        waitFor("server list 0");
        // Called for its side effect: the call fetches and keeps client-list2.json, which the
        // removal below must then delete.
        service.getClientListSerialNumberWithFlag(PACKAGE, true);
        assertTrue(read("server_list.json") != null && read("client-list2.json") != null);

        // The test shows that mask 0x7 removes both kept files and resets both times to -1.
        assertTrue(service.removeServerData(PACKAGE, 0x7));
        assertNull(read("server_list.json"));
        assertNull(read("client-list2.json"));
        assertEquals(-1, service.getLastServerListUpdatedTime(PACKAGE));
        assertEquals(-1, service.getClientListSerial(PACKAGE));
    }

    /** The JSON status report of the service for the app. */
    @Test
    public void statusReportDescribesTheService() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        activatedAs(PACKAGE);
        // The second argument comes back as the report's ID.
        JSONObject status = new JSONObject(service.getServiceStatus(PACKAGE, 42));
        assertEquals(42, status.getInt("ID"));
        assertEquals("2.24", status.getJSONObject("Environment").getString("Version"));
        JSONObject activation = status.getJSONObject("Activation");
        assertEquals("MIVINIA01", activation.getString("ProviderCode"));
        assertEquals(0, activation.getInt("ActivationError"));
        assertTrue(activation.getJSONObject("ServerList").has("DefaultServerList"));
        assertFalse(status.getJSONObject("State").getBoolean("Recording"));
        // History is empty because activatedAs writes no history entry.
        assertEquals(0, status.getJSONArray("History").length());
    }

    /**
     * When a client app is uninstalled, or its data cleared, the service's receiver has the
     * service forget that app: its activation record and its history.
     */
    @Test
    public void uninstalledAppIsForgotten() throws Exception {
        IInfoSoundService service = AppDriver.bindSoundService();
        activatedAs(PACKAGE);
        // PACKAGE gets an entry of its own so it can be shown untouched after OTHER is forgotten.
        syncQueryEntry(PACKAGE, "0101");
        activatedAs(OTHER);
        syncQueryEntry(OTHER, "00C1");
        assertTrue(service.isActivated(OTHER));
        assertEquals(1, service.getContentIDList(OTHER, null).size());

        // As the system would: the package broadcast to the service's receiver, the service it
        // starts to the running service (Robolectric also lists the binding intents as started).
        shadowOf(app).clearStartedServices();
        // The receiver starts the service with an intent; getNextStartedService picks that intent
        // up, and it is passed to onStartCommand with a fresh start id each time (1, then 2).
        new InfosoundServiceBroadCastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + OTHER)));
        AppDriver.soundService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Forgetting completes after onStartCommand returns, so the test polls isActivated through
        // forgotten.
        assertTrue(AppDriver.until(() -> forgotten(service, OTHER)));
        // Re-activating is needed before reading history, since getContentIDList returns null
        // without a record; the empty list shows the history went with it.
        activatedAs(OTHER);
        assertTrue(service.getContentIDList(OTHER, null).isEmpty());
        assertEquals(1, service.getContentIDList(PACKAGE, null).size());

        // A new entry for OTHER gives the data-cleared path some history to drop.
        syncQueryEntry(OTHER, "00C1");
        shadowOf(app).clearStartedServices();
        new InfosoundServiceBroadCastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED,
                Uri.parse("package:" + OTHER)));
        AppDriver.soundService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(AppDriver.until(() -> forgotten(service, OTHER)));
        activatedAs(OTHER);
        assertTrue(service.getContentIDList(OTHER, null).isEmpty());
    }

    // ---------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------

    private static final String PACKAGE = "jp.mivinia";
    /** A second client app of the service. */
    private static final String OTHER = "org.example.soundclient";

    /**
     * Writes the record a successful activation of the package would have made: its key and the
     * provider configuration of its licence (the service's own activation refuses every token).
     */
    private void activatedAs(String packageName) throws Exception {
        ServiceInfo info = new ServiceInfo();
        info.assignCode = packageName;
        info.timestamp = System.currentTimeMillis();
        // The payload is the key Crypto derives from the application and the package name.
        info.payload = Crypto.deriveDeviceKey(app, packageName).getEncoded();
        info.keyBytes = ByteTable.table;
        info.providerConfig = new JSONObject()
                .put("PackageName", packageName)
                .put("ProviderCode", "MIVINIA01")
                .put("ServerTokenSecret", "held by the provider")
                .put("AcceptRange", new JSONArray().put(new JSONObject()
                        .put("AssignCode", "0201").put("Begin", "0100").put("End", "01FF")
                        .put("EnableHistory", true)))
                .put("AcceptMessage", new JSONArray().put(new JSONObject().put("Type", "*").put("Priority", 1)))
                .toString();
        // setApplicationData2 must report success; the same package can be written again after its
        // record was removed, as uninstalledAppIsForgotten does.
        assertTrue(new FrameFilter(app).setApplicationData2(info));
    }

    /**
     * Writes the history entry a licence's CacheSyncQueryID makes at activation (an empty
     * CacheImportMessage of the given ID, type 1), and returns its content id.
     */
    private int syncQueryEntry(String packageName, String id) {
        ChannelInfo channel = new ChannelInfo();
        channel.channelId = id;
        channel.channelType = "CacheImportMessage";
        channel.source = 1;
        channel.requestType = 1;
        ItemInfo info = new ItemInfo();
        info.id = id;
        info.messageType = "CacheImportMessage";
        info.payload = channel;
        ContentItem item = new ContentItem();
        item.itemId = id;
        item.itemType = 1;
        item.extra = info;
        HistoryManager history = new HistoryManager(app);
        // setContent must report that one item was stored for the package.
        assertEquals(1, history.setContent(new ArrayList<Object>(Collections.singletonList(item)), packageName, true));
        // The stored entry is looked up by id and type 1; its seqId is the content id that the
        // service's calls take.
        return ((ContentItem) history.getContentFilteredId(id, 1).get(0)).seqId;
    }

    /** Activates the app's state, imports the hall guide's cache and returns its content id. */
    private int importCache(IInfoSoundService service) throws Exception {
        activatedAs(PACKAGE);
        int cache = syncQueryEntry(PACKAGE, "00C1");
        // The test waits for the success line "imported <id> 0 0" before returning the id.
        service.startImportCache(PACKAGE, cache);
        waitFor("imported " + cache + " 0 0");
        return cache;
    }

    /** Whether the service no longer holds an activation record for the package. */
    private static boolean forgotten(IInfoSoundService service, String packageName) {
        try {
            return !service.isActivated(packageName);
        } catch (android.os.RemoteException e) {
            // The checked RemoteException is wrapped so that forgotten can serve as an until
            // condition.
            throw new AssertionError(e);
        }
    }

    /** Waits for the service to report the event to this client. */
    private void waitFor(String event) {
        // The failure message lists every event seen and the server log, to show what happened
        // instead.
        assertTrue("no \"" + event + "\" in " + events.seen + "; server: " + server.log,
                AppDriver.until(() -> events.has(event)));
    }

    /** A file the service keeps in the app's private files, or null. */
    private String read(String name) throws java.io.IOException {
        java.io.File file = new java.io.File(app.getFilesDir(), name);
        // Returns null when the service has not written the file; otherwise returns its contents
        // read as UTF-8.
        return file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /** What the service reported to this client, one line a callback. */
    static final class Events implements ClientListener {
        /**
         * Synchronized because the callbacks and the test's polling may run on different threads.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        boolean has(String line) {
            return seen.contains(line);
        }

        @Override public void onCode(int code) { seen.add("activated " + code); }
        @Override public void onPair(int contentId, int updateState) { seen.add("updated " + contentId + " " + updateState); }
        @Override public void onFlag(boolean registered) { seen.add("registered " + registered); }
        @Override public void onLevel(int contentId) { seen.add("added " + contentId); }
        /**
         * Only the content id is kept; updateType and url are dropped from the line.
         */
        @Override public void onInfo(int contentId, int updateType, String url) { seen.add("wait " + contentId); }
        @Override public void onData(int state, int reason, ErrorParcel error) { seen.add("state " + state); }
        @Override public void onArray(int[] contentIds) { seen.add("deleted " + java.util.Arrays.toString(contentIds)); }
        /**
         * The tests expect the content id in the first parameter and the result code in the
         * second.
         */
        @Override public void onTriple(int updateType, int readCount, int skipCount) { seen.add("imported " + updateType + " " + readCount + " " + skipCount); }
        @Override public void onPayload(byte[] payload) { seen.add("payload"); }
        @Override public void onEvent(int result) { seen.add("client check " + result); }
        @Override public void onState(int error) { seen.add("decode error " + error); }
        @Override public void onBytes(int contentId, ApiResult result) { seen.add("content " + contentId); }
        @Override public void onError(ErrorParcel error) { seen.add("recording error"); }
        @Override public void onResult(int state, int reason, ErrorParcel error) { seen.add("resolve " + state); }
        @Override public void onFailure(ErrorParcel error) { seen.add("detecting error"); }
        @Override public void onMode(int status) { seen.add("server list " + status); }
        @Override public void onStatus(int status) { seen.add("server token " + status); }
    }
}
