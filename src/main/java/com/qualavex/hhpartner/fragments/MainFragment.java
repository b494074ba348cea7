/*
 * Start screen with a login button and a signup button. Each click becomes a URI, action=1 for
 * login and action=2 for signup, and is handed to the host activity through UriListener, which
 * decides what to show next. The host must implement UriListener. The listener is cleared on
 * detach, so a click after that sends nothing.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.g.UriListener;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    private UriListener listener;
    private Button loginButton;
    private Button signupButton;

    public MainFragment() {
    }

    /**
     * Does nothing while the fragment is detached, because the listener is null then.
     */
    public void dispatchUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (id) {
            case R.id.login:
                loginButton.setPressed(true);
                Uri loginUri = Uri.parse("partnerapp.example://MainFragment.chuber?action=1");
                dispatchUri(loginUri);
                break;
            case R.id.signup:
                signupButton.setPressed(true);
                Uri signupUri = Uri.parse("partnerapp.example://MainFragment.chuber?action=2");
                dispatchUri(signupUri);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The click listener uses these fields, so they must be bound before any click.
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        signupButton = (Button) view.findViewById(R.id.signup);
        signupButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
