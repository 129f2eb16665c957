/*
 * Tests push registration and push messages, the alarm set after a visit, and the continued-use
 * consent, all in Robolectric against the local API server. Before each test the server is reset,
 * the push library's configuration is cleared, the application's onCreate runs again, and
 * preferences are set as a finished first run would leave them. Tests then start TopActivity and
 * check the server's user record, posted notifications, scheduled alarms and the fragment shown.
 * push delivers a message as the system would, open taps a notification, and fresh rebuilds the
 * stored state between several starts in one test.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fenrenix.library.gcm.GCMIntentService;
import jp.co.fenrenix.library.gcm.GcmRegistration;
import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.archive.ArchiveSeasonsDetailFragment;
import jp.mivinia.archive.ArchiveTopFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.diversity.DiversityResponseService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

/** Push registration and messages, the after-visit alarm and the continued-use consent. */
@RunWith(AppTestRunner.class)
public class PushAlarmConsentTest {
    /**
     * The user code every test stores, and the key of the server record that user() reads.
     */
    private static final String USER = "push8user000001";
    /**
     * One hour in milliseconds; alarm trigger times are checked as a stored time plus a multiple
     * of it.
     */
    private static final long HOUR = 3600 * 1000L;

    private ApiServer server;
    private MilanoExpoJapanApplication app;

    @Before
    public void standIns() throws Exception {
        server = ApiServer.start();
        // The reset keeps a record left by an earlier test, such as a device_code, from satisfying
        // this test's until() checks.
        server.reset();
        AppDriver.bindServices();
        app = (MilanoExpoJapanApplication) RuntimeEnvironment.getApplication();
        // The library's configuration is static and outlives each test's Application in
        // Robolectric's sandbox: start from an unconfigured process, as the app's start does.
        GcmRegistration.configure(null, null);
        // onCreate runs after the configuration is cleared, so the listener it installs is on an
        // unconfigured library; the first test checks that listener's type.
        app.onCreate();
        // Every read and write of server.users in this class holds the server's lock.
        synchronized (server) {
            server.users.put(USER, new JSONObject().put("language", "en"));
        }
        // What a first run (language, terms, tutorial) leaves.
        CommonUtil.putString(app, "user_code", USER);
        CommonUtil.putBoolean(app, "is_finished_tutorial", true);
        ApplicationSettings.setInfosoundSetting(app, true);
        ApplicationSettings.setPushSetting(app, true);
    }

    @Test
    public void pushRegistrationSendsTheDeviceCodeAndTheToggleTurnsItOff() throws Exception {
        assertTrue(GcmRegistration.getListener() instanceof GcmNotificationListener);
        // With the consent already given, the test waits for the server record to gain device_code
        // and compares it with the library's registration id.
        CommonUtil.putBoolean(app, "is_continuation_terms_use", true);
        Activity top = top(new Intent(app, TopActivity.class));
        assertTrue(AppDriver.until(() -> user().has("device_code")));
        assertEquals(GcmRegistration.getRegistrationId(app), user().getString("device_code"));

        // Settings (left drawer, first row): push OFF, confirmed.
        ((ListView) top.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        AppDriver.settle();
        top.findViewById(R.id.buttonPushOFF).performClick();
        // button1 is the dialog's positive button; confirming must make the server record hold
        // push_notification as false.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(AppDriver.until(() -> user().has("push_notification")));
        assertFalse(user().getBoolean("push_notification"));
    }

    @Test
    public void pushMessageRoutedToTheListenerPostsANotificationThatOpensTheSeason() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The send_error and deleted_messages types must post nothing, which the size check proves
        // before a real message is sent.
        push(new Intent().putExtra("message_type", "send_error").putExtra("title", "x"));
        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("title", "x"));
        assertEquals(0, shadowOf(notifications).size());

