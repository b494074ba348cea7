/*
 * Hosts LoginFragment and reacts to the status URIs it sends. onUriReceived dispatches on the
 * action query parameter. Action 2 stores the returned token in preferences, actions 3 to 6 each
 * show a short error toast, and action 1 or any other value does nothing.
 * PreferenceStore.setContext runs in onCreate, before any URI can arrive, because action 2 writes
 * through it.
 */
package com.qualavex.hhpartner.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.LoginFragment;
import com.qualavex.hhpartner.g.UriListener;

/**
 * Hosts LoginFragment. The fragment sends the login request and opens the online screen itself;
 * this screen stores the token and tells the user why a login failed.
 */
public class LoginActivity extends BaseActivity implements UriListener {
    private FragmentManager fragmentManager;
    private LoginFragment loginFragment;
    private FragmentTransaction fragmentTransaction;

    @Override
    public void onUriReceived(Uri uri) {
        // The action values are compared as strings, so "2" matches and an action of "02" falls
        // through with no effect.
        switch (uri.getQueryParameter("action")) {
            case "1": {
                // The request has started; the fragment keeps its button disabled until a reply.
                break;
            }
            case "2": {
                // Every later screen reads the token from this preference.
                String token = uri.getQueryParameter("token");
                // JWT_ACCESS_TOKEN is the key that SummaryListActivity later reads back.
                PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", token).commit();
                break;
            }
            case "3": {
                // Each error case shows its own string resource, and the screen stays open because
                // nothing calls finish.
                Toast.makeText(this, getString(R.string.login_error_credentials), Toast.LENGTH_SHORT).show();
                break;
            }
            case "4": {
                Toast.makeText(this, getString(R.string.login_error_not_driver), Toast.LENGTH_SHORT).show();
                break;
            }
            case "5": {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                break;
            }
            case "6": {
                Toast.makeText(this, getString(R.string.contact_base), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come before any preference access, including the token write for action 2.
        PreferenceStore.setContext(this);

        fragmentManager = getSupportFragmentManager();
        loginFragment = LoginFragment.newInstance();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.loginFragment, loginFragment).commit();
    }
}
