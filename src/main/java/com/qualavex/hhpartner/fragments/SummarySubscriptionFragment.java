/*
 * Lists a driver's subscription summary in a ListView backed by a paged
 * SummarySubscriptionAdapter. onCreate reads the token and driver id from the arguments, and
 * onCreateView builds the adapter with them, starts the loading spinner and refresh indicator, and
 * wires pull-to-refresh to reload the first page and load-more to fetch the next. The adapter
 * reports back through onDone, which stops both indicators. The host activity must implement
 * UriListener.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.SummarySubscriptionAdapter;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.SwipeRefreshView;
import com.victor.loading.rotate.RotateLoading;

public class SummarySubscriptionFragment extends Fragment implements VoidListener {

    private static final String DRIVER_ID = "DRIVER_ID";
    private static final String TOKEN = "TOKEN";

    private SwipeRefreshView refreshLayout;
    private RotateLoading loading;
    private ListView listView;
    private SummarySubscriptionAdapter adapter;

    private int driverId;
    private String token;

    public SummarySubscriptionFragment() {
        // Required empty public constructor
    }

    private void setListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the list from its first page.
                adapter.loadFirstPage();
            }
        });

        refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more request fetches the following page.
                adapter.loadNextPage();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement UriListener throws at once.
        if (!(context instanceof UriListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            driverId = getArguments().getInt(DRIVER_ID);
            token = getArguments().getString(TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summarysubscription, container, false);

        loading=view.findViewById(R.id.rotateloading);
        // The rotating loader keeps running until onDone stops it.
        if(!loading.isStart()){
            loading.start();
        }

        refreshLayout = view.findViewById(R.id.srl);

        listView = view.findViewById(R.id.summarysubscriptionList);

        // Passes this fragment as the VoidListener so each load ends in onDone; onCreate must
        // already have set token and driverId.
        adapter=new SummarySubscriptionAdapter(this,getContext(),token,driverId);

        listView.setAdapter(adapter);

        //set the color
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        refreshLayout.setItemCount(10);
        //begin to refresh
        refreshLayout.measure(0,0);
        refreshLayout.setRefreshing(true);

        //set listener
        setListeners();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static SummarySubscriptionFragment newInstance(String token, int DriverId) {
        SummarySubscriptionFragment fragment = new SummarySubscriptionFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        args.putInt(DRIVER_ID, DriverId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDone() {
        // Both branches clear the refreshing and loading state, so the item count does not change
        // the outcome.
        loading.stop();

        if(adapter.getCount()>0){
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setLoading(false);
        }else{
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setLoading(false);
        }
    }
}