        push(new Intent().putExtra("title", "Autumn").putExtra("body", "A new season")
                .putExtra("ticker_body", "New season").putExtra("seasons_event_id", "2"));
        // Title, body and ticker_body of the message become the notification's title, text and
        // ticker; its PendingIntent must be immutable and the wake lock released.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Autumn", shadowOf(posted).getContentTitle());
        assertEquals("A new season", shadowOf(posted).getContentText());
        assertEquals("New season", posted.tickerText);
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Activity top = open(posted);
        assertTrue(shown(top) instanceof ArchiveSeasonsDetailFragment);
        // The expected season name is read from the server's own data file, index 1 of
        // seasons_events, which is the season that seasons_event_id 2 must open.
        String season = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.home"),
                "server", "data", "contents.json")), StandardCharsets.UTF_8)).getJSONArray("seasons_events")
                .getJSONObject(1).getString("name");
        assertTrue(AppDriver.until(() -> AppDriver.visibleText(top.getWindow().getDecorView()).contains(season)));

        // With no listener configured, the library's own notification opens the launcher.
        GcmRegistration.configure(null, "YOUR_GCM_SENDER_ID");
        push(new Intent().putExtra("body", "ignored"));
        Notification own = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(own).getContentTitle());
        assertEquals("通知を受信しました", shadowOf(own).getContentText());
        Intent launcher = shadowOf(own.contentIntent).getSavedIntent();
        // The library's notification opens SplashActivity and marks the start with
        // start_from_notification.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(launcher.getBooleanExtra("start_from_notification", false));
        assertTrue(shadowOf(own.contentIntent).isImmutable());
    }

    @Test
    public void afterVisitAlarmFiresItsNotificationOnceAndItOpensTheConsent() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A sound an hour ago and received_innovation let the start show TopFragment without the
        // consent and with no alarm set.
        soundReceived(System.currentTimeMillis() - HOUR);
        CommonUtil.putBoolean(app, "received_innovation", true);
        TopActivity top = (TopActivity) top(new Intent(app, TopActivity.class));
        assertTrue(shown(top) instanceof TopFragment);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // A sound reaches the guide's handler: the alarm is set 3 hours after it.
        top.audioListener.obtainMessage(2, 0, 0, "ANY0001").sendToTarget();
        AppDriver.settle();
        // Read back from preferences because the handler stores its own receive time, which then
        // fixes the expected trigger.
        long sound = CommonUtil.getLong(app, "receive_sound_recent_time");
        assertEquals(sound + 3 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);

        // A diversity session ends: the one alarm moves to 3 hours after it.
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList("101"));
        // Starts the service with the finish action and one content id; startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DiversityResponseService.class, new Intent("jp.mivinia.ACTION_DID_FINISH_DIVERSITY")
                .putStringArrayListExtra("diversityContents", ids)).create().startCommand(0, 1);
        // Waiting until the trigger passes the first one, then counting one alarm, shows the alarm
        // was replaced rather than added.
        assertTrue(AppDriver.until(() -> alarms.peekNextScheduledAlarm().triggerAtTime > sound + 3 * HOUR));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(CommonUtil.getLong(app, "receive_sound_recent_time") + 3 * HOUR, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(new ComponentName(app, MuseumRetreatReceiver.class),
                shadowOf(alarm.operation).getSavedIntent().getComponent());

        // Firing delivers the PendingIntent to MuseumRetreatReceiver; its notification must set
        // is_museum_retreat and clear received_innovation.
        alarms.fireAlarm(alarm);
        AppDriver.settle();
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.message_default_notification), shadowOf(posted).getContentText());
        assertTrue(CommonUtil.getBoolean(app, "is_museum_retreat"));
        assertFalse(CommonUtil.getBoolean(app, "received_innovation"));
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        Activity opened = open(posted);
        assertTrue(shown(opened) instanceof ContinuationTermsUseFragment);

        // The notification is posted once only.
        notifications.cancelAll();
        // Setting the alarm again and firing it must post nothing now that the retreat
        // notification has been shown.
        app.scheduleRetreatAlarm(app, 3);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppDriver.settle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void consentAgreedOnFirstLaunchIsSentAndUnlocksTheArchive() throws Exception {
        // With no consent stored, the start shows the consent fragment.
        TopActivity top = (TopActivity) top(new Intent(app, TopActivity.class));
        assertTrue(shown(top) instanceof ContinuationTermsUseFragment);
        ContinuationTermsUseFragment consent = (ContinuationTermsUseFragment) shown(top);
        WebView page = consent.webview;
        // The URL is set asynchronously; the expected page follows the user's language, "en".
        assertTrue(AppDriver.until(() -> page.getUrl() != null));
        assertEquals("http://api.example/pages/continuation_en.html", page.getUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling onPageFinished by hand is what makes the agree button shown.
        client.onPageFinished(page, page.getUrl());
        Button agree = (Button) top.findViewById(R.id.buttonAgree);
        assertTrue(agree.isShown());

        // Its links: pages of the API host stay in the page, others open in the browser.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://api.example/pages/policy_en.html"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://www.site.example/en/"));
        Intent browser = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.site.example/en/", browser.getDataString());
        // With no app to open a link, it is still taken as handled and the screen stays.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "http://www.site.example/en/"));
        shadowOf(app).checkActivities(false);
        assertTrue(shown(top) instanceof ContinuationTermsUseFragment);

        // The user has disabled Play services: after the consent is sent, the check's dialog
        // leads to the fix, whose result (request code 101) registers once they are enabled.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(gms);
        agree.performClick();
        assertTrue(AppDriver.until(() -> shown(top) instanceof TopFragment));
        // The agreement time sent must start with a four-digit year, two-digit month and day, then
        // T.
        assertTrue(user().getString("continuous_use_agreed_at").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The positive button starts the fix for result with request code 101; enabling the
        // package before returning RESULT_CANCELED must still lead to registration.
        ShadowActivity.IntentForResult fix = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(101, fix.requestCode);
        app.getPackageManager().setApplicationEnabledSetting(gms.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // device_code is absent before the result is returned, so its appearance afterwards comes
        // from that result.
        assertFalse(user().has("device_code"));
        shadowOf(top).receiveResult(fix.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.until(() -> user().has("device_code")));
        assertTrue(ApplicationSettings.isContinuationTermsUse(app));
        assertTrue(CommonUtil.getBoolean(app, "is_setting_continuous_use_agreed_at_success"));
        assertTrue(ApplicationSettings.isSeasonsBadgeEnabled(app));
        // Selecting page 5 opens the archive now that the consent is recorded.
        top.onPageSelected(5);
        AppDriver.settle();
        assertTrue(shown(top) instanceof ArchiveTopFragment);
    }

    @Test
    public void startChecksDecideWhenTheConsentShows() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Agreed: never shown; the agreement is sent until a send has succeeded.
        fresh();
        // Each case calls fresh() first because every start changes preferences and the server
        // record.
        CommonUtil.putBoolean(app, "is_continuation_terms_use", true);
        CommonUtil.putBoolean(app, "is_museum_retreat", true);
        assertFalse(startShowsConsent());
        // With consent and retreat both stored, the start sends the agreement time and device code
        // and records that the send succeeded.
        assertTrue(AppDriver.until(() -> user().has("continuous_use_agreed_at") && user().has("device_code")));
        assertTrue(CommonUtil.getBoolean(app, "is_setting_continuous_use_agreed_at_success"));
        fresh();
        CommonUtil.putBoolean(app, "is_continuation_terms_use", true);
        // Once setContinuousUseAgreed has been called, the start registers the device but sends no
        // agreement time.
        ApplicationSettings.setContinuousUseAgreed(app);
        assertFalse(startShowsConsent());
        assertTrue(AppDriver.until(() -> user().has("device_code")));
        assertFalse(user().has("continuous_use_agreed_at"));
        Intent retreatNotification = new Intent(app, TopActivity.class).putExtra("from_self", true)
                .putExtra("notification_type", 1);
        // A start from the app's own notification, with notification_type 1, does not show the
        // consent either.
        assertFalse(startShowsConsent(retreatNotification));

        // Not agreed, after the retreat: shown.
        fresh();
        CommonUtil.putBoolean(app, "is_museum_retreat", true);
        soundReceived(System.currentTimeMillis());
        assertTrue(startShowsConsent());

        // Not agreed: shown once the last sound is more than 3 hours old, with the visit reset.
        fresh();
        // The boundary: a sound 3 hours minus a minute old keeps received_foyer and no consent; 3
        // hours plus 1 ms shows it, clears the flag and sets no alarm.
        soundReceived(System.currentTimeMillis() - 3 * HOUR + 60000);
        assertFalse(startShowsConsent());
        assertTrue(CommonUtil.getBoolean(app, "received_foyer"));
        fresh();
        soundReceived(System.currentTimeMillis() - 3 * HOUR - 1);
        assertTrue(startShowsConsent());
        assertFalse(CommonUtil.getBoolean(app, "received_foyer"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // First launch (no sound yet): shown, and the 5-hour countdown starts once.
        fresh();
        // With the countdown flag already set, no alarm is scheduled; after fresh() clears it, the
        // start sets the flag and an alarm 5 hours after the stored time.
        CommonUtil.putBoolean(app, "first_launch_countdown_flag", true);
        assertTrue(startShowsConsent());
        assertEquals(0, alarms.getScheduledAlarms().size());
        fresh();
        assertTrue(startShowsConsent());
        assertTrue(CommonUtil.getBoolean(app, "first_launch_countdown_flag"));
        assertEquals(CommonUtil.getLong(app, "receive_sound_recent_time") + 5 * HOUR,
                alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /** The stored state of a first run, a visit under way, and the user as the server knows it. */
    private void fresh() throws Exception {
        // commit writes synchronously, so the next start reads this state.
        CommonUtil.getPreferences(app).edit().clear().commit();
        CommonUtil.putString(app, "user_code", USER);
        CommonUtil.putBoolean(app, "is_finished_tutorial", true);
        CommonUtil.putBoolean(app, "received_foyer", true);
        synchronized (server) {
            server.users.put(USER, new JSONObject().put("language", "en"));
        }
    }

    /** Starts the top screen as the launcher path (or a notification) does; answers whether it shows the consent. */
    private boolean startShowsConsent() {
        return startShowsConsent(new Intent(app, TopActivity.class));
    }

    private boolean startShowsConsent(Intent intent) {
        // setup creates, starts and resumes the activity; it is torn down after the check so the
        // next call starts a new one.
        ActivityController<TopActivity> screen = Robolectric.buildActivity(TopActivity.class, intent).setup();
        boolean shown = shown(screen.get()) instanceof ContinuationTermsUseFragment;
        screen.pause().stop().destroy();
        return shown;
    }

    private void soundReceived(long time) {
        CommonUtil.getPreferences(app).edit().putLong("receive_sound_recent_time", time).commit();
    }

    /** Delivers a GCM message as Android does: the broadcast to the app's receiver, then its service. */
    private void push(Intent message) throws Exception {
        // The RECEIVE action with the package name as category is what the app's receiver matches;
        // it starts GCMIntentService, found below among the started services.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        AppDriver.settle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, GCMIntentService.class).equals(started.getComponent()));
        ServiceController<GCMIntentService> service =
                Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // The worker thread comes from the service's private mServiceLooper field.
        Thread worker = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).getThread();
        // The service waits 5 x 5 s before it hands a message on; an interrupt cuts one wait short.
        assertTrue(AppDriver.until(() -> {
            // Any sleep seen in the worker's stack is interrupted, so the 25 s of waits end early;
            // the message is handled once the wake lock is released.
            if (Arrays.toString(worker.getStackTrace()).contains("java.lang.Thread.sleep")) {
                worker.interrupt();
            }
            return !ShadowPowerManager.getLatestWakeLock().isHeld();
        }));
        service.destroy();
    }

    /** Taps the notification: starts what its intent names, as the system would. */
    private static Activity open(Notification notification) throws Exception {
        // send() fires the PendingIntent; the activity it started is then launched by hand.
        notification.contentIntent.send();
        Intent next = AppDriver.nextStarted();
        assertNotNull(next);
        return AppDriver.launch(next);
    }

    private JSONObject user() {
        synchronized (server) {
            return server.users.get(USER);
        }
    }

    private Activity top(Intent intent) {
        return Robolectric.buildActivity(TopActivity.class, intent).setup().get();
    }

    private static Fragment shown(Activity activity) {
        // R.id.fragment is the container holding the screen's current content fragment.
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }
}
