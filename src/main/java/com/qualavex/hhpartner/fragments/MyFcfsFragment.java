/*
 * Shows a paged reservation list in a ListView inside a SwipeRefreshView, backed by a
 * MyFcfsAdapter built with the stored access token. onCreateView builds the views and the adapter,
 * starts both spinners and wires swipe-down to adapter.reload and reaching the end to
 * adapter.loadNextPage. The fragment is handed to the adapter as its VoidListener, and onDone then
 * stops the spinners and sets the empty view. refresh may be called from outside at any time and
 * is ignored until the view exists.
 */
package com.qualavex.hhpartner.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.MyFcfsAdapter;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;
import app.prefs.PreferenceStore;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyFcfsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MyFcfsFragment extends Fragment implements VoidListener {
    private MyFcfsAdapter adapter;
    /**
     * Read once in onCreateView; it is an empty string when no token is stored.
     */
    private String accessToken;
    private SwipeRefreshView refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private RotateLoading loadingView;

    public MyFcfsFragment() {
        // Required empty public constructor
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.reload();
            }
        });

        refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadNextPage();
            }
        });
    }

    /**
     * Takes no arguments, so nothing is put in a Bundle and the result equals the public
     * constructor's.
     */
    public static MyFcfsFragment newInstance() {
        MyFcfsFragment fragment = new MyFcfsFragment();
        return fragment;
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fcfs, container, false);

        // The rotating loader is started only if it is not already running, and it stays on until
        // onDone stops it.
        loadingView = (RotateLoading) view.findViewById(R.id.rotateloading);
        if (!loadingView.isStart()) {
            loadingView.start();
        }

        // The context is set before the token is read from preferences.
        PreferenceStore.setContext(getContext());
        accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

        refreshLayout = (SwipeRefreshView) view.findViewById(R.id.fcfssrl);
        // Passes the fragment itself as the adapter's VoidListener, together with the token read
        // just above.
        adapter = new MyFcfsAdapter(this, getContext(), accessToken);
        listView = (ListView) view.findViewById(R.id.listViewReservationList);
        listView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.imageViewEmpty);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Page size for load-more: with fewer than 10 rows the list counts as having no further
        // page, so 7 rows never trigger loadNextPage.
        refreshLayout.setItemCount(10);
        // Measured first so setRefreshing(true) shows the spinner even though the layout has not
        // been laid out yet.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);

        // Swipe-down reloads from the start. Reaching the end loads the next page.
        setupListeners();

        return view;
    }

    @Override
    public void onDone() {
        loadingView.stop();
        // Both branches stop the refresh spinner and the load-more state. Only the empty view's
        // visibility differs.
        if (adapter.getCount() > 0) {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
            // After this the ListView shows or hides emptyView itself as the adapter's count
            // changes.
            listView.setEmptyView(emptyView);
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            // Clearing the loading flag lets SwipeRefreshView ask for another page on the next
            // scroll; until then load-more stays blocked.
            refreshLayout.setLoading(false);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
    }
}
