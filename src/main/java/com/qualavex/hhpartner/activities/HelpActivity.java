/*
 * Shows a help list with three rows (contact, legal and privacy), each built as a StateItem with a
 * title and two icons and displayed through SettingAdapter2. Tapping a row opens the matching
 * screen, chosen by the row's position.
 */
package com.qualavex.hhpartner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.SettingAdapter2;
import com.qualavex.hhpartner.h.StateItem;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    private ListView helpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        helpList = (ListView) findViewById(R.id.listViewHelp);
        ArrayList<StateItem> listItems = new ArrayList<StateItem>();
        // The order of these three rows is what the position switch below relies on: 0 is contact,
        // 1 is legal and 2 is privacy.
        listItems.add(new StateItem(getResources().getString(R.string.contact_activity_name), getResources().getDrawable(R.drawable.phone_24), getResources().getDrawable(R.drawable.ic_up_right_24)));
        listItems.add(new StateItem(getResources().getString(R.string.legal_activity_name), getResources().getDrawable(R.drawable.legal), getResources().getDrawable(R.drawable.ic_up_right_24)));
        listItems.add(new StateItem(getResources().getString(R.string.privacy_activity_name), getResources().getDrawable(R.drawable.secure_24px), getResources().getDrawable(R.drawable.ic_up_right_24)));

        SettingAdapter2 settingAdapter = new SettingAdapter2(this, listItems);
        helpList.setAdapter(settingAdapter);

        // The listener is an anonymous class, so the activity is captured here as a Context for
        // building the intents.
        final Context context = this;
        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StateItem item = (StateItem) parent.getItemAtPosition(position);
                Intent intent = new Intent();

                // Position picks the target screen; with three rows, each position from 0 to 2 has
                // a case.
                switch (position) {
                    case 0:
                        intent = new Intent(context, ContactActivity.class);
                        break;
                    case 1:
                        intent = new Intent(context, LegalActivity.class);
                        break;
                    case 2:
                        intent = new Intent(context, PrivacyActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
    }
}
