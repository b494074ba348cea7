/*
 * Shows an accept/reject prompt with a countdown and reports the outcome to the host as a URI
 * whose action number depends on the choice, or on a timeout, and on the mode argument.
 * newInstance stores the timeout and mode, and onCreate reads them back. onCreateView starts a
 * CountDownTimer that refreshes a seconds display every 100 ms. When the timer finishes while the
 * dialog still exists, it sends the timeout action and closes the dialog. Accept and reject send
 * their own action and dismiss, and onDismiss cancels the timer so no timeout action follows. The
 * back key is intercepted so it does not close the dialog.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.g.UriListener;

public class BookingDialogFragment extends DialogFragment implements View.OnClickListener {
    private Button acceptButton;
    private Button rejectButton;
    private TextView timerText;
    private CountDownTimer countDownTimer;

    /**
     * These defaults apply when no arguments are given. onTick also decrements timeoutMillis, so
     * it holds the remaining time that the display shows.
     */
    private int timeoutMillis = 10000;
    private int mode = 1;

    private UriListener listener;

    public BookingDialogFragment() {
        // Required empty public constructor
    }

    public static BookingDialogFragment newInstance(int timeoutMillis, int mode) {
        BookingDialogFragment fragment = new BookingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TIMER", timeoutMillis);
        args.putInt("MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UriListener)
            listener = (UriListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Each mode has its own accept and reject action number; a mode outside 1 to 3 sends nothing
     * but still dismisses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonAccept:
                switch (mode) {
                    case 1:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=1"));

                        break;

                    case 2:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=4"));

                        break;

                    case 3:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=6"));

                        break;
                }

                dismiss();
                break;

            case R.id.buttonReject:
                switch (mode) {
                    case 1:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=2"));

                        break;

                    case 2:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=5"));

                        break;

                    case 3:
                        sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=7"));

                        break;
                }

                dismiss();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeoutMillis = getArguments().getInt("TIMER");
            mode = getArguments().getInt("MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_dialog, container, false);

        acceptButton = (Button) view.findViewById(R.id.buttonAccept);
        acceptButton.setOnClickListener(this);
        rejectButton = (Button) view.findViewById(R.id.buttonReject);
        rejectButton.setOnClickListener(this);
        timerText = (TextView) view.findViewById(R.id.textViewTimer);

        final long millis = 100;
        // The total duration is timeoutMillis from the arguments, and the timer ticks every 100
        // ms.
        countDownTimer = new CountDownTimer(timeoutMillis, millis) {
            @Override
            public void onFinish() {
                // The getDialog check means a timer that finishes after the dialog is gone sends
                // nothing. dismissAllowingStateLoss is used because the timer can fire after the
                // activity has saved its state, where a plain dismiss would throw.
                if (getDialog() != null) {
                    switch (mode) {
                        case 1:
                            sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=3"));

                            break;

                        case 2:
                            sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=8"));

                            break;

                        case 3:
                            sendActionUri(Uri.parse("partner.example://BookingDialogFragment?action=9"));

                            break;
                    }

                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down its own field rather than using millisUntilFinished. For example,
                // with 10000 ms the first tick leaves 9900, shown as 9:9 (seconds, then tenths).
                timeoutMillis -= millis;
                if (isAdded())
                    timerText.setText(getResources().getString(R.string.seconds_remaining) +
                            (timeoutMillis / 1000) + ":" + ((timeoutMillis % 1000) / 100));
            }
        }.start();

        if (getDialog() != null) {
            // request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // disable dismissing the dialog when clicking on the area outside the dialog
            getDialog().setCanceledOnTouchOutside(false);
        }

        // The view needs focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // disable back button on Android
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back launches the home screen in a new task and leaves the dialog and timer
                // running; returning true consumes the key, so the dialog does not close.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(startMain);

                    return true;
                } else
                    return false;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancelling here covers every dismissal path, so no onFinish fires afterwards to send a
        // second action.
        countDownTimer.cancel();
    }

    public void sendActionUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }

}
