/*
 * Drives the app end to end under Robolectric: each test seeds the ApiServer and the stored
 * preferences, launches one activity, takes the intent it starts and builds the next activity from
 * that intent. It then checks the fragment shown, the alert raised, the URL loaded and what the
 * server recorded. Helpers fall into three groups: ones that run the main looper (idle,
 * AppDriver.settle, AppDriver.until, slide), ones that act like the user (tapRow, press,
 * openTopRow, openDrawerEntry), and ones that read the result (shown, alert, loadedUrl, browsed).
 * Failures registered on the server stay in force until cleared, so tests clear them before the
 * step that must succeed.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selnenix.ccsdk.CCSDK;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.archive.ArchiveTopFragment;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.quiz.QuizTopFragment;
import jp.mivinia.restaurant.RestaurantTopFragment;
import jp.mivinia.theater.RecommendedFinishFragment;
import jp.mivinia.theater.RecommendedFragment;
import jp.mivinia.view.ViewIndicator;
import stubs.ApiServer;

/**
 * The app's start from its launcher (splash, language, terms, tutorial), its top screen, left
 * drawer and settings, the access logs they post, and the CCSDK library TopActivity loads; all
 * against the web API stand-in.
 */
@RunWith(AppTestRunner.class)
public class StartJobsTest {
    /**
     * Tests read its users, failures and accessLogs directly, both to seed state and to check what
     * the app sent.
     */
    private ApiServer server;
    /**
     * Set only by tests that build TopActivity, so it stays null for the others and leave() skips
     * them.
     */
    private ActivityController<TopActivity> topController;

    @Before
    public void standIns() throws Exception {
        // Runs before every test, so each one starts and resets the server before the app's
        // services are bound.
        server = ApiServer.start();
        server.reset();
        AppDriver.bindServices();
    }

    @After
    public void leave() {
        // As the system would: the top screen is destroyed, releasing the guide it shares.
        if (topController != null) {
            // setup() left the activity resumed, so it is walked back in lifecycle order rather
            // than destroyed directly.
            topController.pause().stop().destroy();
        }
    }

    private static Context app() {
        // Strings read through this context follow the language the app last applied, which is how
        // tests check that a language change took effect.
        return RuntimeEnvironment.getApplication();
    }

    private static String started(Intent intent) {
        // Fails with a readable message instead of a NullPointerException on getComponent; the
        // fully qualified name returned compares against Class.getName().
        assertNotNull("no activity was started", intent);
        return intent.getComponent().getClassName();
    }

    /** Lets the page's renderer report the page as loaded, as the WebView would. */
    private static void pageLoaded(Activity activity) {
        WebView page = (WebView) activity.findViewById(R.id.webview_fragment);
        // The shadow WebView loads nothing itself, so onPageFinished is called here; the terms
        // screen's agree button stays GONE until this runs.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
    }

    private static String loadedUrl(Activity activity) {
        // Idles first so a load posted to the main thread has happened; returns null when no URL
        // was ever loaded.
        idle();
        return shadowOf((WebView) activity.findViewById(R.id.webview_fragment)).getLastLoadedUrl();
    }

