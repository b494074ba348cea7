/*
 * Lists the installed apps from two fixed navigation packages and lets the user pick one, saving
 * the choice under the "pkgname" preference. loadNavigationItems builds the list from the package
 * manager and the saved choice. When nothing saved matches, it selects and saves the first entry.
 * A tap marks the tapped item selected, clears the others, saves its package name and sets a new
 * adapter so the list redraws. The host must implement UriListener.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.SettingAdapter;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.h.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class NavigationListFragment extends Fragment {
    /**
     * Set in onCreateView and used by the click listener to build each new adapter.
     */
    private Context context;

    /**
     * Shared with the adapter. Selection flags are changed on these items directly.
     */
    private ArrayList<ItemInfo> navigationItems = null;
    private ListView navigationList;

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
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_list, container, false);
        navigationList = (ListView) view.findViewById(R.id.navigationList);

        // Must exist before loadNavigationItems, which adds its entries to this list.
        navigationItems = new ArrayList<>();
        loadNavigationItems();

        context = getContext();
        SettingAdapter adapter = new SettingAdapter(context, navigationItems);
        navigationList.setAdapter(adapter);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //Set the listener, so when an item is clicked
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Change drawable of selected
                int i = 0;
                // i tracks the position. For example, a tap at position 1 in a two-entry list
                // selects entry 1, saves its package name and deselects entry 0.
                for (ItemInfo item : navigationItems) {
                    if (position == i) {
                        item.setSelected(true);
                        //Save package name to shared preference for retrieval later
                        PreferenceStore.getEditor().putString("pkgname", navigationItems.get(position).getSubtitle()).commit();
                    } else {
                        item.setSelected(false);
                    }
                    i++;
                }

                //Redraw adapter
                SettingAdapter adapter = new SettingAdapter(context, navigationItems);
                navigationList.setAdapter(adapter);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static NavigationListFragment newInstance() {
        NavigationListFragment fragment = new NavigationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires an attached fragment, because it calls getContext(). The saved preference may be
     * rewritten when no saved package matches.
     */
    public void loadNavigationItems() {
        //Load setting items
        final PackageManager pm = getContext().getPackageManager();

        List<ApplicationInfo> packages = new ArrayList<ApplicationInfo>();
        try {
            // If a package is not installed, the lookup throws and that package is skipped, so the
            // list holds at most two entries.
            packages.add(pm.getApplicationInfo("com.google.android.apps.maps", 0));
        } catch (Exception e) {
        }
        try {
            packages.add(pm.getApplicationInfo("com.waze", 0));
        } catch (Exception e) {
        }

        //Clear all items
        if (navigationItems != null)
            navigationItems.clear();

        PreferenceStore.setContext(getContext());
        // Defaults to the empty string when nothing is saved; that matches no package, so the
        // first entry gets chosen below.
        String selectedNavigationPkgname = PreferenceStore.getPreferences().getString("pkgname", "");
        boolean existed = false;

        for (ApplicationInfo packageInfo : packages) {

            String packageLabel = packageInfo.name;
            String packageName = packageInfo.packageName;


            if (packageName.equals("com.google.android.apps.maps") || packageName.equals("com.waze")) {
                String appName = (String) packageInfo.loadLabel(pm);
                Drawable icon = packageInfo.loadIcon(pm);

                ItemInfo item = new ItemInfo();
                item.setTitle(appName);
                item.setSubtitle(packageName);
                item.setIcon(icon);
                // For example, a saved "com.waze" with both packages installed selects the second
                // entry and leaves existed true.
                if (selectedNavigationPkgname.equals(packageName)) {
                    item.setSelected(true);
                    existed = true;
                } else
                    item.setSelected(false);

                navigationItems.add(item);
            }
        }

        //If no app is selected, choose first one
        if (!existed) {
            // If neither package is installed, the list is empty and nothing is saved.
            if (navigationItems.size() > 0) {
                navigationItems.get(0).setSelected(true);
                PreferenceStore.getEditor().putString("pkgname", navigationItems.get(0).getSubtitle()).commit();
            }
        }
    }
}
