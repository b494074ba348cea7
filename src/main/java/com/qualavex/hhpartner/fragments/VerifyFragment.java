/*
 * Collects a verification PIN and lets the user request a new code once a 60-second countdown has
 * run, reporting both actions to the host as URIs. The countdown starts in onAttach, before the
 * view exists, and writes the remaining seconds into the resend button on each one-second tick.
 * onFinish restores the button label and enables it. onCreateView wires the buttons and enables
 * resend at once if the countdown has already reached zero. onDetach clears the listener and
 * cancels the timer.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.g.UriListener;

import me.philio.pinentry.PinEntryView;

public class VerifyFragment extends Fragment implements View.OnClickListener {
    private PinEntryView pinEntryView;
    private Button resendButton;
    private Button verifyButton;

    private CountDownTimer resendTimer;
    /**
     * The timer decrements this once per tick and sets it to 0 at finish; onCreateView reads it to
     * decide whether resend starts enabled.
     */
    private int resendTimeoutMillis = 60000;

    private UriListener listener;

    public VerifyFragment() {
        // Required empty public constructor
    }

    public static VerifyFragment newInstance() {
        return new VerifyFragment();
    }

    public void sendActionUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof UriListener)
            listener = (UriListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");

        // A new timer starts on every attach, running for whatever time remains in
        // resendTimeoutMillis.
        final long millis = 1000;
        resendTimer = new CountDownTimer(resendTimeoutMillis, millis) {
            @Override
            public void onFinish() {
                // resendButton can still be null here because the view is created after onAttach.
                if (resendButton != null) {
                    resendButton.setText(getResources().getString(R.string.resend));
                    resendButton.setEnabled(true);
                }
                resendTimeoutMillis = 0;

                resendTimer.cancel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The label is two digits: tens of seconds, then units. After the first tick,
                // 59000 gives 59000/10000 = 5 and (59000 % 10000)/1000 = 9, so the label reads 59.
                resendTimeoutMillis -= millis;
                if (isAdded())
                    resendButton.setText(String.valueOf(resendTimeoutMillis / (millis * 10)) +
                            String.valueOf((resendTimeoutMillis % (millis * 10)) / millis));
            }
        }.start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonResend:
                resendButton.setPressed(true);
                sendActionUri(Uri.parse("studio.example://VerifyFragment.chuber?action=2"));

                break;

            case R.id.buttonVerify:
                verifyButton.setPressed(true);

                String pinCode = pinEntryView.getText().toString();
                // A PIN shorter than four characters, including an empty one, only shows a toast;
                // four or more characters are sent as the code parameter.
                if (pinCode.isEmpty() || pinCode.length() < 4)
                    Toast.makeText(getContext(), "Please enter correct pin code!", Toast.LENGTH_LONG).show();
                else
                    sendActionUri(Uri.parse("studio.example://VerifyFragment.chuber?action=1&code=" + pinCode));

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        pinEntryView = (PinEntryView) view.findViewById(R.id.editTextVerificationCode);
        pinEntryView.requestFocus();

        // Asks for the soft keyboard so the PIN can be typed right away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        resendButton = (Button) view.findViewById(R.id.buttonResend);
        resendButton.setOnClickListener(this);
        // Stays disabled until the resend timer's onFinish enables it. A view made again after the
        // countdown finished is enabled at once.
        resendButton.setEnabled(resendTimeoutMillis <= 0);

        verifyButton = (Button) view.findViewById(R.id.buttonVerify);
        verifyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        // Cancelled on detach so the timer stops updating the button and reading resources once
        // the fragment has left.
        resendTimer.cancel();
    }
}
