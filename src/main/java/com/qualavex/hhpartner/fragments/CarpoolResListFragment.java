/*
 * Lists the carpools loaded by CarpoolListAdapter, whose requests use the stored access token, and
 * opens the chat for a tapped carpool. The adapter is built once in onCreate with this fragment as
 * its listener and is reloaded on every resume. It is attached to the list only when
 * onObjectLoaded is called.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.ChatActivity;
import com.qualavex.hhpartner.adapter.CarpoolListAdapter;
import com.qualavex.hhpartner.g.JsonObjectListener;
import app.prefs.PreferenceStore;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CarpoolResListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CarpoolResListFragment extends Fragment implements JsonObjectListener {
    private CarpoolListAdapter adapter;
    private String accessToken;
    public ListView listView;

    public CarpoolResListFragment() {
        // Required empty public constructor
    }

    public static CarpoolResListFragment newInstance() {
        return new CarpoolResListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        Log.i("CarpoolResListFragment", "token loaded");
        adapter = new CarpoolListAdapter(getContext(), this, 0, accessToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_carpool_res_list, container, false);
        listView = (ListView) view.findViewById(R.id.carpoolResListView);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ChatActivity.class);
                // REORDER_TO_FRONT brings a ChatActivity already in the task forward instead of
                // starting another one.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The tapped row's position indexes adapter.carpools, and the carpool id, as a
                // string, becomes the chat channel.
                i.putExtra("channel", String.valueOf(adapter.carpools.get(position).getId()));
                startActivity(i);
                // The hosting activity is closed once the chat has been started.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first resume too, so the first load starts here rather than in
        // onCreate.
        adapter.refresh();
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // Setting the adapter again on each load makes the list rebuild its rows from the
        // adapter's current data.
        listView.setAdapter(adapter);
        Log.i("CarpoolResListFragment", "adapter was set to listview, count is: " + String.valueOf(adapter.getCount()));
    }

    @Override
    public void onObjectUpdated(JSONObject object) {

    }
}
