/*
 * Edits a driver's weekly schedule. Each of the seven days has a start picker, an end picker and
 * an off checkbox, kept in parallel lists indexed from Monday 0 to Sunday 6. onCreate records a
 * preference flag, asks DriverFcfsScheduleUpdater for the current schedule, binds the views and
 * wires listeners that keep each day's start below its end. The updater answers through the
 * JsonObjectListener callbacks: onObjectLoaded fills the views from the fetched JSON and shows the
 * save dialog once one exists, and onObjectUpdated shows that dialog with the contact_base
 * message. The save menu item copies every day into scheduleValues and sends them with a new
 * updater.
 */
package com.qualavex.hhpartner.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverFcfsScheduleUpdater;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.utility.AddAndSubView;
import com.qualavex.hhpartner.utility.BitUtils;

import app.prefs.PreferenceStore;
import app.model.Driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weekly schedule editor. Each day has a start hour, an end hour and an off checkbox. Data is
 * loaded and saved through DriverFcfsScheduleUpdater, and loaded values arrive in onObjectLoaded.
 */
public class FCFSScheduleActivity extends BaseActivity implements JsonObjectListener {

    /**
     * One start picker and one end picker per day. The listeners in onCreate read the other picker
     * of the same day to keep the start below the end.
     */
    private AddAndSubView monStart, monEnd, tueStart, tueEnd, wedStart, wedEnd, thurStart, thurEnd, friStart, friEnd, satStart, satEnd, sunStart, sunEnd;

    /**
     * One off checkbox per day. Checked means the day is off and its two pickers are disabled.
     */
    private CheckBox monCheck, tueCheck, wedCheck, thurCheck, friCheck, satCheck, sunCheck;

    /**
     * Start pickers in day order, Monday at index 0 through Sunday at 6. onOptionsItemSelected
     * relies on this order to choose the key prefix for index i.
     */
    private List<AddAndSubView> startViews = new ArrayList<>();
    /**
     * End pickers, in the same day order as startViews.
     */
    private List<AddAndSubView> endViews = new ArrayList<>();
    /**
     * Off checkboxes in the same day order. Its size, 7, sets how many days onOptionsItemSelected
     * saves.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Request values for a save, keyed as day_from, day_to and day_off. The same map is reused, so
     * each save overwrites the same 21 keys rather than adding new ones.
     */
    private HashMap<String, Integer> scheduleValues = new HashMap<>();

    /**
     * JWT read from preferences in onCreate, with an empty default when none is stored. It is
     * passed to every updater this screen builds.
     */
    private String accessToken;
    /**
     * Starts as the loader built in onCreate and is replaced on each save by an updater that
     * carries scheduleValues.
     */
    private DriverFcfsScheduleUpdater scheduleService;

