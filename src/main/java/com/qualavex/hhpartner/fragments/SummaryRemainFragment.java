/*
 * Shows a driver's amount due and, for a driver with a subscription, how many more finished rides
 * reach the nearest discount tier and what that is worth. onCreate reads the token and driver id
 * from the arguments and starts a DriverSummaryRequest with this fragment as its
 * JsonObjectListener. onObjectLoaded fills four text views from the response, using ridesTarget to
 * choose the tier. The text views exist only after onCreateView, so the response has to arrive
 * after that; onObjectUpdated hides all four.
 */
package com.qualavex.hhpartner.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverSummaryRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryRemainFragment extends Fragment implements JsonObjectListener {

    private static final String DRIVER_ID = "DRIVER_ID";
    private static final String TOKEN = "TOKEN";

    private int driverId;
    private String token;

    private DriverSummaryRequest summaryRequest;
    private TextView totalDueText;
    private TextView remainText;
    private TextView extraText;
    private TextView extraTotalDueText;
    /**
     * Per-ride amount used in both the extra-earnings and the due-after-discount formulas.
     */
    private Double rate = 15.00;

    public static SummaryRemainFragment newInstance(String token, int driverId) {
        SummaryRemainFragment fragment = new SummaryRemainFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        args.putInt(DRIVER_ID, driverId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            driverId = getArguments().getInt(DRIVER_ID);
            token = getArguments().getString(TOKEN);
            // Any exception from building or starting the request is discarded, so a failure
            // leaves the views as the layout defines them.
            try {
                summaryRequest = new DriverSummaryRequest(this, token, driverId);
                summaryRequest.fetchDriverSummary();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summaryremain, container, false);
        remainText = view.findViewById(R.id.textViewfinish);
        extraText = view.findViewById(R.id.textViewextra);
        extraTotalDueText = view.findViewById(R.id.textViewExtraTotalDue);
        totalDueText = view.findViewById(R.id.textViewTotalDue);


        return view;
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // A response without driver_subscription leaves every view untouched.
        if(object.has("driver_subscription")){
            //if has subscription
            try {
                JSONObject subscription=object.getJSONObject("driver_subscription").getJSONObject("subscription");
                JSONArray discountConditionList=new JSONArray();
                JSONArray discountList = new JSONArray();
                Double totalGross = object.getDouble("total_amount");
                Double totalDue = object.getDouble("total_due");

                // isNull is true for an absent or JSON-null key, and in either case the list stays
                // an empty array.
                if (!subscription.isNull("discount_conditions")) {
                    discountConditionList = subscription.getJSONArray("discount_conditions");
                }

                if (!subscription.isNull("discount")) {
                    discountList = subscription.getJSONArray("discount");
                }

                Integer total_rides = object.getInt("total_finished_rides");

                Integer RidesTarget = 0;
                Integer RidesRemain = 0;
                Double DiscountEarned = 0.00;
                Double ExtraEarned = 0.00;
                Double PercentageDiscount= 0.00;
                // discount_conditions and discount are read as parallel arrays: when condition i
                // sets or lowers the target, discount i becomes the rate. With conditions [1010,
                // 1025], discounts [0.1, 0.2] and 12 rides, 1010 gives 10, which is already
                // passed, so the target stays 0; 1025 gives 25, which becomes the target with rate
                // 0.2.
                if (discountConditionList.length()>0) {
                    for (int i = 0; i < discountConditionList.length(); i++) {
                        int target = ridesTarget(discountConditionList.getInt(i), total_rides, RidesTarget);
                        if (RidesTarget != target) {
                            PercentageDiscount = discountList.getDouble(i);
                        }
                        RidesTarget = target;
                    }
                    // In that example 13 rides remain, so extra earned is 13 × 15 × (1 − 0.2) =
                    // 156.00 and the due after discount is totalDue plus 13 × 15 × 0.2 = 39.00;
                    // the formulas treat discount values as fractions.
                    if (total_rides < RidesTarget) {
                        RidesRemain = RidesTarget - total_rides;
                        ExtraEarned = RidesRemain * rate * (1 - PercentageDiscount);
                        Double totalDueAfterDiscount = totalDue + RidesRemain * rate * PercentageDiscount;
                        totalDueText.setText(getText(R.string.total_due_now) + String.format("%.2f", totalDue));
                        remainText.setText(getText(R.string.remain) + RidesRemain.toString());
                        extraText.setText(getText(R.string.remainExtra) + String.format("%.2f", ExtraEarned) + "*");
                        extraTotalDueText.setText(getText(R.string.total_due_after_subscription_discount) + String.format("%.2f", totalDueAfterDiscount) + "*");
                    }else{
                        totalDueText.setText(getText(R.string.total_due_now) + String.format("%.2f", totalDue));
                        remainText.setVisibility(View.INVISIBLE);
                        extraText.setVisibility(View.INVISIBLE);
                        extraTotalDueText.setVisibility(View.INVISIBLE);
                    }
                }else{
                    totalDueText.setText(getText(R.string.total_due_now) + String.format("%.2f", totalDue));
                    remainText.setVisibility(View.INVISIBLE);
                    extraText.setVisibility(View.INVISIBLE);
                    extraTotalDueText.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                totalDueText.setVisibility(View.INVISIBLE);
                remainText.setVisibility(View.INVISIBLE);
                extraText.setVisibility(View.INVISIBLE);
                extraTotalDueText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the ride count for condition when it is still ahead of total_rides and either no
     * larger than the current target or no target exists yet (0); otherwise it keeps the current
     * target, so across the loop it settles on the smallest tier not yet reached. Codes outside
     * the switch map to 0, which is never ahead of a non-negative ride count.
     */
    private int ridesTarget(int condition,int total_rides,int RidesTarget){
        int d=0;
        switch (condition){
            case 1010:d=10;
                break;
            case 1015:d=15;
                break;
            case 1025:d=25;
                break;
            case 1030:d=30;
                break;
            case 1035:d=35;
                break;
            case 1040:d=40;
                break;
            case 1045:d=45;
                break;
            case 1050:d=50;
                break;
            case 1055:d=55;
                break;
            case 1060:d=60;
                break;
            case 1065:d=65;
                break;
            case 1070:d=70;
                break;
        }
        if(total_rides<d){
            if(d<=RidesTarget||RidesTarget==0){
                return d;
            }
        }

        return RidesTarget;
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        totalDueText.setVisibility(View.INVISIBLE);
        remainText.setVisibility(View.INVISIBLE);
        extraText.setVisibility(View.INVISIBLE);
        extraTotalDueText.setVisibility(View.INVISIBLE);
    }
}
