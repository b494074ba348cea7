/*
 * Shows a memo string in a dialog with no title bar that does not close on an outside touch; the
 * OK button dismisses it. The text comes from the "MEMO" argument set by newInstance. It is read
 * in onCreate and shown in onCreateView, and setMemoText can replace it later from any thread. The
 * JsonObjectListener callbacks do nothing.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import org.json.JSONObject;

public class MemoDialogFragment extends DialogFragment implements JsonObjectListener {
    private TextView memoText;
    private Button okButton;

    private String memo;

    public MemoDialogFragment() {
    }

    /**
     * The memo is stored in the arguments bundle, so onCreate can read it when the fragment is
     * created.
     */
    public static MemoDialogFragment newInstance(String memo) {
        MemoDialogFragment fragment = new MemoDialogFragment();
        Bundle args = new Bundle();
        args.putString("MEMO", memo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener; any other host fails here when attached.
        if (context instanceof UriListener) {
            UriListener listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // memo stays null if no arguments were set, and the text view is then given null.
            memo = getArguments().getString("MEMO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memo_dialog, container, false);
        memoText = (TextView) view.findViewById(R.id.textViewBookingMemo);
        memoText.setText(memo);

        //--Set up ok button
        okButton = (Button) view.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The no-title feature must be requested before the dialog's content is set. Doing it
        // here, while the view is created, meets that order.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onObjectLoaded(JSONObject result) {

    }

    @Override
    public void onObjectUpdated(JSONObject result) {

    }

    public void setMemoText(final String text) {
        // Posts to the main thread so callers on background threads can update the view. memoText
        // exists only after onCreateView, so this must not be called earlier.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                memoText.setText(text);
            }
        });
    }
}
