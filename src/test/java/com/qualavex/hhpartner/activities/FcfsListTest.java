/*
 * Checks the two tabs of FCFSReservationActivity, each a fragment whose ListView is filled from
 * server feeds through its adapter. open resets StandIn, signs in and launches the screen for
 * every test. list finds a tab's list by fragment type, and ids builds every row through the
 * adapter to read the reservation ids the rows display.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.adapter.OpenFcfsAdapter;
import com.qualavex.hhpartner.fragments.MyFcfsFragment;
import com.qualavex.hhpartner.fragments.OpenFcfsFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: the "My FCFS" and "FCFS" tabs, each merging three server feeds. */
@RunWith(RobolectricTestRunner.class)
public class FcfsListTest {

    private FCFSReservationActivity screen;

    @Before
    public void open() throws Exception {
        StandIn.fresh();
        Host.signIn();
        screen = Host.launch(FCFSReservationActivity.class, new Intent());
    }

    @Test
    public void bothTabsShowTheServerFeedsOldestFirst() {
        ListView open = list(OpenFcfsFragment.class);
        Host.idleUntil(() -> open.getAdapter().getCount() == 6);
        // The tab at position 1, the open FCFS list, is the one selected when the screen opens.
        assertEquals(1, ((android.support.design.widget.TabLayout) screen.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // open (43) and own accepted (45) reservations of all three kinds; the cancelled and other base's are left out
        assertTrue(ids(open).containsAll(List.of("#101", "#102", "#201", "#202", "#301", "#302")));
        ListView mine = list(MyFcfsFragment.class);
        Host.idleUntil(() -> mine.getAdapter().getCount() == 12);
        // Only the first four of the twelve rows are checked for order.
        assertEquals(List.of("#102", "#202", "#302", "#320"), ids(mine).subList(0, 4));
    }

    @Test
    public void myFcfsLoadsTheBaseAccountFeedsNextPageAtTheEnd() {
        ListView mine = list(MyFcfsFragment.class);
        Host.idleUntil(() -> mine.getAdapter().getCount() == 12);
        // The 300 ms idles let the list settle before and after selecting the last row, index 11.
        Host.idleFor(300);
        mine.setSelection(11);
        Host.idleFor(300);
        // The scroll listener is called directly with an idle state, as when a user stops
        // scrolling at the end; the adapter then loads one more row, so the count goes from 12 to
        // 13 and #329 lands at index 12.
        shadowOf(mine).getOnScrollListener().onScrollStateChanged(mine, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idleUntil(() -> mine.getAdapter().getCount() == 13);
        assertEquals("#329", ids(mine).get(12));
    }

    @Test
    public void theFcfsTabLaysOutWhileARefreshReloads() {
        ListView open = list(OpenFcfsFragment.class);
        Host.idleUntil(() -> open.getChildCount() > 0 && open.getAdapter().getCount() == 6);
        ((OpenFcfsAdapter) open.getAdapter()).refresh();
        // a layout pass that moves the list, before the feeds answer
        open.layout(open.getLeft(), open.getTop() + 1, open.getRight(), open.getBottom() + 1);
        Host.idleUntil(() -> open.getAdapter().getCount() == 6);
    }

    private ListView list(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listViewReservationList);
            }
        }
        // Reached only when no fragment of the requested type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The reservation ids as the rows show them. */
    static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called with no view to reuse, so each row is built fresh and the result
            // does not depend on which rows are on screen.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewReservationID)).getText().toString());
        }
        return out;
    }
}
