/*
 * Shows one BookingRecord, taken from the SUMMARY extra, as labelled lines and lets the user
 * confirm it. The confirm button sends a confirmation through DriverSummaryClient with the saved
 * token. A loaded reply whose paid flag is true closes the screen, while a false flag or any
 * updated reply opens the error dialog. errorDialog is built once and then reused, with its title
 * and message reset each time showError runs.
 */
package com.qualavex.hhpartner.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverSummaryClient;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.h.BookingRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryDetailActivity extends BaseActivity implements JsonObjectListener {
    private AlertDialog errorDialog;

    private BookingRecord summary;

    /**
     * Read from preferences in onCreate; an empty string is the default when no token is stored.
     */
    private String token;

    /**
     * Any exception from building or sending the confirmation shows the error dialog.
     */
    private void confirmPayment() {
        try {
            // getCode selects which summary is confirmed. The activity is passed as the first
            // argument and implements JsonObjectListener for the reply.
            DriverSummaryClient client = new DriverSummaryClient(this, summary.getCode(), token);
            client.updateDriverConfirmed(true);
        }
        catch(Exception ex) {
            showError();
        }
    }

    private void bindSummary() {
        // bindSummary runs from onCreate only when extras exist. Without extras the layout keeps
        // its default texts and the button gets no listener.
        TextView textViewWeek = (TextView) findViewById(R.id.textViewWeek);
        TextView textViewTime = (TextView) findViewById(R.id.textViewTime);
        TextView textViewPaid = (TextView) findViewById(R.id.textViewPaid);
        TextView textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
        TextView textViewFee = (TextView) findViewById(R.id.textViewFee);
        TextView textViewCount = (TextView) findViewById(R.id.textViewCount);
        TextView textViewRate = (TextView) findViewById(R.id.textViewRate);
        TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        TextView textViewSub = (TextView) findViewById(R.id.textViewSub);
        TextView textViewaccount_credit_amount = (TextView) findViewById(R.id.textViewaccount_credit_amount);
        TextView textViewnyc = (TextView) findViewById(R.id.textViewnyc);

        TextView textViewaccount_extra = (TextView) findViewById(R.id.textViewaccount_extra);

        TextView textViewone = (TextView) findViewById(R.id.textViewone);
        TextView textViewtwo = (TextView) findViewById(R.id.textViewtwo);
        TextView textViewthree = (TextView) findViewById(R.id.textViewthree);
        TextView textViewfour = (TextView) findViewById(R.id.textViewfour);
        TextView textViewfive = (TextView) findViewById(R.id.textViewfive);
        TextView textViewsix = (TextView) findViewById(R.id.textViewsix);
        TextView textViewseven = (TextView) findViewById(R.id.textViewseven);

        // Each line is the label string followed directly by a record value, with no separator.
        // The leading "" turns the sum into String concatenation.
        textViewWeek.setText("" + getText(R.string.first_week)+summary.getAdults() + getText(R.string.end_week));
        textViewTime.setText( summary.getDepartureDateText() + " - " + summary.getReturnDateText());
        // isRoundTrip picks the yes or no string that follows the paid label.
        CharSequence yesOrNo = getText(summary.isRoundTrip() ? R.string.yes : R.string.no);
        textViewPaid.setText(""+ getText(R.string.summarypaid) +yesOrNo);
        textViewDiscount.setText(""+ getText(R.string.discount)+summary.getMinPrice());
        textViewFee.setText(""+ getText(R.string.weeklyfee)+summary.getDetails().getDistance());
        textViewCount.setText(""+ getText(R.string.ordercount)+ summary.getChildren());
        // multipliers below 1 are shown as a percentage
        if (summary.getDetails().getDurationHours()>=1) {
            textViewRate.setText("" + getText(R.string.SUMMARY_Subscription_multiplier) + summary.getDetails().getDurationHours());
        }else {
            // For example, a value of 0.25 is shown after the label as 25 followed by a percent
            // sign.
            textViewRate.setText("" + getText(R.string.SUMMARY_Subscription_multiplier) + summary.getDetails().getDurationHours()*100+ "%");
        }
        textViewTotal.setText(""+ getText(R.string.summaryfee)+ summary.getPrice());
        textViewSub.setText(""+ getText(R.string.sub_discount)+ summary.getTax() );

        textViewaccount_credit_amount.setText(""+ getText(R.string.account_credit)+ summary.getFee() );

        textViewnyc.setText(""+ getText(R.string.nyc_congestion)+ summary.getDiscount() );

        textViewaccount_extra.setText(""+ getText(R.string.account_extra)+ summary.getRating() );

        textViewone.setText(""+ getText(R.string.oneday)+ summary.getStops() );

        // These values are turned into text with toString, so each of these getters must return a
        // non-null object.
        textViewtwo.setText( getText(R.string.twoday)+ summary.getDuration().toString()  );

        textViewthree.setText( getText(R.string.threeday)+ summary.getStartHour().toString()  );

        textViewfour.setText(  getText(R.string.fourday)+ summary.getEndHour().toString()  );

        textViewfive.setText(  getText(R.string.fiveday)+ summary.getFlightNo().toString() );

        textViewsix.setText(   getText(R.string.sixday)+ summary.getBaggage().toString() );

        textViewseven.setText(  getText(R.string.sevenday)+ summary.getMaxBags().toString() );

        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        // A sold-out record disables the button, but the click listener below is still attached.
        if (summary.isSoldOut()) {
            confirmButton.setEnabled(false);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPayment();
            }
        });
    }

    private void showError() {
        errorDialog = buildErrorDialog(R.string.summary_confirm_error, R.string.contact_base);
        // The isFinishing check keeps the dialog from showing on an activity that is closing, and
        // isShowing stops a second error from opening it again while it is visible.
        if (!isFinishing() && !errorDialog.isShowing()) {
            errorDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summarydetail);
        PreferenceStore.setContext(this);
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        Bundle data = getIntent().getExtras();
        if ( data != null) {
            summary = (BookingRecord) data.getSerializable("SUMMARY");
            bindSummary();
        }
    }

    private AlertDialog buildErrorDialog(int title, int message) {
        // Only the first call builds a new dialog. Later calls reuse the stored one and only
        // replace its title and message, so showError never stacks dialogs.
        if ( errorDialog == null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage(message)
                            .setTitle(title)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
            return builder.create();
        }
        else {
            errorDialog.setTitle(title);
            // The reused dialog is given the message as resolved text, while the builder path
            // takes the resource id.
            errorDialog.setMessage(this.getResources().getString(message));
            return errorDialog;
        }
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        showError();
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // A reply without paid is ignored and the screen stays open. A paid value that is not a
        // boolean is swallowed in the same way.
        if ( object.has("paid") ) {
            try {
                if ( object.getBoolean("paid") == true ) {
                    finish();
                }
                else {
                    showError();
                }
            }
            catch(JSONException e) {

            }
        }
    }
}
