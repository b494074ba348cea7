/*
 * Exercises the trip-history screen against seeded server data. The App and Base tabs must load
 * their trips. The Account tab (index 2) must show a memo dialog with the toll, page in further
 * trips at its end, and keep its rows when a price reply and a refresh overlap. list() finds a
 * tab's ListView by fragment type, and ids() reads each row's id label by building the row through
 * the adapter.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.adapter.BaseAccountBookingHistoryAdapter;
import com.qualavex.hhpartner.fragments.BaseBookingHistoryFragment;
import com.qualavex.hhpartner.fragments.BaseAccountBookingHistoryFragment;
import com.qualavex.hhpartner.fragments.AppBookingHistoryFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 38: trip history in App, Base and Account tabs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Set by each test before list() is called; list() reads this screen's fragments.
     */
    private HistoryActivity screen;

    @Before
    public void signIn() throws Exception {
        StandIn.fresh();
        Host.signIn();
    }

    @Test
    public void tabsListTheTripsAndAnAccountRowShowsItsMemoAndToll() {
        screen = Host.launch(HistoryActivity.class, new Intent());
        // The null check covers the first polls, before the App fragment has a view; 2 and 1 are
        // the seeded App and Base trips.
        Host.idleUntil(() -> list(AppBookingHistoryFragment.class) != null && list(AppBookingHistoryFragment.class).getAdapter().getCount() == 2
                && list(BaseBookingHistoryFragment.class).getAdapter().getCount() == 1);
        assertEquals(List.of("#502", "#501"), ids(list(AppBookingHistoryFragment.class)));
        assertEquals(List.of("#601"), ids(list(BaseBookingHistoryFragment.class)));
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idleUntil(() -> list(BaseAccountBookingHistoryFragment.class) != null && list(BaseAccountBookingHistoryFragment.class).getAdapter().getCount() == 1);
        ListView account = list(BaseAccountBookingHistoryFragment.class);
        // A row view built by the adapter is clicked directly; its handler ends in an alert
        // dialog, so the test waits for the latest dialog to be showing.
        account.getAdapter().getView(0, null, account).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog memo = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message carries the toll with two decimals, and the dialog's custom view is a
        // TextView holding the memo.
        assertTrue(shadowOf(memo).getMessage().toString().contains("Toll: $6.94"));
        assertEquals("Acme visitor", ((TextView) shadowOf(memo).getView()).getText().toString());
    }

    @Test
    public void accountTabLoadsTheNextPageAtTheEnd() throws Exception {
        // ten more account trips, started through the server's FCFS calls, push #701 to page 2
        for (int r = 320; r < 330; r++) {
            // Each pair posts reservation status 48 and then booking status 47 for reservations
            // 320 to 329, giving ten newer account trips.
            Host.call("POST", "fcfsbaseaccountreservationstatuses/", "reserve=" + r + "&status=48");
            Host.call("POST", "fcfsbaseaccountbookingstatuses/", "reserve=" + r + "&status=47");
        }
        screen = Host.launch(HistoryActivity.class, new Intent());
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Ten rows is the first page; #701 is not among them yet.
        Host.idleUntil(() -> list(BaseAccountBookingHistoryFragment.class) != null && list(BaseAccountBookingHistoryFragment.class).getAdapter().getCount() == 10);
        ListView account = list(BaseAccountBookingHistoryFragment.class);
        // The pauses around setSelection(9) let the list lay out with the tenth row in view. The
        // idle scroll state is then handed straight to the list's scroll listener, which starts
        // the next-page load.
        Host.idleFor(300);
        account.setSelection(9);
        Host.idleFor(300);
        shadowOf(account).getOnScrollListener().onScrollStateChanged(account, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 11 rows are the ten from page one plus #701 from page two, which is appended at index
        // 10.
        Host.idleUntil(() -> account.getAdapter().getCount() == 11);
        assertEquals("#701", ids(account).get(10));
    }

    @Test
    public void aPriceReplyDoesNotEndARefreshOfTheAccountTab() throws Exception {
        screen = Host.launch(HistoryActivity.class, new Intent());
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idleUntil(() -> list(BaseAccountBookingHistoryFragment.class) != null && list(BaseAccountBookingHistoryFragment.class).getAdapter().getCount() == 1);
        ListView account = list(BaseAccountBookingHistoryFragment.class);
        // The row click starts a price request. The sleep lets its reply come back before
        // refresh() runs, so both land on the UI thread together.
        account.getAdapter().getView(0, null, account).performClick();
        // the tapped row's price reply arrives first and waits for the UI thread; then the tab refreshes
        Thread.sleep(500);
        ((BaseAccountBookingHistoryAdapter) account.getAdapter()).refresh();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The extra idle second lets any refresh work still queued finish; the list must end with
        // exactly the seeded #701, neither emptied nor duplicated.
        Host.idleFor(1000);
        assertEquals(List.of("#701"), ids(account));
    }

    /**
     * The first fragment of the type that has a view wins; returns null until one does, which the
     * idle waits rely on.
     */
    private ListView list(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listViewBookingList);
            }
        }
        return null;
    }

    /**
     * Every row is built through getView with no recycled view, so the result is exactly what the
     * adapter shows, in adapter order.
     */
    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewHistoryID)).getText().toString());
        }
        return out;
    }
}
