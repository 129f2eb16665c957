/*
 * Drives the theater row of the top menu and the screens behind it, checking which fragment is
 * shown, the view code stored in UserIdStore and the access logs sent to the server. The
 * "is_display_theater_end" preference chooses between the two theater screens. It is written
 * either directly before startTop or by a sound trigger while the top runs. Every action goes
 * through the inherited helpers, which settle the main looper before the next assertion. Where a
 * test needs server data or a preference, it sets them before startTop, so they are in place when
 * the first screens load.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentItem;
import jp.mivinia.restaurant.RestaurantTopFragment;
import jp.mivinia.theater.RecommendedFinishFragment;
import jp.mivinia.theater.RecommendedFragment;
import jp.mivinia.theater.TheaterMenuFragment;

/** The live theater's recommendation, its after-theater screen and the theater menu. */
@RunWith(AppTestRunner.class)
public class TheaterJobsTest extends TopScreenJobs {
    /** Back to the top screen, as the top's popBackStackEntry leaves it. */
    private void home() {
        // The shows call that follows fails the test unless this pop leaves the top fragment in
        // R.id.fragment once settle has run.
        top.popBackStackEntry();
        settle();
        shows(TopFragment.class);
    }

    @Test
    public void recommendationFollowsTheRecipesTheVisitorUnlocked() throws Exception {
        // The user on the server gets the recipes 101, 301 and 302; with these, the recommendation
        // is expected to carry the view code A03-A01 and the explanation "Fish".
        server.users.get(USER).put("recipes", new JSONArray().put("101").put("301").put("302"));
        startTop();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFragment.class);
        assertEquals("A03-A01", UserIdStore.getViewCode());
        // loaded polls until the text view is non-empty, because the explanation arrives after the
        // fragment is shown.
        assertEquals("Fish", loaded(R.id.textExplain));
        assertTrue(text(R.id.description).startsWith("An island country eats fish raw"));
    }

    @Test
    public void afterTheTheaterItsMenuLeadsOn() throws Exception {
        // With this flag true before the top starts, the same theater row opens the finish screen
        // instead of the recommendation.
        CommonUtil.putBoolean(app(), "is_display_theater_end", true);
        startTop();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFinishFragment.class);
        // The finish screen must report its view code to the server; logged polls the access logs
        // until it arrives.
        logged("A13-A01");
        AbsListView rows = (AbsListView) view(android.R.id.list);
        String[] labels = {app().getString(R.string.THEATER_MENU), app().getString(R.string.Restaurant),
                app().getString(R.string.JapanSalone)};
        // The row count is compared first, so an extra or missing row fails here rather than at an
        // index in the loop.
        assertEquals(labels.length, rows.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], app().getString(((MenuItem2) rows.getAdapter().getItem(i)).titleResId));
        }
        // tapRow takes a MenuItem2 type, not a list position; type 2 is expected to lead to the
        // restaurant top.
        tapRow(2);
        shows(RestaurantTopFragment.class);
        // Here the restaurant's view code is expected to be followed by the finish screen's code,
        // A04-A13.
        assertEquals("A04-A13", UserIdStore.getViewCode());
    }

    @Test
    public void theaterMenuListsItsDishesAndOpensThem() throws Exception {
        CommonUtil.putBoolean(app(), "is_display_theater_end", true);
        startTop();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFinishFragment.class);
        tapRow(1);
        TheaterMenuFragment menu = shows(TheaterMenuFragment.class);
        // The theater menu's root view is the list itself, so getView is cast directly instead of
        // looking up android.R.id.list.
        AbsListView list = (AbsListView) menu.getView();
        // The adapter is set and filled later, so both its presence and its count of four entries
        // are polled.
        assertTrue(AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        // The name is read before the tap so the content screen can later be checked for the same
        // text.
        String name = ((ContentItem) list.getAdapter().getItem(1)).name;
        // Unlike tapRow, tapEntry picks by position: position 1 is the entry whose name was read
        // above.
        tapEntry(1);
        shows(ContentsFragment.class);
        assertEquals("A30-A33-A13", UserIdStore.getViewCode());
        assertTrue(AppDriver.until(() -> AppDriver.visibleText(shown().getView()).contains(name)));
    }

    @Test
    public void theaterTriggersChooseWhichTheaterScreenTheTopOpens() {
        startTop();
        // The trigger is delivered through the top's audio listener, so it lands on whatever
        // screen is shown, here the top.
        trigger("TRIGGER0005");
        shows(RecommendedFinishFragment.class);
        assertEquals("A13-Y", UserIdStore.getViewCode());
        assertTrue(CommonUtil.getBoolean(app(), "is_display_theater_end"));
        assertTrue(ApplicationSettings.isTheaterFinished(app()));
        // Returning home shows that the flag, not only the trigger, decides the screen the theater
        // row opens.
        home();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFinishFragment.class);

        // Any other trigger ends the after-theater time: the top opens the recommendation again.
        trigger("TRIGGER0004");
        shows(RecommendedFragment.class);
        assertEquals("A03-Y", UserIdStore.getViewCode());
        // The flag is cleared again, and ApplicationSettings follows it when the top is opened
        // from the menu next.
        assertFalse(CommonUtil.getBoolean(app(), "is_display_theater_end"));
        home();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFragment.class);
    }
}
