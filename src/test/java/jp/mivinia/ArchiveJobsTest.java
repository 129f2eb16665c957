package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.archive.ArchiveFavoriteFragment;
import jp.mivinia.archive.ArchiveGalleryFragment;
import jp.mivinia.archive.ArchiveSeasonsDetailFragment;
import jp.mivinia.archive.ArchiveSeasonsFragment;
import jp.mivinia.archive.ArchiveTopFragment;
import jp.mivinia.archive.SearchResultFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentItem;
import stubs.ApiServer;

/**
 * Content detail and the collection archive (favourites, gallery, search, seasons,
 * clippings, images), each job from the top screen against the web API stand-in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveJobsTest {
    private static final String USER = "archiveuser0001";
    /** Archive rows (ArchiveTopFragment types 1-6) and their normal and greyed icons. */
    private static final int FAVORITE = 1, GALLERY = 2, SEASONS = 3, RECIPE = 4, THEATER = 5, CLIPPINGS = 6;
    private static final int[] ICONS = { 0, R.drawable.a5_01, R.drawable.a5_02, R.drawable.a5_03,
            R.drawable.a5_04, R.drawable.a5_05, R.drawable.a5_06 };
    private static final int[] GRAY_ICONS = { 0, R.drawable.a5_01_gray, R.drawable.a5_02_gray,
            R.drawable.a5_03_gray, R.drawable.a5_04_gray, R.drawable.a5_05_gray, R.drawable.a5_06_gray };

    private ApiServer server;
    private ActivityController<TopActivity> controller;
    private TopActivity top;

    @Before
    public void standIns() throws Exception {
        server = ApiServer.start();
        server.reset();
        AppDriver.bindServices();
        // What the first run left: a registered user who has seen the tutorial, and is in the
        // pavilion (a sound was received a moment ago, so no terms of continued use cover the top).
        server.users.put(USER, new JSONObject().put("language", "en"));
        CommonUtils.setUserCode(app(), USER);
        ApplicationSettings.setLanguageCode(app(), "en");
        CommonUtil.putBoolean(app(), "is_finished_tutorial", true);
        CommonUtil.getPreferences(app()).edit()
                .putLong("receive_sound_recent_time", System.currentTimeMillis()).commit();
    }

    @After
    public void stopTop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void flag(String key) {
        CommonUtil.putBoolean(app(), key, true);
    }

    /** A later start of the app: straight to the top screen. */
    private void startTop() {
        stopTop();
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
        AppDriver.settle();
    }

    private Fragment shown() {
        return top.getFragmentManager().findFragmentById(R.id.fragment);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + " but " + shown() + " is shown",
                AppDriver.until(() -> type.isInstance(shown()) && shown().getView() != null));
        return type.cast(shown());
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitForText(int id, String expected) {
        AppDriver.until(() -> expected.equals(text(id)));
        assertEquals(expected, text(id));
    }

    /** The list of the shown screen: its @android:id/list, or the list that is its whole view. */
    private AbsListView list() {
        View root = shown().getView();
        return root instanceof AbsListView ? (AbsListView) root : (AbsListView) root.findViewById(android.R.id.list);
    }

    /** Taps the row at this position of the shown list, as a finger would. */
    private void tapPosition(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
    }

    /** Taps the menu row of the given type (TopFragment's or ArchiveTopFragment's). */
    private void tapRow(int type) {
        AbsListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).type == type) {
                tapPosition(list, i);
                return;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private MenuItem2 archiveRow(int type) {
        Adapter adapter = shown(ArchiveTopFragment.class).getView().<AbsListView>findViewById(android.R.id.list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem2) adapter.getItem(i)).type == type) {
                return (MenuItem2) adapter.getItem(i);
            }
        }
        throw new AssertionError("no archive row of type " + type);
    }

    /** The archive rows that are enabled (normal icon) rather than greyed. */
    private List<Integer> enabledArchiveRows() {
        List<Integer> enabled = new ArrayList<Integer>();
        for (int type = FAVORITE; type <= CLIPPINGS; type++) {
            MenuItem2 row = archiveRow(type);
            if (row.iconResId == ICONS[type]) {
                enabled.add(type);
            } else {
                assertEquals(GRAY_ICONS[type], row.iconResId);
            }
        }
        return enabled;
    }

    /** Opens the collection from the top screen. */
    private void openCollection() {
        tapRow(TopFragment.COLLECTION);
        shown(ArchiveTopFragment.class);
    }

    private void back() {
        top.getFragmentManager().popBackStack();
        AppDriver.settle();
    }

    /** The alert the app shows now (not a progress spinner), or null. */
    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    private static void assertAlert(int message) {
        AppDriver.until(() -> alert() != null);
        AlertDialog dialog = alert();
        assertNotNull("no alert is shown", dialog);
        assertEquals(app().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** The names in the shown content list, once it has arrived. */
    private List<String> listNames() {
        assertTrue("the list did not arrive", AppDriver.until(() -> list().getAdapter() != null));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((ContentItem) list().getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Taps a row of the shown content list and checks that the detail of that content opens. */
    private void tapContentAndSeeItsDetail(int position, String viewCode) {
        String name = listNames().get(position);
        tapPosition(list(), position);
        shown(ContentsFragment.class);
        waitForText(R.id.text_title, name);
        assertEquals(viewCode, UserIdStore.getViewCode());
    }

    private static boolean showsBitmap(View image) {
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    /** Whether every cell of a gallery column shows a picture, not the no-image drawable. */
    private static boolean showsPictures(ListView column) {
        Bitmap noImage = ((BitmapDrawable) app().getResources().getDrawable(R.drawable.no_image)).getBitmap();
        for (int i = 0; i < column.getChildCount(); i++) {
            View cell = column.getChildAt(i).findViewById(R.id.imageview);
            if (!showsBitmap(cell) || ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap().sameAs(noImage)) {
                return false;
            }
        }
        return column.getChildCount() > 0;
    }

    /** Starts with the terms of continued use agreed and waits for 30 gallery images. */
    private void startWithGallery() {
        flag("is_continuation_terms_use");
        startTop();
        assertTrue(AppDriver.until(() -> top.getSelectedPosition() >= 30));
    }

    /** The URLs of the access logs sent for link taps (E05). */
    private List<String> linksLogged() {
        List<String> urls = new ArrayList<String>();
        synchronized (server) {
            for (JSONObject log : server.accessLogs) {
                if ("E05".equals(log.optString("view_code"))) {
                    urls.add(log.optString("access_url"));
                }
            }
        }
        return urls;
    }

    @Test
    public void innovationRowShowsTheContentDetailItsRelatedContentsAndLinks() {
        startTop();
        tapRow(TopFragment.INNOVATION);
        shown(ContentsFragment.class);
        waitForText(R.id.text_title, "Bonito flakes: foodstuff");
        View title = view(R.id.photoTitleContent), theme = view(R.id.photoThemeContent);
        assertEquals("Bonito flakes seen through its foodstuff. A sample content of the stand-in.",
                ((TextView) title.findViewById(R.id.textExplain)).getText().toString());
        assertEquals("Foodstuff", text(R.id.text_title2));
        assertEquals("What the land and the sea give, and how it is chosen.",
                ((TextView) theme.findViewById(R.id.textExplain)).getText().toString());
        assertTrue(AppDriver.until(() -> showsBitmap(view(R.id.imageContent))));

        // The layout toggle closes and opens the content's block.
        view(R.id.layoutPhotoTitle).performClick();
        assertEquals(View.GONE, title.getVisibility());
        view(R.id.layoutPhotoTitle).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());

        // The link opens its target in the browser, with an access log.
        title.findViewById(R.id.imageLink).performClick();
        Intent browser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.site.example/contents/61", browser.getDataString());
        theme.findViewById(R.id.imageLink).performClick();
        assertEquals("http://www.site.example/themes/1", shadowOf(top).getNextStartedActivity().getDataString());
        assertTrue(AppDriver.until(() -> linksLogged().size() == 2));
        assertTrue(linksLogged().containsAll(Arrays.asList("http://www.site.example/contents/61",
                "http://www.site.example/themes/1")));

        // A related content's tap loads that content in place.
        AbsListView grid = (AbsListView) view(R.id.gridImage);
        assertEquals(4, grid.getAdapter().getCount());
        tapPosition(grid, 1);
        waitForText(R.id.text_title, "Bonito flakes: cooking");
    }

    @Test
    public void collectionRowIsLockedUntilOneOfItsFlagsIsSet() {
        startTop();
        tapRow(TopFragment.COLLECTION);
        assertAlert(R.string.alert_message_collection_desabled);
        assertTrue(shown() instanceof TopFragment);

        flag("is_get_recipe");
        openCollection();
    }

    @Test
    public void eachArchiveRowIsEnabledByItsOwnFlagAndAGreyedRowShowsItsAlert() {
        String[] flags = { null, "is_finish_diversity", null, "is_continuation_terms_use", "is_get_recipe",
                "is_theater_finished", "is_get_cc_contents" };
        startTop();
        for (int type : new int[] { FAVORITE, SEASONS, RECIPE, THEATER, CLIPPINGS }) {
            for (String other : flags) {
                if (other != null) {
                    CommonUtil.putBoolean(app(), other, other.equals(flags[type]));
                }
            }
            openCollection();
            // The terms open the seasons; the gallery also needs 30 images, which no loader got.
            assertEquals(flags[type], Arrays.asList(type), enabledArchiveRows());
            back();
        }

        // Badges: each list's own flag. Each greyed row shows its alert; its button
        // (ExecuteResetListener) frees the menu, which takes the next tap.
        CommonUtil.putBoolean(app(), "is_get_cc_contents", false);
        flag("is_finish_diversity");
        ApplicationSettings.setFavoriteBadgeEnabled(app(), true);
        ApplicationSettings.setSeasonsBadgeEnabled(app(), true);
        openCollection();
        assertEquals(4, archiveRow(FAVORITE).state);
        assertEquals(4, archiveRow(SEASONS).state);
        assertEquals(5, archiveRow(THEATER).state);
        tapRow(GALLERY);
        assertAlert(R.string.alert_message_gallery_desabled);
        tapRow(SEASONS);
        assertAlert(R.string.alert_message_seasons_desabled);
        tapRow(RECIPE);
        assertAlert(R.string.alert_message_recipes_desabled);
        tapRow(THEATER);
        assertAlert(R.string.alert_message_theater_menu_desabled);
        tapRow(CLIPPINGS);
        assertAlert(R.string.alert_message_clippings_desabled);
        tapRow(FAVORITE);
        shown(ArchiveFavoriteFragment.class);
        assertFalse(ApplicationSettings.isFavoriteBadgeEnabled(app()));
    }

    @Test
    public void favouritesListTheDiversityResultsTheServerKeeps() {
        // Diversity results the app has not sent yet: the top screen sends them and the server
        // keeps them; the favourites list is what the server keeps.
        CommonUtils.setUnsentContentIds(app(), "MX0005,MX0017,MX0099");
        startTop();
        assertTrue(AppDriver.until(() -> ApplicationSettings.isDiversityFinished(app())));
        assertEquals(Arrays.asList("MX0005", "MX0017", "MX0099"), server.diversityResults.get(USER));
        openCollection();
        assertEquals(4, archiveRow(FAVORITE).state);
        tapRow(FAVORITE);
        shown(ArchiveFavoriteFragment.class);
        assertEquals(Arrays.asList("Koshihikari rice: technology", "Sake lees: technology",
                "Shiitake: cooking"), listNames());
        tapContentAndSeeItsDetail(1, "A30-A18");
    }

    @Test
    public void clippingsListTheContentsGotByScanning() {
        server.clippings.put(USER, Arrays.asList("3", "10"));
        flag("is_get_cc_contents");
        startTop();
        openCollection();
        tapRow(CLIPPINGS);
        shown(ChameleonContentsFragment.class);
        assertEquals(Arrays.asList("Koshihikari rice: cooking", "Mochi: tradition"), listNames());
        tapContentAndSeeItsDetail(0, "A30-A16");
    }

    @Test
    public void imagesOfTheListsAreDownloadedOnceAndThenServedFromTheCache() {
        server.diversityResults.put(USER, Arrays.asList("30", "31"));
        flag("is_finish_diversity");
        startTop();
        openCollection();
        tapRow(FAVORITE);
        listNames();
        AbsListView list = list();
        assertTrue(AppDriver.until(() -> list.getChildCount() == 2
                && showsBitmap(list.getChildAt(0).findViewById(R.id.imageLogo))
                && showsBitmap(list.getChildAt(1).findViewById(R.id.imageLogo))));
        assertTrue(new File(app().getCacheDir(), "content_30.png").isFile());
        assertTrue(new File(app().getCacheDir(), "content_31.png").isFile());

        // A later start, with the image host down: the same images still show.
        server.failures.put("/images/.*", 503);
        startTop();
        openCollection();
        tapRow(FAVORITE);
        listNames();
        AbsListView again = list();
        assertTrue(AppDriver.until(() -> again.getChildCount() == 2
                && showsBitmap(again.getChildAt(0).findViewById(R.id.imageLogo))
                && showsBitmap(again.getChildAt(1).findViewById(R.id.imageLogo))));
    }

    @Test
    public void galleryShowsTheDownloadedImagesInThreeScrollingColumnsAndATapOpensTheContent() {
        startWithGallery();
        // The loader keeps every image it got in the cache.
        assertTrue(AppDriver.until(() -> top.isEmpty()));
        assertEquals(100, top.getSelectedPosition());
        assertTrue(new File(app().getCacheDir(), "content_120.png").isFile());

        openCollection();
        assertTrue(enabledArchiveRows().contains(GALLERY));
        assertEquals(4, archiveRow(GALLERY).state);
        tapRow(GALLERY);
        shown(ArchiveGalleryFragment.class);
        assertFalse(ApplicationSettings.isGalleryBadgeEnabled(app()));
        ListView left = (ListView) view(R.id.list_left);
        ListView center = (ListView) view(R.id.list_center);
        ListView right = (ListView) view(R.id.list_right);
        // 90 of the images, a third a column, each padded with 8 at either end.
        assertEquals(30 + 16, left.getAdapter().getCount());
        assertEquals(30 + 16, center.getAdapter().getCount());
        assertEquals(30 + 16, right.getAdapter().getCount());
        // Every cell of the three columns shows its picture, read back from the file cache.
        assertTrue(AppDriver.until(() -> showsPictures(left) && showsPictures(center) && showsPictures(right)));

        // The columns scroll by themselves.
        int first = left.getFirstVisiblePosition(), top0 = left.getChildAt(0).getTop();
        assertTrue(AppDriver.until(() -> left.getFirstVisiblePosition() != first || left.getChildAt(0).getTop() != top0));
        // They scroll on the main thread, where a view may be changed.
        List<Boolean> onMain = Collections.synchronizedList(new ArrayList<Boolean>());
        left.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
            }
        });
        assertTrue(AppDriver.until(() -> onMain.size() >= 4));
        assertFalse(onMain.contains(false));

        // A short tap on an image opens its content.
        View cell = center.getChildAt(1);
        ContentItem item = (ContentItem) center.getItemAtPosition(center.getPositionForView(cell));
        int[] at = new int[2];
        center.getLocationOnScreen(at);
        float x = at[0] + cell.getLeft() + cell.getWidth() / 2f, y = at[1] + cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        center.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        center.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
        shown(ContentsFragment.class);
        waitForText(R.id.text_title, item.name);
        assertEquals("A30-A19", UserIdStore.getViewCode());
    }

    @Test
    public void galleryOpensOnlyWithTermsAgreedAndThirtyImages() {
        // Terms not agreed (the archive is open through another flag): the gallery's alert.
        flag("is_finish_diversity");
        startTop();
        openCollection();
        assertFalse(enabledArchiveRows().contains(GALLERY));
        tapRow(GALLERY);
        assertAlert(R.string.alert_message_gallery_desabled);

        // Terms agreed, but the image host fails from the 21st image on: 20 images, greyed, and a
        // tap does nothing.
        server.failures.put("/images/content_(2[1-9]|[3-9][0-9]|1[0-9][0-9])\\.png", 503);
        flag("is_continuation_terms_use");
        startTop();
        assertTrue(AppDriver.until(() -> top.getSelectedPosition() == 20));
        openCollection();
        assertFalse(enabledArchiveRows().contains(GALLERY));
        tapRow(GALLERY);
        assertNull(alert());
        assertTrue(shown() instanceof ArchiveTopFragment);

        // The failed images were skipped, and the loader is done. The host is back: a later start
        // gets them, and at 30 images the gallery opens.
        assertTrue(AppDriver.until(() -> top.isEmpty()));
        server.failures.clear();
        startTop();
        assertTrue(AppDriver.until(() -> top.getSelectedPosition() >= 30));
        openCollection();
        assertTrue(enabledArchiveRows().contains(GALLERY));
        tapRow(GALLERY);
        shown(ArchiveGalleryFragment.class);
    }

    /** On the gallery, opens the search drawer from the action bar's menu item. */
    private View openSearchDrawer() {
        // The action bar asks the activity for the menu of the screen shown.
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(Menu.NONE);
        assertNotNull("no search item in the action bar", search);
        top.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, search);
        frames();
        assertTrue("the search drawer is not open", top.isReady());
        return top.findViewById(R.id.right_drawer);
    }

    /** A second of frames: the clock moves on and the window is drawn, as the drawer's slide needs. */
    private void frames() {
        View window = top.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 25; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            window.draw(canvas);
        }
    }

    private void search(View drawer, int[] checks, String keyword) {
        for (int check : new int[] { R.id.checkMeat, R.id.checkFish, R.id.checkVegetable, R.id.checkRice,
                R.id.checkFoodstuff, R.id.checkProcessed, R.id.checkCook, R.id.checkTradition,
                R.id.checkTechnology, R.id.checkClimate }) {
            ((CheckBox) drawer.findViewById(check)).setChecked(false);
        }
        for (int check : checks) {
            drawer.findViewById(check).performClick();
        }
        ((EditText) drawer.findViewById(R.id.editFreeword)).setText(keyword);
        drawer.findViewById(R.id.buttonSearch).performClick();
        frames();
        AppDriver.settle();
    }

    @Test
    public void searchDrawerFindsContentsByFoodTypeCategoryAndKeyword() {
        startWithGallery();
        openCollection();
        tapRow(GALLERY);
        shown(ArchiveGalleryFragment.class);
        View drawer = openSearchDrawer();
        search(drawer, new int[] { R.id.checkFish, R.id.checkCook }, null);
        assertFalse(top.isReady());
        shown(SearchResultFragment.class);
        assertEquals(Arrays.asList("Bonito flakes: cooking", "Sea bream: cooking", "Sushi: cooking",
                "Kombu dashi: cooking", "Grilled eel: cooking"), listNames());

        // A new search from the results replaces them.
        search(openSearchDrawer(), new int[] { R.id.checkVegetable }, "wasabi  tradition");
        shown(SearchResultFragment.class);
        assertEquals(Arrays.asList("Wasabi: tradition"), listNames());
        tapContentAndSeeItsDetail(0, "A30-A20");
    }

    @Test
    public void searchWithNoResultOrOneHundredResultsShowsItsDialog() {
        startWithGallery();
        openCollection();
        tapRow(GALLERY);
        shown(ArchiveGalleryFragment.class);

        search(openSearchDrawer(), new int[] { R.id.checkMeat }, "wasabi");
        assertAlert(R.string.message_gallery_search_empty);
        assertTrue(shown() instanceof ArchiveGalleryFragment);

        // No condition: every content, and the upper-limit notice over the list.
        search(openSearchDrawer(), new int[0], "");
        shown(SearchResultFragment.class);
        assertAlert(R.string.message_gallery_search_result_upper_limit);
        assertEquals(120, listNames().size());

        // Turning the device rebuilds the activity with the results fragment it held, and the
        // activity opens on its top screen.
        controller.recreate();
        top = controller.get();
        shown(TopFragment.class);
    }

    @Test
    public void seasonsListTheEventsAndTheDetailShowsTextImageAndRelatedContents() {
        flag("is_continuation_terms_use");
        startTop();
        openCollection();
        tapRow(SEASONS);
        shown(ArchiveSeasonsFragment.class);
        assertEquals(Arrays.asList("Cherry blossom viewing", "Summer festival", "Harvest moon", "New Year"),
                listNames());
        tapPosition(list(), 2);
        shown(ArchiveSeasonsDetailFragment.class);
        waitForText(R.id.textTitle, "Harvest moon");
        assertEquals("Autumn offerings of rice dumplings", text(R.id.textLead));
        assertTrue(AppDriver.until(() -> text(R.id.textView).startsWith("Under the autumn moon rice dumplings")));
        assertTrue(AppDriver.until(() -> showsBitmap(view(R.id.imageView))));
        AbsListView grid = (AbsListView) view(R.id.gridImage);
        assertEquals(4, grid.getAdapter().getCount());
        tapPosition(grid, 3);
        shown(ContentsFragment.class);
        waitForText(R.id.text_title, "Shiitake: tradition");
        assertEquals("A30-A22", UserIdStore.getViewCode());
    }
}
