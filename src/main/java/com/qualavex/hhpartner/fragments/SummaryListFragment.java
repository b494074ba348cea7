/*
 * Shows a paged list of booking records for one driver, using a SummaryWeekAdapter built with the
 * token and driver id. Pull-to-refresh asks the adapter for the first page and scrolling to the
 * end asks for the next. The adapter is handed this fragment, and the VoidListener callback onDone
 * stops the spinner and resets both swipe indicators. Tapping a row opens SummaryDetailActivity
 * with that record and the driver id.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.SummaryDetailActivity;
import com.qualavex.hhpartner.adapter.SummaryWeekAdapter;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.h.BookingRecord;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement
 * {@link UriListener}.
 * Use the {@link SummaryListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SummaryListFragment extends Fragment implements VoidListener {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String TOKEN = "TOKEN";
    private static final String DRIVER_ID = "DRIVER_ID";

    private String token;
    private int driverId;
    private RotateLoading loading;
    private SwipeRefreshView swipeLayout;

    private ListView listView;
    private SummaryWeekAdapter adapter;

    public SummaryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is only checked for UriListener here; no reference is kept, since this fragment
        // never dispatches to it.
        if (!(context instanceof UriListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, token stays null and driverId 0, and both are passed to the adapter
        // that way.
        if (getArguments() != null) {
            driverId = getArguments().getInt(DRIVER_ID);
            token = getArguments().getString(TOKEN);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_summarylist, container, false);
        loading = (RotateLoading) rootView.findViewById(R.id.rotateloading);

        // The spinner starts with the view and runs until onDone stops it.
        if (!loading.isStart()) {
            loading.start();
        }

        swipeLayout = (SwipeRefreshView) rootView.findViewById(R.id.srl);

        listView = (ListView) rootView.findViewById(R.id.summaryList);
        // Passing this gives the adapter the VoidListener through which onDone is reached.
        adapter = new SummaryWeekAdapter(this, getContext(), token, driverId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's BookingRecord goes into the Intent as the SUMMARY extra, with the
                // driver id as DRIVER.
                BookingRecord summary = adapter.getItem(position);
                Intent intent = new Intent(SummaryListFragment.this.getContext(), SummaryDetailActivity.class);
                intent.putExtra("SUMMARY", summary);
                intent.putExtra("DRIVER", driverId);
                // Request code 1 tags results coming back from the detail screen.
                startActivityForResult(intent, 1);
            }
        });

        swipeLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        swipeLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeLayout.setItemCount(10);

        // The layout is measured before setRefreshing(true), so it already has a size when the
        // refresh indicator is shown at creation.
        swipeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        swipeLayout.setRefreshing(true);

        bindListeners();

        return rootView;
    }

    public static SummaryListFragment newInstance(String token, int driverId) {
        SummaryListFragment fragment = new SummaryListFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        args.putInt(DRIVER_ID, driverId);
        fragment.setArguments(args);
        return fragment;
    }


    private void bindListeners() {
        // Pull-to-refresh and load-more each call a different adapter method: loadFirstPage and
        // loadNextPage.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.loadFirstPage();
            }
        });

        swipeLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadNextPage();
            }
        });

    }

    @Override
    public void onDone() {
        // Both branches end the same way: the spinner stops, refreshing turns off if it was on,
        // and load-more is reset, whether or not the adapter holds any rows.
        loading.stop();
        if (adapter.getCount() > 0) {

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            swipeLayout.setLoading(false);
        } else {

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            swipeLayout.setLoading(false);
        }
    }
}
