/*
 * Builds a reservation list screen around an OpenFcfsAdapter: onCreateView inflates the fcfs
 * layout, reads the stored access token, creates the adapter with it and starts both the rotating
 * loader and the swipe indicator. Swipe-down calls the adapter's refresh and reaching the end
 * calls loadNextPage. The fragment is the adapter's VoidListener, and its onDone clears both
 * spinners and the loading flag and switches the empty text. The fields are set only in
 * onCreateView, so onDone and the listeners rely on it having run.
 */
package com.qualavex.hhpartner.fragments;

import android.content.SharedPreferences;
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
import com.qualavex.hhpartner.adapter.OpenFcfsAdapter;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;

/**
 * A paged list of reservations with pull-to-refresh and load-more. The adapter calls onDone after
 * each load so the spinners and the empty text can be updated.
 */
public class OpenFcfsFragment extends Fragment implements VoidListener {

    /**
     * Started in onCreateView and stopped on every onDone, with or without rows.
     */
    private RotateLoading loadingView;
    private SwipeRefreshView refreshLayout;
    private ListView reservationListView;
    /**
     * An empty string when no token is stored; the adapter receives it as given.
     */
    private String token;
    private OpenFcfsAdapter reservationAdapter;
    private TextView imageViewEmpty;

    public OpenFcfsFragment() {
        // Required empty public constructor
    }

    private void setupListeners() {

        // Pulling down reloads through the adapter's refresh. Reaching the end of the list asks
        // the adapter for the next page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reservationAdapter.refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reservationAdapter.loadNextPage();
            }
        });
    }

    /**
     * No arguments are set, so the system can rebuild the fragment with the empty constructor.
     */
    public static OpenFcfsFragment newInstance() {
        return new OpenFcfsFragment();
    }

    /**
     * Can be called from outside. It does nothing until onCreateView has created the adapter.
     */
    public void refresh() {
        if (reservationAdapter != null) {
            reservationAdapter.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fcfs, container, false);
        loadingView = (RotateLoading) view.findViewById(R.id.rotateloading);
        if (!loadingView.isStart()) {
            loadingView.start();
        }

        // Retrieve authentication token
        PreferenceStore.setContext(getContext());
        SharedPreferences prefs = PreferenceStore.getPreferences();
        // The token is read before the adapter is built, because the adapter takes it as a
        // constructor argument.
        token = prefs.getString("JWT_ACCESS_TOKEN", "");
        refreshLayout = (SwipeRefreshView)view.findViewById(R.id.fcfssrl);
        reservationAdapter = new OpenFcfsAdapter(this, getContext(), token);
        // Uses the same view ids as the other fcfs list screen, since both inflate fragment_fcfs.
        reservationListView = (ListView)view.findViewById(R.id.listViewReservationList);
        reservationListView.setAdapter(reservationAdapter);
        imageViewEmpty = (TextView)view.findViewById(R.id.imageViewEmpty);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // Page size: a list shorter than 10 rows, say 4, never triggers loadNextPage.
        refreshLayout.setItemCount(10);
        // The layout is measured first so the refresh indicator set on the next line can show
        // before the first layout pass.
        refreshLayout.measure(0, 0);
        // The indicator and the rotating loader stay on until the adapter's first onDone.
        refreshLayout.setRefreshing(true);
        setupListeners();
        return view;
    }

    @Override
    public void onDone() {
        loadingView.stop();
        // Only the empty text's visibility depends on the count; the spinner and loading-flag
        // steps are the same in both branches.
        if (reservationAdapter.getCount() > 0) {
            imageViewEmpty.setVisibility(View.INVISIBLE);
            // Registering the empty view hands its later visibility to the ListView, which shows
            // it while the adapter reports no rows.
            reservationListView.setEmptyView(imageViewEmpty);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Clears the flag SwipeRefreshView set before calling onLoadMore, so the next scroll
            // to the end can ask for another page.
            refreshLayout.setLoading(false);
        } else {
            imageViewEmpty.setVisibility(View.VISIBLE);
            reservationListView.setEmptyView(imageViewEmpty);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setLoading(false);
        }
    }
}
