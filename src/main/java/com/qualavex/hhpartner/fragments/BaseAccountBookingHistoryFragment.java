/*
 * Shows a booking history list with pull-to-refresh and load-more. onCreateView reads the JWT,
 * hands it and this fragment to the adapter, switches on the rotating loader and the refresh
 * spinner, and attaches the listeners last. Each finished adapter load returns through onDone,
 * which turns the indicators off and shows the empty text when no rows came back.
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

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.BaseAccountBookingHistoryAdapter;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;

/**
 * The adapter receives this fragment as its VoidListener, and onDone ends the loading indicators
 * once a page load finishes.
 */
public class BaseAccountBookingHistoryFragment extends Fragment implements VoidListener {

    private ListView listView;
    /**
     * Shown when the adapter has no rows, and set as the ListView's empty view in onDone.
     */
    private TextView emptyView;
    private BaseAccountBookingHistoryAdapter adapter;
    private String token;
    /**
     * Runs from onCreateView until the first onDone, and later onDone calls stop it again.
     */
    private RotateLoading loading;
    private SwipeRefreshView swipeLayout;

    /**
     * The system re-creates fragments through this no-argument constructor.
     */
    public BaseAccountBookingHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Pulling down reloads through refresh(); reaching the end of the list asks for the next page.
     */
    private void bindListeners() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh();
            }
        });

        swipeLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Its result returns through onDone, where setLoading(false) ends the load-more
                // state.
                adapter.loadNextPage();
            }
        });

    }

    /**
     * Sets no arguments, because all setup reads the stored preferences instead.
     */
    public static BaseAccountBookingHistoryFragment newInstance() {
        BaseAccountBookingHistoryFragment fragment = new BaseAccountBookingHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        loading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // isStart keeps an already spinning loader from being started again.
        if (!loading.isStart()) {
            loading.start();
        }
        // The context is handed to PreferenceStore before the token is read from it.
        PreferenceStore.setContext(getContext());
        // A missing token gives "", which the adapter then receives as it is.
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        swipeLayout = (SwipeRefreshView) view.findViewById(R.id.srl);
        // The adapter keeps this fragment as its VoidListener, which routes every finished load to
        // onDone.
        adapter = new BaseAccountBookingHistoryAdapter(this, getContext(), token);
        listView = (ListView) view.findViewById(R.id.listViewBookingList);
        listView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.imageViewEmpty);

        swipeLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        swipeLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeLayout.setItemCount(10);

        // Measuring first lets the spinner show when setRefreshing(true) runs before the first
        // layout pass.
        swipeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        swipeLayout.setRefreshing(true);

        // Listeners attach after setRefreshing(true) and after the adapter exists, so the call
        // above runs with no refresh listener set.
        bindListeners();

        return view;
    }

    @Override
    public void onDone() {
        // Called after every load, whether it is the first page, a refresh or the next page.
        loading.stop();
        // Both branches stop the refresh and load-more indicators; only the empty view's
        // visibility differs. After setEmptyView, the ListView also toggles that view itself as
        // the adapter fills or empties.
        if (adapter.getCount() > 0) {
            // A count above 0 hides the empty text, and a count of 0 shows it in the other branch.
            emptyView.setVisibility(View.INVISIBLE);
            listView.setEmptyView(emptyView);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            swipeLayout.setLoading(false);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            swipeLayout.setLoading(false);
        }
    }
}
