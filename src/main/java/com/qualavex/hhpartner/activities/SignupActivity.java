/*
 * Hosts the sign-up fragment and forwards deep links to verification. onCreate builds the fragment
 * from the launching intent's extras, or an empty one when there are none, and adds it to the
 * signupFragment container. onUriReceived reads the link's action parameter; action "2" carries an
 * id, phone and token that openVerify passes to VerifyActivity under request code 1, and
 * onActivityResult toasts the URI that activity returns for that code.
 */
package com.qualavex.hhpartner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import app.booking.Discount;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.SignUpFragment;
import com.qualavex.hhpartner.g.UriListener;

public class SignupActivity extends BaseActivity implements UriListener {
    private FragmentManager fragmentManager;
    private SignUpFragment signupFragment;
    private FragmentTransaction fragmentTransaction;
    private Discount signupData;
    private int userId;

    @Override
    public void onUriReceived(Uri deepLinkUri) {
        // Only actions "1" and "2" are matched; "1" does nothing and any other value passes
        // through with no effect.
        switch (deepLinkUri.getQueryParameter("action")) {
            case "1": {
                break;
            }
            case "2": {
                // The id parameter must be a decimal integer or parseInt throws; "42" becomes
                // userId 42.
                int userId = Integer.parseInt(deepLinkUri.getQueryParameter("id"));
                String phoneNumber = deepLinkUri.getQueryParameter("phone");
                String token = deepLinkUri.getQueryParameter("token");
                openVerify(userId, token, phoneNumber);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result for request code 1, the one openVerify uses, is shown, and only when it
        // came back with RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Toast.makeText(this, uri.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        PreferenceStore.setContext(this);

        fragmentManager = getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null ) {
            // The extras are copied into a Discount and then read back through its getters to
            // build the fragment, so the fragment receives whatever those getters return for the
            // values set here.
            signupData = new Discount();
            String token = bundle.getString("JWT_ACCESS_TOKEN");
            userId = bundle.getInt("USER_ID");
            String firstName = bundle.getString("USER_FIRSTNAME");
            String lastName = bundle.getString("USER_LASTNAME");
            String email = bundle.getString("USER_EMAIL");
            String phoneNumber = bundle.getString("USER_PHONE");
            int role = bundle.getInt("USER_TYPE");
            boolean isVerified = bundle.getBoolean("USER_VERIFIED");

            signupData.setDetail(phoneNumber);
            signupData.setIndex(userId);
            signupData.setTitle(token);
            signupData.setType(role);
            signupData.setActive(isVerified);
            signupData.setSummary(email);
            signupData.setFirstName(firstName);
            signupData.setLastName(lastName);

            signupFragment = SignUpFragment.newInstance(
                    signupData.getFirstName(),
                    signupData.getLastName(),
                    signupData.getEmail(),
                    signupData.getPhone(),
                    signupData.getId(),
                    signupData.getType(),
                    signupData.isActive(),
                    signupData.getTitle());
        }
        else {
            // Without extras the fragment comes from createEmpty, with nothing taken from the
            // intent.
            signupFragment = SignUpFragment.createEmpty();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added, not replaced, into R.id.signupFragment, and the transaction is
        // committed at once.
        fragmentTransaction.add(R.id.signupFragment, signupFragment).commit();
    }

    private void openVerify(int userId, String token, String phoneNumber) {
        // The token, phone and id go under the same extra keys that onCreate reads, so
        // VerifyActivity finds them under those names.
        Intent intent = new Intent(this, VerifyActivity.class);
        intent.putExtra("JWT_ACCESS_TOKEN", token);
        intent.putExtra("USER_PHONE", phoneNumber);
        intent.putExtra("USER_ID", userId);
        startActivityForResult(intent, 1);
    }
}
