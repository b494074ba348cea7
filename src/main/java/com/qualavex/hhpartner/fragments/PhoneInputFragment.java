/*
 * Gives subclasses a phone-number entry screen made of a country spinner and a phone field.
 * initViews binds the views and registers the itemSelectedListener and numberListener fields. It
 * also filters typed characters and prefills the field with the device's own number when
 * READ_PHONE_STATE is granted, and otherwise requests it so onRequestPermissionsResult can prefill
 * later. loadCountries reads country entries off the main thread, groups them by calling code in
 * countriesByCode and picks a default from the device's country ISO. onPostExecute writes into
 * countryAdapter and countrySpinner, so initViews must have run before the task finishes;
 * validateNumber then joins the selected dial code to the typed digits.
 */
package com.qualavex.hhpartner.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.i.CountryAdapter;
import com.qualavex.hhpartner.i.CountryEntry;
import com.qualavex.hhpartner.i.NumberListener;
import com.qualavex.hhpartner.i.PhoneNumberTextWatcher;
import com.qualavex.hhpartner.i.PhoneUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A phone input fragment that makes it easy to set up a view for the user to
 * input their mobile phone number
 */
public abstract class PhoneInputFragment extends Fragment {

    /**
     * Sorted set of three-digit area code strings, shared by all instances and open to subclasses;
     * as a TreeSet it keeps them in order and ignores a repeated add.
     */
    protected static final TreeSet<String> areaCodes = new TreeSet<>();
    static {
        areaCodes.add("204");
        areaCodes.add("236");
        areaCodes.add("249");
        areaCodes.add("250");
        areaCodes.add("289");
        areaCodes.add("306");
        areaCodes.add("343");
        areaCodes.add("365");
        areaCodes.add("387");
        areaCodes.add("403");
        areaCodes.add("416");
        areaCodes.add("418");
        areaCodes.add("431");
        areaCodes.add("437");
        areaCodes.add("438");
        areaCodes.add("450");
        areaCodes.add("506");
        areaCodes.add("514");
        areaCodes.add("519");
        areaCodes.add("548");
        areaCodes.add("579");
        areaCodes.add("581");
        areaCodes.add("587");
        areaCodes.add("604");
        areaCodes.add("613");
        areaCodes.add("639");
        areaCodes.add("647");
        areaCodes.add("672");
        areaCodes.add("705");
        areaCodes.add("709");
        areaCodes.add("742");
        areaCodes.add("778");
        areaCodes.add("780");
        areaCodes.add("782");
        areaCodes.add("807");
        areaCodes.add("819");
        areaCodes.add("825");
        areaCodes.add("867");
        areaCodes.add("873");
        areaCodes.add("902");
        areaCodes.add("905");
    }

    protected Spinner countrySpinner;
    protected EditText phoneEdit;
    protected PhoneNumberTextWatcher phoneWatcher;
    protected CountryAdapter countryAdapter;
    /**
     * Maps a numeric country calling code to every loaded entry that uses it, in file order;
     * CountryLoadTask fills it on its background thread.
     */
    protected SparseArray<ArrayList<CountryEntry>> countriesByCode = new SparseArray<>();
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    /**
     * An action to take when an item on the spinner has been selected.
     */
    protected AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Both callbacks do nothing; a subclass must assign its own listener to this field before
        // initViews, which registers whatever the field holds at that moment.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * An action to take when something changes in the phone number view.
     */
    protected NumberListener numberListener = new NumberListener() {
        // Does nothing by default; initViews hands the current value of numberListener to
        // PhoneNumberTextWatcher, so a replacement assigned after that call is never notified.
        @Override
        public void onNumberChanged(String newNumber) {}
    };

    /**
     * Load list of countries
     */
    protected void loadCountries(Context context) {
        // Each call starts a new task, and each task appends its full set of entries to
        // countriesByCode and to the adapter.
        CountryLoadTask task = new CountryLoadTask(context);
        task.execute();
    }