    /**
     * Set only from the DRIVER extra. Its id is given to each updater, including the one built on
     * save.
     */
    private Driver driver;
    /**
     * Built anew on each save, so a message changed by onObjectUpdated does not carry over to the
     * next save.
     */
    private AlertDialog saveDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fcfs_schedule);
        // A missing token is read as an empty string rather than null, and is sent that way.
        accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

        // Records flag value 2 under bitKey. When a value is already stored it is combined with 2
        // through BitUtils.bitwiseOr; otherwise 2 is stored as the first value.
        if (PreferenceStore.getPreferences().contains(PreferenceStore.bitKey)) {
            int bitVal = PreferenceStore.getInt(PreferenceStore.bitKey);
            PreferenceStore.putInt(PreferenceStore.bitKey, BitUtils.bitwiseOr(bitVal, 2));
        } else {
            PreferenceStore.putInt(PreferenceStore.bitKey, 2);
        }

        // driver and scheduleService are set only when extras are present. The fetched schedule is
        // delivered later through onObjectLoaded.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            driver = extras.getParcelable("DRIVER");
            scheduleService = new DriverFcfsScheduleUpdater(this, accessToken, driver.getId());
            try {
                // The request is sent before the day views below are bound. onObjectLoaded writes
                // to those views, so its reply must be handled only after onCreate returns.
                scheduleService.loadFcfsSchedule();
            }catch (JSONException je){

            }
        }


        // Binds the fourteen pickers; Wednesday uses the layout's wen_ ids.
        monStart = (AddAndSubView) findViewById(R.id.mon_start);
        monEnd = (AddAndSubView) findViewById(R.id.mon_end);
        tueStart = (AddAndSubView) findViewById(R.id.tue_start);
        tueEnd = (AddAndSubView) findViewById(R.id.tue_end);
        wedStart = (AddAndSubView) findViewById(R.id.wen_start);
        wedEnd = (AddAndSubView) findViewById(R.id.wen_end);
        thurStart = (AddAndSubView) findViewById(R.id.thur_start);
        thurEnd = (AddAndSubView) findViewById(R.id.thur_end);
        friStart = (AddAndSubView) findViewById(R.id.fri_start);
        friEnd = (AddAndSubView) findViewById(R.id.fri_end);
        satStart = (AddAndSubView) findViewById(R.id.sat_start);
        satEnd = (AddAndSubView) findViewById(R.id.sat_end);
        sunStart = (AddAndSubView) findViewById(R.id.sun_start);
        sunEnd = (AddAndSubView) findViewById(R.id.sun_end);

        // Checkbox ids follow the same naming, with checkbox_wen for Wednesday.
        monCheck = (CheckBox) findViewById(R.id.checkbox_mon);
        tueCheck = (CheckBox) findViewById(R.id.checkbox_tue);
        wedCheck = (CheckBox) findViewById(R.id.checkbox_wen);
        thurCheck = (CheckBox) findViewById(R.id.checkbox_thur);
        friCheck = (CheckBox) findViewById(R.id.checkbox_fri);
        satCheck = (CheckBox) findViewById(R.id.checkbox_sat);
        sunCheck = (CheckBox) findViewById(R.id.checkbox_sun);

        // The order of adding fixes the index of each day used by onOptionsItemSelected, and it
        // must match startViews and endViews.
        checkBoxes.add(monCheck);
        checkBoxes.add(tueCheck);
        checkBoxes.add(wedCheck);
        checkBoxes.add(thurCheck);
        checkBoxes.add(friCheck);
        checkBoxes.add(satCheck);
        checkBoxes.add(sunCheck);

        // Every day starts as a working day until onObjectLoaded applies the stored off flags.
        monCheck.setChecked(false);
        tueCheck.setChecked(false);
        wedCheck.setChecked(false);
        thurCheck.setChecked(false);
        friCheck.setChecked(false);
        satCheck.setChecked(false);
        sunCheck.setChecked(false);

        // Same Monday-to-Sunday order as checkBoxes, so index i names the same day in all three
        // lists.
        startViews.add(monStart);
        startViews.add(tueStart);
        startViews.add(wedStart);
        startViews.add(thurStart);
        startViews.add(friStart);
        startViews.add(satStart);
        startViews.add(sunStart);

        endViews.add(monEnd);
        endViews.add(tueEnd);
        endViews.add(wedEnd);
        endViews.add(thurEnd);
        endViews.add(friEnd);
        endViews.add(satEnd);
        endViews.add(sunEnd);

        // A checked box marks the day as off, so its time pickers are disabled
        monCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag picks the day for setDayEnabled, so each checkbox needs a String tag
                // from "0" for Monday to "6" for Sunday; any other string matches no case and
                // changes nothing. The negation passes false, disabling the pickers, when the box
                // has just been checked.
                setDayEnabled((String)(((CheckBox) view).getTag()), !((CheckBox) view).isChecked());
            }
        });

        // Same handler as Monday. Every listener reads the day from the clicked view's tag rather
        // than from a fixed value.
        tueCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        wedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        thurCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        thurCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        friCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        satCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        sunCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayEnabled((String)((CheckBox) view).getTag(), !((CheckBox) view).isChecked());
            }
        });

        // Start hours must stay below the end hour of the same day and vice versa
        monStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                // A proposed start is applied through updateValue only when it stays strictly
                // below the end. For example, with start 9 and end 10, an add proposing 10 fails
                // 10 < 10 and the start stays 9.
                if (value < monEnd.getCurValue()){
                    monStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < monEnd.getCurValue()){
                    monStart.updateValue(value);
                }
            }
        });
        monEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                // The end is applied only when strictly above the start. With start 9 and end 10,
                // a subtract proposing 9 fails 9 > 9, so start and end can never be made equal
                // through these buttons.
                if (value > monStart.getCurValue()){
                    monEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > monStart.getCurValue()){
                    monEnd.updateValue(value);
                }
            }
        });

        // Tuesday to Sunday repeat the Monday pair, and each listener compares only with the other
        // picker of its own day.
        tueStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < tueEnd.getCurValue()){
                    tueStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < tueEnd.getCurValue()){
                    tueStart.updateValue(value);
                }
            }
        });
        tueEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > tueStart.getCurValue()){
                    tueEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > tueStart.getCurValue()){
                    tueEnd.updateValue(value);
                }
            }
        });

        wedStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < wedEnd.getCurValue()){
                    wedStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < wedEnd.getCurValue()){
                    wedStart.updateValue(value);
                }
            }
        });
        wedEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > wedStart.getCurValue()){
                    wedEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > wedStart.getCurValue()){
                    wedEnd.updateValue(value);
                }
            }
        });

        thurStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < thurEnd.getCurValue()){
                    thurStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < thurEnd.getCurValue()){
                    thurStart.updateValue(value);
                }
            }
        });
        thurEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > thurStart.getCurValue()){
                    thurEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > thurStart.getCurValue()){
                    thurEnd.updateValue(value);
                }
            }
        });

        friStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < friEnd.getCurValue()){
                    friStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < friEnd.getCurValue()){
                    friStart.updateValue(value);
                }
            }
        });
        friEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > friStart.getCurValue()){
                    friEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > friStart.getCurValue()){
                    friEnd.updateValue(value);
                }
            }
        });

        satStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < satEnd.getCurValue()){
                    satStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < satEnd.getCurValue()){
                    satStart.updateValue(value);
                }
            }
        });
        satEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > satStart.getCurValue()){
                    satEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > satStart.getCurValue()){
                    satEnd.updateValue(value);
                }
            }
        });

        sunStart.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value < sunEnd.getCurValue()){
                    sunStart.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value < sunEnd.getCurValue()){
                    sunStart.updateValue(value);
                }
            }
        });
        sunEnd.setButtonChange(new AddAndSubView.ValueChangeListener(){
            @Override
            public void onAddClick(int value){
                if (value > sunStart.getCurValue()){
                    sunEnd.updateValue(value);
                }
            }
            @Override
            public void onSubClick(int value){
                if (value > sunStart.getCurValue()){
                    sunEnd.updateValue(value);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Adds the schedule_menu items to the action bar; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.schedule_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the fcfs_schedule_menu item saves; other items go straight to the super call.
        if (id == R.id.fcfs_schedule_menu){
            // Walks the seven days by index. The switch turns index i into the day name used in
            // the keys and reads the start, end and checkbox at that same index.
            for (int i= 0; i < checkBoxes.size(); i++) {
                switch (i){
                    case 0:
                        // For example, Monday pickers at 8 and 17 with the box unchecked give
                        // monday_from=8, monday_to=17 and monday_off=0.
                        scheduleValues.put("monday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("monday_to", endViews.get(i).getCurValue());

                        // The off flag is sent as 1 for a checked box and 0 otherwise, while the
                        // loaded flag arrives as a JSON boolean.
                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("monday_off", 0);
                        } else {
                            scheduleValues.put("monday_off", 1);
                        }
                        break;
                    case 1:
                        scheduleValues.put("tuesday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("tuesday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("tuesday_off", 0);
                        } else {
                            scheduleValues.put("tuesday_off", 1);
                        }
                        break;
                    case 2:
                        scheduleValues.put("wednesday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("wednesday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("wednesday_off", 0);
                        } else {
                            scheduleValues.put("wednesday_off", 1);
                        }
                        break;
                    case 3:
                        scheduleValues.put("thursday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("thursday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("thursday_off", 0);
                        } else {
                            scheduleValues.put("thursday_off", 1);
                        }
                        break;
                    case 4:
                        scheduleValues.put("friday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("friday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("friday_off", 0);
                        } else {
                            scheduleValues.put("friday_off", 1);
                        }
                        break;
                    case 5:
                        scheduleValues.put("saturday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("saturday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("saturday_off", 0);
                        } else {
                            scheduleValues.put("saturday_off", 1);
                        }
                        break;
                    case 6:
                        scheduleValues.put("sunday_from", startViews.get(i).getCurValue());
                        scheduleValues.put("sunday_to", endViews.get(i).getCurValue());

                        if (!checkBoxes.get(i).isChecked()){
                            scheduleValues.put("sunday_off", 0);
                        } else {
                            scheduleValues.put("sunday_off", 1);
                        }
                        break;
                }

            }

            // The dialog is built before sending and shown when the server answers: onObjectLoaded
            // shows it as saved, onObjectUpdated with the failure.
            saveDialog = new AlertDialog.Builder(FCFSScheduleActivity.this)
                    .setTitle(getResources().getString(R.string.save))
                    .setMessage(getResources().getString(R.string.savemessage))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog and starts no further action.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
            .create();

            // The loader from onCreate was built without values, so a new updater is made with the
            // filled map. It reads driver, so it relies on the DRIVER extra having been given.
            scheduleService = new DriverFcfsScheduleUpdater(this, accessToken, driver.getId(), scheduleValues);
            try {
                scheduleService.updateFcfsSchedule();
            } catch (JSONException je){

            }
        }

        // The super result is returned for every item, the save item included, so BaseActivity
        // still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onObjectLoaded(JSONObject response){
        // saveDialog is built only on save, so this reply confirms the save. A screen closed in the
        // meantime has no window to show it in.
        if (saveDialog != null && !isDestroyed()) {
            saveDialog.show();
        }

        // End times with non-zero minutes and seconds are shown as hour 24
        if (response != null && response.has("monday_from")){
            // Each time string is split on ':' and its first part is parsed as the hour, so
            // "08:30:00" gives a start of 8. An end of "17:30:15" has both later parts other than
            // "00" and shows as 24, while "17:30:00" or "17:00:15" shows as 17. Any exception,
            // such as a missing key or an end with fewer than three parts, stops the parsing at
            // the catch: days already applied keep their new values and later days keep their old
            // ones.
            try {
                String monStartStr = response.getString("monday_from");
                String monEndStr = response.getString("monday_to");
                // The off flag drives both the checkbox and the pickers, so a day loaded as off
                // shows as checked with both pickers disabled. "0" is Monday's code in
                // setDayEnabled.
                boolean monOff = response.getBoolean("monday_off");
                monCheck.setChecked(monOff);
                setDayEnabled("0", !monOff);

                String[] monStartArry = monStartStr.split(":");
                // Only the hour part reaches the picker, so the minutes and seconds of a start are
                // dropped.
                monStart.setInitValue(Integer.parseInt(monStartArry[0]));

                String[] monEndArry = monEndStr.split(":");
                if (!monEndArry[1].equals("00") &&  !monEndArry[2].equals("00")){
                    monEnd.setInitValue(24);
                } else {
                    monEnd.setInitValue(Integer.parseInt(monEndArry[0]));
                }

                // Tuesday to Sunday follow the same steps with their own keys and setDayEnabled
                // codes "1" to "6".
                String tueStartStr = response.getString("tuesday_from");
                String tueEndStr = response.getString("tuesday_to");
                boolean tueOff = response.getBoolean("tuesday_off");
                tueCheck.setChecked(tueOff);
                setDayEnabled("1", !tueOff);

                String[] tueStartArry = tueStartStr.split(":");
                tueStart.setInitValue(Integer.parseInt(tueStartArry[0]));

                String[] tueEndArry = tueEndStr.split(":");
                tueEnd.setInitValue(Integer.parseInt(tueEndArry[0]));
                if (!tueEndArry[1].equals("00") &&  !tueEndArry[2].equals("00")){
                   tueEnd.setInitValue(24);
                } else {
                   tueEnd.setInitValue(Integer.parseInt(tueEndArry[0]));
                }

                String wedStartStr = response.getString("wednesday_from");
                String wedEndStr = response.getString("wednesday_to");
                boolean wedOff = response.getBoolean("wednesday_off");
                wedCheck.setChecked(wedOff);
                setDayEnabled("2", !wedOff);

                String[] wedStartArry = wedStartStr.split(":");
                wedStart.setInitValue(Integer.parseInt(wedStartArry[0]));

                String[] wedEndArry = wedEndStr.split(":");
                wedEnd.setInitValue(Integer.parseInt(wedEndArry[0]));
                if (!wedEndArry[1].equals("00") &&  !wedEndArry[2].equals("00")){
                    wedEnd.setInitValue(24);
                } else {
                    wedEnd.setInitValue(Integer.parseInt(wedEndArry[0]));
                }

                String thurStartStr = response.getString("thursday_from");
                String thurEndStr = response.getString("thursday_to");
                boolean thurOff = response.getBoolean("thursday_off");
                thurCheck.setChecked(thurOff);
                setDayEnabled("3", !thurOff);

                String[] thurStartArry = thurStartStr.split(":");
                thurStart.setInitValue(Integer.parseInt(thurStartArry[0]));

                String[] thurEndArry = thurEndStr.split(":");
                thurEnd.setInitValue(Integer.parseInt(thurEndArry[0]));
                if (!thurEndArry[1].equals("00") &&  !thurEndArry[2].equals("00")){
                    thurEnd.setInitValue(24);
                } else {
                    thurEnd.setInitValue(Integer.parseInt(thurEndArry[0]));
                }

                String friStartStr = response.getString("friday_from");
                String friEndStr = response.getString("friday_to");
                boolean friOff = response.getBoolean("friday_off");
                friCheck.setChecked(friOff);
                setDayEnabled("4", !friOff);

                String[] friStartArry = friStartStr.split(":");
                friStart.setInitValue(Integer.parseInt(friStartArry[0]));

                String[] friEndArry = friEndStr.split(":");
                friEnd.setInitValue(Integer.parseInt(friEndArry[0]));
                if (!friEndArry[1].equals("00") &&  !friEndArry[2].equals("00")){
                    friEnd.setInitValue(24);
                } else {
                    friEnd.setInitValue(Integer.parseInt(friEndArry[0]));
                }

                String satStartStr = response.getString("saturday_from");
                String satEndStr = response.getString("saturday_to");
                boolean satOff = response.getBoolean("saturday_off");
                satCheck.setChecked(satOff);
                setDayEnabled("5", !satOff);

                String[] satStartArry = satStartStr.split(":");
                satStart.setInitValue(Integer.parseInt(satStartArry[0]));

                String[] satEndArry = satEndStr.split(":");
                satEnd.setInitValue(Integer.parseInt(satEndArry[0]));
                if (!satEndArry[1].equals("00") &&  !satEndArry[2].equals("00")){
                    satEnd.setInitValue(24);
                } else {
                    satEnd.setInitValue(Integer.parseInt(satEndArry[0]));
                }

                String sunStartStr = response.getString("sunday_from");
                String sunEndStr = response.getString("sunday_to");
                boolean sunOff = response.getBoolean("sunday_off");
                sunCheck.setChecked(sunOff);
                setDayEnabled("6", !sunOff);

                String[] sunStartArry = sunStartStr.split(":");
                sunStart.setInitValue(Integer.parseInt(sunStartArry[0]));

                String[] sunEndArry = sunEndStr.split(":");
                sunEnd.setInitValue(Integer.parseInt(sunEndArry[0]));
                if (!sunEndArry[1].equals("00") &&  !sunEndArry[2].equals("00")){
                    sunEnd.setInitValue(24);
                } else {
                    sunEnd.setInitValue(Integer.parseInt(sunEndArry[0]));
                }

            }catch (Exception e){

            }
        }
    }

    @Override
    public void onObjectUpdated(JSONObject response) {
        // A refused or failed save is not reported as saved.
        if (saveDialog != null && !isDestroyed()) {
            // The message change stays on this dialog instance until the next save builds a new
            // dialog with the saved message.
            saveDialog.setMessage(getResources().getString(R.string.contact_base));
            saveDialog.show();
        }
    }

    /**
     * Maps day codes "0" for Monday through "6" for Sunday, in the same order as the lists, onto
     * both pickers of that day. A code outside that range matches no case and nothing changes.
     * Passing false disables both pickers, as is done for an off day.
     */
    public void setDayEnabled(String day, boolean isEnable) {
        switch (day){
            case "0":
                monStart.setIsEnable(isEnable);
                monEnd.setIsEnable(isEnable);
                break;
            case "1":
                tueStart.setIsEnable(isEnable);
                tueEnd.setIsEnable(isEnable);
                break;
            case "2":
                wedStart.setIsEnable(isEnable);
                wedEnd.setIsEnable(isEnable);
                break;
            case "3":
                thurStart.setIsEnable(isEnable);
                thurEnd.setIsEnable(isEnable);
                break;
            case "4":
                friStart.setIsEnable(isEnable);
                friEnd.setIsEnable(isEnable);
                break;
            case "5":
                satStart.setIsEnable(isEnable);
                satEnd.setIsEnable(isEnable);
                break;
            case "6":
                sunStart.setIsEnable(isEnable);
                sunEnd.setIsEnable(isEnable);
                break;
        }

    }
}