    /** The alert the app shows now (not a progress spinner), or null. */
    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog, so without the exclusion a showing spinner
        // would count as the alert; a dismissed dialog counts as none, which lets until(() ->
        // alert() != null) wait for a new one.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        assertNotNull("no alert is shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        // Settling after the click lets whatever the button started, such as a request or a screen
        // change, finish before the test checks.
        dialog.getButton(button).performClick();
        AppDriver.settle();
    }

    /** A user registered earlier: the stand-in knows the code; the app keeps it and has seen the tutorial. */
    private String registered(String language) throws Exception {
        // Unique per call; a nanoTime of 255 would give the code "uff".
        String code = "u" + Long.toHexString(System.nanoTime());
        // The server record holds the same language and push flag the app stores, so settings
        // tests can compare the two after a change.
        server.users.put(code, new JSONObject().put("language", language).put("push_notification", true));
        CommonUtils.setUserCode(app(), code);
        ApplicationSettings.setLanguageCode(app(), language);
        ApplicationSettings.setPushSetting(app(), true);
        ApplicationSettings.setInfosoundSetting(app(), true);
        // With this flag set the splash goes straight to the top screen;
        // laterStartsFollowTheStoredFlags clears it to get the tutorial instead.
        CommonUtil.putBoolean(app(), "is_finished_tutorial", true);
        // In the pavilion: a sound was received a moment ago, so no terms of continued use cover the top.
        CommonUtil.getPreferences(app()).edit().putLong("receive_sound_recent_time", System.currentTimeMillis())
                .commit();
        // Returned so tests can find this user's record in server.users and match user_code in
        // access logs.
        return code;
    }

    /** Starts the app from its launcher, as a registered user, up to its top screen. */
    private TopActivity startToTop() throws Exception {
        // The top screen is reached only through the intent the splash starts, so TopActivity is
        // built from that intent rather than from scratch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = AppDriver.nextStarted();
        assertEquals(TopActivity.class.getName(), started(next));
        topController = Robolectric.buildActivity(TopActivity.class, next).setup();
        // Lets the requests TopActivity makes at startup complete before the test touches the
        // screen.
        AppDriver.settle();
        return topController.get();
    }

    /** Runs what the app has posted to its main thread (screen changes). */
    private static void idle() {
        // Runs only tasks due now; delayed ones need idleFor, as slide uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity activity) {
        idle();
        // Fragment transactions commit on the main thread, so idling first makes the lookup see
        // the fragment just placed in the container.
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps the row at this position of a list, scrolling it into view first. */
    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // A ListView holds views only for visible rows, so the row is scrolled in first and its
        // child index is its position minus the first visible one: position 6 with row 2 first
        // visible is child 4.
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps a row of the top menu and returns the screen it shows once its loading is over. */
    private static Fragment openTopRow(TopActivity top, int position) {
        tapRow(top, android.R.id.list, position);
        // Rows that load before changing screens show a spinner; this waits until the latest
        // dialog is something else or has been dismissed.
        AppDriver.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return shown(top);
    }

    private static void back(Activity activity) {
        // The pop runs synchronously; idling afterwards runs the work it posts.
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    private static Intent browsed() {
        // Takes the intent off the started-activity queue, so each call sees the next one; a VIEW
        // intent is what hands the URL to a browser outside the app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /**
     * Lets the left drawer slide open or shut: runs the drawer layout's frames (computeScroll), as
     * the renderer would, until it has settled.
     */
    private static boolean slide(TopActivity top, boolean open) {
        DrawerLayout layout = (DrawerLayout) top.findViewById(R.id.drawer_layout);
        View drawer = top.findViewById(R.id.left_drawer);
        // At most 60 steps of 20 ms, 1.2 seconds of looper time; it stops as soon as the drawer
        // reaches the wanted state. computeScroll moves the drawer's scroller on, since no frames
        // are drawn.
        for (int i = 0; i < 60 && open != layout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        return layout.isDrawerOpen(drawer);
    }

    /** Opens the left drawer from the action bar's home button, then taps one of its entries. */
    private static Fragment openDrawerEntry(TopActivity top, int position) {
        shadowOf(top).clickMenuItem(android.R.id.home);
        assertTrue(slide(top, true));
        // The view code recorded once the drawer is open, checked before any entry is tapped.
        assertEquals("A08", UserIdStore.getViewCode());
        tapRow(top, R.id.left_drawer, position);
        // The drawer must have shut after the tap before the fragment it opened is read.
        assertFalse(slide(top, false));
        return shown(top);
    }

    /** A first run from the launcher up to the terms screen, with the language of this button. */
    private static Activity termsAfterChoosing(int languageButton) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = AppDriver.nextStarted();
        // A first run has no user code stored, so the splash goes to the language choice rather
        // than the top, and raises no alert on the way.
        assertEquals(LanguageChoiceActivity.class.getName(), started(next));
        assertNull(alert());
        AppDriver.launch(next).findViewById(languageButton).performClick();
        next = AppDriver.nextStarted();
        assertEquals(UserPolicyActivity.class.getName(), started(next));
        return AppDriver.launch(next);
    }

    // Start

    @Test
    public void firstRunChoosesLanguageAgreesToTermsAndSeesTheTutorial() throws Exception {
        Activity terms = termsAfterChoosing(R.id.buttonJapanese);
        // Choosing Japanese stores "ja" and switches resources, as the Japanese title string
        // shows.
        assertEquals("ja", ApplicationSettings.getLanguageCode(app()));
        assertEquals("利用規約", app().getString(R.string.UserPolicy));
        assertEquals("http://api.example/pages/terms_ja.html", loadedUrl(terms));
        assertEquals(View.GONE, terms.findViewById(R.id.buttonAgree).getVisibility());
        pageLoaded(terms);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.buttonAgree).getVisibility());
        terms.findViewById(R.id.buttonAgree).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(TutorialActivity.class.getName(), started(next));
        // Agreeing registers exactly one user, whose code the app keeps, and finishes the terms
        // screen so Back cannot return to it.
        assertEquals(1, server.users.size());
        String userCode = server.users.keySet().iterator().next();
        assertEquals(userCode, CommonUtils.getUserCode(app()));
        assertEquals("ja", server.users.get(userCode).getString("language"));
        assertTrue(terms.isFinishing());

        Activity tutorial = AppDriver.launch(next);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        // Three tutorial pages; the finish button appears only on the last page, index 2, so it is
        // null on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.indicator) instanceof ViewIndicator);
        assertNull(AppDriver.visible(pager, R.id.imagebutton));
        pager.setCurrentItem(2);
        AppDriver.settle();
        AppDriver.visible(pager, R.id.imagebutton).performClick();
        next = AppDriver.nextStarted();
        assertEquals(TopActivity.class.getName(), started(next));
        assertTrue(CommonUtil.getBoolean(app(), "is_finished_tutorial"));

        topController = Robolectric.buildActivity(TopActivity.class, next).setup();
        assertNotNull(shown(topController.get()));
    }

    @Test
    public void leavingTheSplashAndComingBackWhileItLoadsStartsTheNextScreenOnce() {
        // Pausing and resuming while the splash loads must not start the language choice a second
        // time: after one start the queue is empty.
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause().resume();
        assertEquals(LanguageChoiceActivity.class.getName(), started(AppDriver.nextStarted()));
        AppDriver.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void disagreeOpensTheOfficialSiteOutsideTheApp() throws Exception {
        Activity terms = termsAfterChoosing(R.id.buttonItaliano);
        assertEquals("http://api.example/pages/terms_it.html", loadedUrl(terms));
        pageLoaded(terms);

        terms.findViewById(R.id.buttonDisAgree).performClick();
        // The site opened follows the chosen language, here the Italian path, and no user is
        // registered.
        assertEquals("http://www.site.example/it/", browsed().getDataString());
        assertFalse(terms.isFinishing());
        assertTrue(server.users.isEmpty());
        // Back leads to the language choice again.
        terms.onBackPressed();
        assertEquals(LanguageChoiceActivity.class.getName(), started(AppDriver.nextStarted()));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void laterStartsFollowTheStoredFlags() throws Exception {
        registered("it");
        // A registered user who has not finished the tutorial is sent back to it, with resources
        // in the stored language.
        CommonUtil.putBoolean(app(), "is_finished_tutorial", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(TutorialActivity.class.getName(), started(AppDriver.nextStarted()));
        assertEquals("Impostazioni", app().getString(R.string.Setting));

        CommonUtil.putBoolean(app(), "is_finished_tutorial", true);
        TopActivity top = startToTop();
        assertTrue(shown(top) instanceof TopFragment);
        assertEquals("A01", UserIdStore.getViewCode());
    }

    @Test
    public void serverFailureAtTheSplashGoesOnAndTheTermsScreenShowsTheError() throws Exception {
        // Keys are regular expressions on the request path, so the dot is escaped; the value is
        // the HTTP status returned.
        server.failures.put("/url_list\\.json", 500);
        // The splash goes on to the language choice on an error too (SplashLoginCallback), with no dialog.
        Activity terms = termsAfterChoosing(R.id.buttonEnglish);
        // With no URL list the terms screen asks for it again; that fails too, and it tells the user.
        AppDriver.until(() -> alert() != null);
        assertEquals(app().getString(R.string.alert_message_url_not_found), message(alert()));
        // With no URL list nothing is loaded and the agree button stays hidden.
        assertNull(loadedUrl(terms));
        assertEquals(View.GONE, terms.findViewById(R.id.buttonAgree).getVisibility());
    }

    @Test
    public void failedRegistrationShowsTheErrorAndLetsTheUserAgreeAgain() throws Exception {
        Activity terms = termsAfterChoosing(R.id.buttonEnglish);
        pageLoaded(terms);
        // Added after the page loaded, so only the registration request fails.
        server.failures.put("/mobile/users\\.json", 500);

        terms.findViewById(R.id.buttonAgree).performClick();
        AppDriver.until(() -> alert() != null);
        assertEquals(app().getString(R.string.error_message_server_common), message(alert()));
        // No user code is kept and no next screen starts, so the same terms screen is still there
        // to retry.
        assertTrue(CommonUtils.isEmpty(CommonUtils.getUserCode(app())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(terms.isFinishing());

        // Dismissing the alert and clearing the failure lets the same button succeed the second
        // time.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        server.failures.clear();
        terms.findViewById(R.id.buttonAgree).performClick();
        assertEquals(TutorialActivity.class.getName(), started(AppDriver.nextStarted()));
        assertFalse(CommonUtils.isEmpty(CommonUtils.getUserCode(app())));
    }

    // Top screen

    @Test
    public void topRowsOpenTheirScreens() throws Exception {
        registered("en");
        TopActivity top = startToTop();
        ListView list = (ListView) top.findViewById(android.R.id.list);
        // Eight rows, each checked below by position.
        assertEquals(8, list.getCount());

        assertTrue(openTopRow(top, 0) instanceof TopFragment);
        // Row 0 keeps the top fragment and starts an activity named by its class, outside this
        // package.
        assertEquals("com.velnelio.expo2015.DiversityActivity", started(AppDriver.nextStarted()));
        assertTrue(openTopRow(top, 1) instanceof ContentsFragment);
        back(top);
        assertTrue(openTopRow(top, 2) instanceof RecommendedFragment);
        back(top);
        assertTrue(openTopRow(top, 3) instanceof RestaurantTopFragment);
        back(top);
        // The collection stays closed until the visit unlocks it: the app says so, and its OK frees the menu.
        assertTrue(openTopRow(top, 4) instanceof TopFragment);
        assertEquals(app().getString(R.string.alert_message_collection_desabled), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(openTopRow(top, 5) instanceof QuizTopFragment);
        back(top);
        assertTrue(openTopRow(top, 6) instanceof CCAnalyzeFragment);
        back(top);
        // The last row stays on the top fragment and opens the site for the stored language.
        assertTrue(openTopRow(top, 7) instanceof TopFragment);
        assertEquals("http://www.site.example/en/", browsed().getDataString());
    }

    @Test
    public void topRowsFollowTheVisitFlags() throws Exception {
        registered("en");
        // With these flags set, row 4 opens the archive and row 2 the theater's finished screen
        // instead of the earlier ones.
        CommonUtil.putBoolean(app(), "is_finish_diversity", true);
        ApplicationSettings.setDisplayTheaterEnd(app(), true);
        TopActivity top = startToTop();

        assertTrue(openTopRow(top, 4) instanceof ArchiveTopFragment);
        back(top);
        assertTrue(openTopRow(top, 2) instanceof RecommendedFinishFragment);
    }

    // Left drawer

    @Test
    public void drawerOpensSettingsTutorialAndTheListedPages() throws Exception {
        registered("en");
        TopActivity top = startToTop();
        ListView drawer = (ListView) top.findViewById(R.id.left_drawer);
        // Seven entries: 0 is settings, 1 the tutorial, and 2 to 6 the pages in the table below.
        assertEquals(7, drawer.getCount());

        assertTrue(openDrawerEntry(top, 0) instanceof SettingFragment);
        back(top);

        assertTrue(openDrawerEntry(top, 1) instanceof TutorialFragment);
        ViewPager pager = (ViewPager) top.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.settle();
        AppDriver.visible(pager, R.id.imagebutton).performClick();
        // The tutorial opened from the drawer returns to the top fragment when finished instead of
        // starting another activity.
        assertTrue(shown(top) instanceof TopFragment);

        // Each row holds the drawer position, the fragment's simple name, the page name in the URL
        // and the view code expected after opening.
        String[][] pages = { { "2", "FloorMapFragment", "map_en", "A38" }, { "3", "RulesFragment", "rules_en", "A39" },
                { "4", "UserPolicyFragment", "terms_en", "A28" }, { "5", "PrivacyPolicyFragment", "policy_en", "A36" },
                { "6", "CreditsFragment", "credits_en", "A37" } };
        for (String[] page : pages) {
            Fragment fragment = openDrawerEntry(top, Integer.parseInt(page[0]));
            assertEquals(page[1], fragment.getClass().getSimpleName());
            assertEquals(page[3], UserIdStore.getViewCode());
            assertEquals("http://api.example/pages/" + page[2] + ".html", loadedUrl(top));
            back(top);
        }
    }

    @Test
    public void drawerPageFetchesTheUrlListTheSplashCouldNotGet() throws Exception {
        registered("ja");
        server.failures.put("/url_list\\.json", 500);
        TopActivity top = startToTop();
        // Cleared after the top screen is up, so only the splash fails and the drawer page's own
        // request for the list succeeds.
        server.failures.clear();

        assertTrue(openDrawerEntry(top, 2) instanceof FloorMapFragment);
        // The page loads only after that fetch returns, so the test waits for it.
        AppDriver.until(() -> loadedUrl(top) != null);
        assertEquals("http://api.example/pages/map_ja.html", loadedUrl(top));
    }

    // Settings

    @Test
    public void settingsSendLanguageAndPushAndKeepTheVoiceGuideLocal() throws Exception {
        String user = registered("en");
        TopActivity top = startToTop();
        openDrawerEntry(top, 0);

        top.findViewById(R.id.buttonItaliano).performClick();
        assertEquals(app().getString(R.string.message_change_language_it_confirm), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.until(() -> "it".equals(ApplicationSettings.getLanguageCode(app())));
        // After confirming, the language reaches the server, the app stores it and resources
        // switch, while the settings screen stays shown.
        assertEquals("it", server.users.get(user).getString("language"));
        assertEquals("Impostazioni", app().getString(R.string.Setting));
        assertTrue(shown(top) instanceof SettingFragment);

        top.findViewById(R.id.buttonPushOFF).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.until(() -> !ApplicationSettings.isPushSetting(app()));
        // The push setting is also sent to the server.
        assertFalse(server.users.get(user).getBoolean("push_notification"));

        String before = server.users.get(user).toString();
        top.findViewById(R.id.buttonWavesOFF).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(ApplicationSettings.isInfosoundSetting(app()));
        AppDriver.settle();
        // Turning the voice guide off changes only the local setting: the server record's JSON
        // text is the same after settling.
        assertEquals(before, server.users.get(user).toString());
    }

    @Test
    public void settingRefusedByTheServerKeepsTheLanguage() throws Exception {
        String user = registered("en");
        TopActivity top = startToTop();
        openDrawerEntry(top, 0);
        // Matches any update under a user's path, answering 422.
        server.failures.put("/mobile/users/.*", 422);

        top.findViewById(R.id.buttonJapanese).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.until(() -> alert() != null
                && app().getString(R.string.error_message_server_common).equals(message(alert())));
        // On refusal the stored language, the server record and the resources all stay English.
        assertEquals("en", ApplicationSettings.getLanguageCode(app()));
        assertEquals("en", server.users.get(user).getString("language"));
        assertEquals("Settings", app().getString(R.string.Setting));
    }

    // Access logs

    @Test
    public void screensPostAccessLogs() throws Exception {
        String user = registered("en");
        // The URL list is missing from the start; clearing the failure afterwards lets the later
        // fetch work.
        server.failures.put("/url_list\\.json", 500);
        TopActivity top = startToTop();
        server.failures.clear();

        openTopRow(top, 0);
        assertEquals("com.velnelio.expo2015.DiversityActivity", started(AppDriver.nextStarted()));
        // Row 0 posts one log.
        AppDriver.until(() -> server.accessLogs.size() == 1);
        // The official site, when the list the splash could not get has to be fetched first.
        openTopRow(top, 7);
        assertEquals("http://www.site.example/en/", browsed().getDataString());
        AppDriver.until(() -> server.accessLogs.size() == 2);
        List<JSONObject> logs = server.accessLogs;
        // Logs arrive in the order of the actions; the first carries this user's code, the second
        // the URL that was opened.
        assertEquals("B01-A01", logs.get(0).getString("view_code"));
        assertEquals(user, logs.get(0).getString("user_code"));
        assertEquals("E04", logs.get(1).getString("view_code"));
        assertEquals("http://www.site.example/en/", logs.get(1).getString("access_url"));
    }

    // The CCSDK library TopActivity loads

    @Test
    public void ccsdkTrialIsRefusedAndAnalysisFindsNoCode() throws Exception {
        registered("en");
        startToTop();
        // The trial setup returns false.
        assertFalse(CCSDK.initTrialAnalysis());
        int[] error = new int[1];
        // A 64 by 48 YUV frame takes 3072 luma bytes plus half as many chroma bytes, 4608 in all;
        // no code is found and the one-element array receives 1 as its error value.
        assertTrue(CCSDK.analyzeYuv(new byte[64 * 48 * 3 / 2], 64, 48, error).isEmpty());
        assertEquals(1, error[0]);
    }
}
