/*
 * Shows a paged booking history with pull-to-refresh and load-more. onCreateView reads the stored
 * JWT, creates the adapter with this fragment as its listener, turns on the rotating loader and
 * the refresh spinner, and wires the listeners. Pulling down calls refresh() on the adapter and
 * reaching the end calls loadNextPage(). Each finished load returns through onDone, which ends the
 * indicators and shows or hides the empty text.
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
import com.qualavex.hhpartner.adapter.BaseBookingHistoryAdapter;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;

public class BaseBookingHistoryFragment extends Fragment implements VoidListener{
    private SwipeRefreshView refreshLayout;
    private ListView listView;
    /**
     * Shown when the adapter has no rows, and becomes the ListView's empty view in onDone.
     */
    private TextView emptyText;
    /**
     * Spins from onCreateView until the first onDone.
     */
    private RotateLoading loading;
    private BaseBookingHistoryAdapter bookingAdapter;
    private String token;

    /**
     * The system re-creates fragments through this no-argument constructor.
     */
    public BaseBookingHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after refreshLayout is found. The handlers read bookingAdapter only when they fire.
     */
    private void setListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bookingAdapter.refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                bookingAdapter.loadNextPage();
            }
        });
    }

    /**
     * Sets no arguments, because setup reads the stored preferences instead.
     */
    public static BaseBookingHistoryFragment newInstance() {
        return new BaseBookingHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // The generic findViewById infers RotateLoading from the field, so no cast is written.
        loading = view.findViewById(R.id.rotateloading);
        // isStart keeps an already spinning loader from being started again.
        if(!loading.isStart()){
            loading.start();
        }

        // PreferenceStore.setContext must be called with the context before PreferenceStore.getPreferences is used.
        PreferenceStore.setContext(getContext());
        // When no token is stored, an empty string is passed to the adapter.
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN","");
        refreshLayout = view.findViewById(R.id.srl);
        // This fragment is passed as the VoidListener; its onDone stops the loading and refresh
        // indicators.
        bookingAdapter = new BaseBookingHistoryAdapter(this,getContext(), token);

        listView=view.findViewById(R.id.listViewBookingList);
        listView.setAdapter(bookingAdapter);

        emptyText = view.findViewById(R.id.imageViewEmpty);

        //set the color
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        refreshLayout.setItemCount(10);
        //begin to refresh
        refreshLayout.measure(0,0);
        // setRefreshing does not call onRefresh. The listeners are attached only after this line.
        refreshLayout.setRefreshing(true);

        // Called last, once the adapter exists.
        setListeners();

        return view;
    }

    @Override
    public void onDone() {
        // Runs after every load, whether it is the first page, a refresh or the next page, and
        // stops the loader each time.
        loading.stop();

        // Only the empty text differs between the branches: it is hidden for any count above 0 and
        // shown for 0.
        if(bookingAdapter.getCount()>0){
            emptyText.setVisibility(View.INVISIBLE);
            // From here on, the ListView shows or hides emptyText itself as the adapter's count
            // changes.
            listView.setEmptyView(emptyText);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Both branches end the pull-to-refresh and load-more states, whether or not any items
            // came back.
            refreshLayout.setLoading(false);
        }else{
            emptyText.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyText);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setLoading(false);
        }

    }
}
