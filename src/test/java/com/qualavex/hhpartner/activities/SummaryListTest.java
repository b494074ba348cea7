/*
 * Tests the three tabs of SummaryListActivity, opened after sign-in: weekly statements, rides
 * remaining and subscriptions. fragment finds the first fragment of a type that has a view, and
 * the checks poll through it because tabs create their fragments later. openWeek waits for the
 * statement list, taps the row with the matching code and launches SummaryDetailActivity from the
 * intent the tap started, so confirm can be tapped there. The remain test reads driver 7's weekly
 * figures from the server and recomputes the expected texts; the subscription test triggers a
 * refresh and checks the first row's conditions.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.fragments.SummaryListFragment;
import com.qualavex.hhpartner.fragments.SummaryRemainFragment;
import com.qualavex.hhpartner.fragments.SummarySubscriptionFragment;
import com.qualavex.hhpartner.h.BookingRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 40-42: weekly statements and their confirmation, rides remaining, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class SummaryListTest {

    private SummaryListActivity screen;

    @Before
    public void open() throws Exception {
        StandIn.fresh();
        screen = Host.launch(SummaryListActivity.class, new Intent().putExtras(Host.signIn()));
    }

    @Test
    public void confirmingAPaidWeekClosesTheStatement() throws Exception {
        SummaryDetailActivity detail = openWeek(3);
        detail.findViewById(R.id.confirmButton).performClick();
        Host.idleUntil(detail::isFinishing);
        // Success is checked on the server, where driver_confirmed of statement 3 must now be
        // true.
        assertTrue(Host.get("driversummaries/3/").get("driver_confirmed").getAsBoolean());
    }

    @Test
    public void confirmingAnUnpaidWeekShowsTheError() {
        SummaryDetailActivity detail = openWeek(2);
        detail.findViewById(R.id.confirmButton).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Failure is checked by the dialog's title text and by the detail screen staying open.
        assertEquals("Confirm failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void remainingRidesCountToTheNextDiscount() throws Exception {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        JsonObject week = Host.get("driverdriversummary/7/");
        // Rides are counted up to 10, so for example 7 finished rides leave 3.
        int left = 10 - week.get("total_finished_rides").getAsInt();
        double due = week.get("total_due").getAsDouble();
        Host.idleUntil(() -> fragment(SummaryRemainFragment.class) != null
                && text(fragment(SummaryRemainFragment.class), R.id.textViewfinish).equals("Rides left: " + left));
        Fragment remain = fragment(SummaryRemainFragment.class);
        // Expected amounts use 15 per ride: the extra is left × 15 × 0.9, and the total due adds
        // left × 15 × 0.1. With left 3 and due 100, that gives 40.50 and 104.50. Only the text's
        // ending, including the trailing asterisk, is compared.
        assertTrue(text(remain, R.id.textViewextra).endsWith(String.format("%.2f*", left * 15 * 0.9)));
        assertTrue(text(remain, R.id.textViewExtraTotalDue).endsWith(String.format("%.2f*", due + left * 15 * 0.1)));
    }

    @Test
    public void refreshedSubscriptionsShowEachConditionOnce() throws Exception {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Both rows must be shown before the refresh, so the text read afterwards comes from a
        // refresh of a list that had already loaded.
        Host.idleUntil(() -> fragment(SummarySubscriptionFragment.class) != null && rows().getChildCount() == 2);
        SwipeRefreshLayout pull = fragment(SummarySubscriptionFragment.class).getView().findViewById(R.id.srl);
        // SwipeRefreshLayout offers no getter for its listener, so reflection reads the private
        // mListener and calls onRefresh directly, as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Host.idleFor(1500);
        String conditions = ((TextView) rows().getChildAt(0).findViewById(R.id.textViewRemain)).getText().toString();
        // Each condition must appear once, each followed by a space; text appended again on
        // refresh would repeat them.
        assertEquals("Finish 10 rides for 10% Finish 25 rides for 25% ", conditions);
    }

    /** Taps the statement of the given week in the list and opens the screen the tap asks for. */
    private SummaryDetailActivity openWeek(int id) {
        // The list must hold more than two statements before it is searched.
        Host.idleUntil(() -> fragment(SummaryListFragment.class) != null
                && ((ListView) fragment(SummaryListFragment.class).getView().findViewById(R.id.summaryList)).getAdapter().getCount() > 2);
        ListView weeks = fragment(SummaryListFragment.class).getView().findViewById(R.id.summaryList);
        for (int i = 0; i < weeks.getAdapter().getCount(); i++) {
            if (((BookingRecord) weeks.getAdapter().getItem(i)).getCode() == id) {
                // The row view is built through the adapter because performItemClick needs one.
                // There is no break, so every row with the code is clicked before the started
                // intent is taken.
                weeks.performItemClick(weeks.getAdapter().getView(i, null, weeks), i, i);
            }
        }
        return Host.launch(SummaryDetailActivity.class, Host.awaitStarted(SummaryDetailActivity.class));
    }

    private ListView rows() {
        return fragment(SummarySubscriptionFragment.class).getView().findViewById(R.id.summarysubscriptionList);
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped so callers can read views at once; null means
            // the tab has not built one yet.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
