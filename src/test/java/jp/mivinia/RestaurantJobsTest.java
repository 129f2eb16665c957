/*
 * Drives the app from its top screen under Robolectric through the restaurant-and-event hub, a
 * restaurant's dish list and dish dialog, the pages handed to the browser, and the Salone menu
 * reached from the after-theater menu. Each test starts with startTop and moves on by tapping rows
 * and entries. It asserts with shows which fragment is on top before reading that fragment's
 * views, so every step relies on the back stack the earlier taps built. browsed takes the next
 * activity the top activity started and consumes it, so each expected browser launch must be read
 * once, in order.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.restaurant.RestaurantListFragment;
import jp.mivinia.restaurant.RestaurantMenuListFragment;
import jp.mivinia.restaurant.RestaurantTopFragment;
import jp.mivinia.salone.SaloneTopFragment;
import jp.mivinia.theater.RecommendedFinishFragment;

/** Restaurants and events, and Salone. */
@RunWith(AppTestRunner.class)
public class RestaurantJobsTest extends TopScreenJobs {
    /** The page the app sent to the browser last. */
    private Intent browsed() {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the next launch or null; the assertion fails when nothing was started or when the launch
        // was not a VIEW intent.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertTrue(intent != null && Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }

    /** Opens a restaurant's menu from the hub's restaurant list. */
    private void openRestaurant(int position) {
        // The caller must already be on RestaurantTopFragment, whose row 1 is the restaurant list;
        // the helper ends on the menu screen after reading its shop name.
        tapRow(1);
        shows(RestaurantListFragment.class);
        tapEntry(position);
        shows(RestaurantMenuListFragment.class);
        loaded(R.id.textShopName);
    }

    @Test
    public void restaurantsTheirDishesAndADish() throws Exception {
        startTop();
        tapRow(TopFragment.RESTAURANT_EVENT);
        shows(RestaurantTopFragment.class);
        logged("A04-A01");
        AbsListView hub = (AbsListView) view(android.R.id.list);
        // The hub holds four rows, and the item at adapter index 2 carries the gray icon.
        assertEquals(4, hub.getAdapter().getCount());
        assertEquals(R.drawable.a4_03_gray, ((MenuItem2) hub.getAdapter().getItem(2)).iconResId);

        tapRow(1);
        shows(RestaurantListFragment.class);
        AbsListView list = (AbsListView) view(android.R.id.list);
        // The list fills after the screen shows, so the test polls with AppDriver.until until the
        // adapter exists and holds three restaurants, rather than reading it at once.
        assertTrue(AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // visibleText joins the row's visible texts, each followed by a newline: the description
        // comes before the name.
        assertEquals("Sushi counter and set meals\nSushi Minato\n",
                AppDriver.visibleText(list.getAdapter().getView(0, null, list)));
        tapEntry(0);
        shows(RestaurantMenuListFragment.class);
        assertEquals("Sushi Minato", loaded(R.id.textShopName));
        assertEquals("Sushi counter and set meals", text(R.id.textShopDescription));
        assertTrue(visible(R.id.restaurant_link_layout));
        assertTrue(downloaded(R.id.imageLogo));
        AbsListView dishes = (AbsListView) view(android.R.id.list);
        assertEquals(3, dishes.getAdapter().getCount());

        // The dish at index 2 opens a dialog rather than a fragment, so it is read through
        // ShadowDialog.getLatestDialog.
        tapEntry(2);
        Dialog dish = ShadowDialog.getLatestDialog();
        assertTrue(dish.isShowing());
        assertEquals("Miso soup", ((TextView) dish.findViewById(R.id.menu_name)).getText().toString());
        assertEquals("With tofu and wakame.", ((TextView) dish.findViewById(R.id.menu_description)).getText().toString());
        assertEquals("1003", logged("A17").getString("access_url"));
        dish.findViewById(R.id.menu_close).performClick();
        // settle lets pending main-looper work run, so the dismissal has taken effect before
        // isShowing is checked.
        settle();
        assertFalse(dish.isShowing());
        assertEquals("A15", UserIdStore.getViewCode());

        // The hub's last row opens the camera.
        top.getFragmentManager().popBackStackImmediate();
        // Two pops remove the menu list and the restaurant list and return to the hub.
        top.getFragmentManager().popBackStackImmediate();
        shows(RestaurantTopFragment.class);
        tapRow(4);
        shows(CCAnalyzeFragment.class);
    }

    @Test
    public void relatedPageAndEventPlazaOpenInTheBrowser() throws Exception {
        startTop();
        tapRow(TopFragment.RESTAURANT_EVENT);
        shows(RestaurantTopFragment.class);
        tapRow(2);
        // browsed must be read here, before openRestaurant taps again and queues launches of its
        // own.
        assertEquals("http://www.site.example/event/en", browsed().getDataString());
        assertEquals("http://www.site.example/event/en", logged("E02").getString("access_url"));

        openRestaurant(0);
        // Tapping the shop header sends the restaurant's related page to the browser and logs it
        // under E01.
        tap(R.id.layoutShop);
        assertEquals("http://www.site.example/restaurants/sushi-minato", browsed().getDataString());
        assertEquals("http://www.site.example/restaurants/sushi-minato", logged("E01").getString("access_url"));
        assertEquals("A15", UserIdStore.getViewCode());

        // A restaurant without a related page shows no link, and its header opens nothing.
        top.getFragmentManager().popBackStackImmediate();
        // After one pop the restaurant list is on top again, so entry 1 is the second restaurant.
        tapEntry(1);
        shows(RestaurantMenuListFragment.class);
        assertEquals("Soba Kaede", loaded(R.id.textShopName));
        assertFalse(visible(R.id.restaurant_link_layout));
        tap(R.id.layoutShop);
        // browsed already consumed the earlier launch, so null here means the header tap started
        // nothing.
        assertEquals(null, shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void saloneFromTheAfterTheaterMenu() throws Exception {
        // The preference is written before startTop, so the theater row opens the after-theater
        // menu.
        CommonUtil.putBoolean(app(), "is_display_theater_end", true);
        startTop();
        tapRow(TopFragment.THEATER);
        shows(RecommendedFinishFragment.class);
        tapRow(3);
        shows(SaloneTopFragment.class);
        assertEquals("A06", UserIdStore.getViewCode());
        AbsListView rows = (AbsListView) view(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());

        // Clippings stay shut until a scanned code has brought contents.
        tapRow(1);
        // While is_get_cc_contents is unset, tapping clippings leaves SaloneTopFragment on top.
        shows(SaloneTopFragment.class);
        tapRow(2);
        assertEquals("http://www.site.example/salone/en", browsed().getDataString());
        assertEquals("http://www.site.example/salone/en", logged("E03").getString("access_url"));
        assertEquals("A06", UserIdStore.getViewCode());
        tapRow(3);
        shows(CCAnalyzeFragment.class);

        CommonUtil.putBoolean(app(), "is_get_cc_contents", true);
        // The pop removes CCAnalyzeFragment so that Salone's row 1 can be tapped again with the
        // flag now set.
        top.getFragmentManager().popBackStackImmediate();
        tapRow(1);
        shows(ChameleonContentsFragment.class);
    }
}