    /**
     * Load views for phone input
     */
    protected void initViews(View v) {
        countrySpinner = v.findViewById(R.id.spinner);
        countrySpinner.setOnItemSelectedListener(itemSelectedListener);

        // The adapter starts empty; its entries arrive in CountryLoadTask.onPostExecute.
        countryAdapter = new CountryAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        phoneEdit = v.findViewById(R.id.editTextPhone);

        phoneWatcher = new PhoneNumberTextWatcher(numberListener);
        phoneEdit.addTextChangedListener(phoneWatcher);

        // Non-digits may only be inserted at the start
        InputFilter inputFilter = new InputFilter() {
            // Returning "" discards the whole inserted text and returning null accepts it
            // unchanged, so one non-digit anywhere in a paste past position 0 drops the entire
            // paste: typing "+" at dstart 0 is kept, while pasting "12-3" at dstart 4 inserts
            // nothing.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (dstart > 0 && !Character.isDigit(c)) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces every filter the view already had with this single one.
        phoneEdit.setFilters(new InputFilter[]{inputFilter});

        // When the permission is missing this call only requests it and returns false; the prefill
        // then happens in onRequestPermissionsResult once the user grants it.
        if (ensurePhonePermission()) {
            TelephonyManager tMgr = (TelephonyManager)  getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The "+" makes parsing with a null default region read the line number as
            // international: "14165550123" becomes "+14165550123", parses to country code 1, and
            // national number 4165550123 goes into the field; a parse failure leaves the field as
            // it was.
            String number = "+" + tMgr.getLine1Number();
            try {
                PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, null);
                StringBuilder formatted = new StringBuilder(16)
                        .append(phoneNumber.getNationalNumber());
                phoneEdit.setText(formatted.toString());
            } catch (NumberParseException ignored) {}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one ensurePhonePermission requests with, and only a result for exactly one
        // permission is handled.
        if (requestCode == 2) {
            if (permissions.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Rechecks the permission before repeating the same prefill that initViews
                    // performs.
                    int hasReadPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
                    if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String number = "+" + tMgr.getLine1Number();
                        try {
                            PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, null);
                            StringBuilder formatted = new StringBuilder(16)
                                    .append(phoneNumber.getNationalNumber());
                            phoneEdit.setText(formatted.toString());
                        } catch (NumberParseException ignored) {}
                    }
                }
            }
        }
    }

    /**
     * Prefix a phone number with the selected country's code, parse it and
     * return the parsed number, or null if the number is invalid
     *
     * @param rawNumber The number the user has entered
     *
     * @return The parsed phone number or null
     */
    protected String validateNumber(String rawNumber) {
        String e164PhoneNumber = null;
        String regionCode = null;
        if (rawNumber != null){
            try {
                // The selected entry's dial code text is prepended and parse runs with a null
                // default region, so the combined string must carry its own international prefix;
                // the IndexOutOfBoundsException catch covers a selected position the adapter
                // cannot supply.
                rawNumber = countryAdapter.getItem(countrySpinner.getSelectedItemPosition()).getDialCodeText() + rawNumber;
                PhoneNumber phoneNumber = phoneUtil.parse(rawNumber, null);
                // The result is the country code followed by the national number, with no "+" or
                // separators, e.g. code 44 and national number 2071234567 give "442071234567".
                e164PhoneNumber = new StringBuilder(16)
                        .append(phoneNumber.getCountryCode())
                        .append(phoneNumber.getNationalNumber()).toString();
                regionCode = phoneUtil.getRegionCodeForNumber(phoneNumber);

            } catch (NumberParseException | IndexOutOfBoundsException ignored) {}
        }
        // The built number is returned only when getRegionCodeForNumber gave a non-null result. Otherwise, and
        // after any caught exception, the method returns null.
        return (regionCode != null) ? e164PhoneNumber : null;
    }

    /**
     * Hide the keyboard
     *
     * @param view The current view, to get the view type
     */
    protected void hideKeyboard(View view) {
        // The view's window token identifies whose keyboard to hide, and flag 0 asks for no
        // special hide behaviour.
        InputMethodManager inputMethodManager =(InputMethodManager) view.getContext().getApplicationContext().getSystemService((Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Check for permissions to view phone make/number
     *
     * @return Whether we have permissions
     */
    private boolean ensurePhonePermission() {
        // Code 2 must match the check in onRequestPermissionsResult; false is returned both while
        // a request is pending and when the permission is denied.
        int hasReadPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, 2);
            return false;
        } else {
            return true;
        }
    }

    /*
     * Load the list of countries in the background
     */
    protected class CountryLoadTask extends AsyncTask<Void,Void,ArrayList<CountryEntry>> {

        /**
         * Stays -1 unless a priority-0 entry is found for the device's country; doInBackground
         * sets it and onPostExecute reads it afterwards.
         */
        private int defaultPosition = -1;
        private Context context;

        public CountryLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<CountryEntry> doInBackground(Void... voids) {
            // 233 is only the starting capacity; a longer file still fits.
            ArrayList<CountryEntry> countries = new ArrayList<>(233);
            BufferedReader reader = null;
            try {
                reader =
                        new BufferedReader(
                                new InputStreamReader(context.getApplicationContext()
                                        .getAssets().open("countries.dat"), "UTF-8"));
                String line;
                int counter = 0;
                while ((line = reader.readLine()) != null) {
                    // counter gives each entry its line position, which equals its index in
                    // countries and, when appended to an empty adapter, its spinner position;
                    // defaultPosition relies on this.
                    CountryEntry country = new CountryEntry(context, line, counter);
                    countries.add(country);
                    ArrayList<CountryEntry> countryList =
                            countriesByCode.get(country.getCountryCode());
                    // The first entry with a new calling code creates its group, and later entries
                    // with the same code join it in file order.
                    if (countryList == null) {
                        countryList = new ArrayList<>();
                        countriesByCode.put(country.getCountryCode(), countryList);
                    }
                    countryList.add(country);
                    counter++;
                }
            } catch (IOException ignored) {
            } finally {
                // An IOException stops reading but keeps the entries read so far, and the reader
                // is closed either way.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // The getCountryCodeForRegion result is used as the key into countriesByCode. If it
            // has no group, the spinner keeps its first entry.
            String locale = PhoneUtils.getCountryIso(context);
            int countryCode = phoneUtil.getCountryCodeForRegion(locale);
            ArrayList<CountryEntry> countryList = countriesByCode.get(countryCode);
            if (countryList != null) {
                for (CountryEntry entry : countryList) {
                    // The first entry in file order with priority 0 becomes the default; the rest
                    // of the group is skipped.
                    if (entry.getPriority() == 0) {
                        defaultPosition = entry.getIndex();
                        break;
                    }
                }
            }

            return countries;
        }

        @Override
        protected void onPostExecute(ArrayList<CountryEntry> countries) {
            // Runs on the main thread, appending the entries after any already in the adapter.
            countryAdapter.addAll(countries);
            // Positions -1 and 0 both leave the spinner on its first entry, so only a later
            // position needs an explicit selection.
            if (defaultPosition > 0) {
                countrySpinner.setSelection(defaultPosition);
            }
        }
    }
}
