/*
 * Installs packages through the PackageManager shadow and checks that Settings lists them as
 * navigation apps and stores the tapped one under pkgname. When the stored app is gone, the first
 * installed one must take its place. The help tests click each help row, build the activity the
 * click started and read the URL its WebView loaded, for the default locale and for zh-rTW.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ListView;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 43 (navigation app in Settings) and 44 (help pages). */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    /**
     * Installed in both navigation tests and expected as the default choice.
     */
    private static final String MAPS = "com.google.android.apps.maps";

    @Test
    public void settingsListsInstalledNavigationAppsAndStoresTheTappedOne() {
        install(MAPS, "Maps");
        install("com.waze", "Waze");
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent());
        ListView list = settings.findViewById(R.id.navigationList);
        assertEquals(2, list.getAdapter().getCount());
        // With nothing stored, the first listed app is saved.
        assertEquals(MAPS, pkgname());
        shadowOf(list).performItemClick(1);
        // Clicking position 1 stores the second installed package.
        assertEquals("com.waze", pkgname());
    }

    @Test
    public void storedAppThatIsGoneGivesWayToTheFirstInstalled() {
        install(MAPS, "Maps");
        // PreferenceStore is given a context so the stale package can be written before Settings
        // opens.
        PreferenceStore.setContext(RuntimeEnvironment.getApplication());
        PreferenceStore.getEditor().putString("pkgname", "com.waze").commit();
        ListView list = Host.launch(SettingsActivity.class, new Intent()).findViewById(R.id.navigationList);
        // Only the installed package is listed, and it replaces the stored one that is no longer
        // installed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MAPS, pkgname());
    }

    @Test
    public void helpRowsOpenContactLegalAndPrivacyPages() throws Exception {
        // Rows 0, 1 and 2 must open the contact, legal and privacy pages.
        assertEquals("https://www.partner-site.example/contact/", page(0, R.id.webViewContact));
        assertEquals("https://www.partnerapp.example/terms/", page(1, R.id.webViewLegal));
        assertEquals("https://www.partnerapp.example/privacy/", page(2, R.id.webViewPrivacy));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseLocaleGetsTheChinesePages() throws Exception {
        // The zh-rTW qualifier switches the contact and privacy pages to their zh paths; the legal
        // row is not checked here.
        assertEquals("https://www.partner-site.example/zh/contact/", page(0, R.id.webViewContact));
        assertEquals("https://www.partnerapp.example/zh/privacy/", page(2, R.id.webViewPrivacy));
    }

    @SuppressWarnings("unchecked")
    private static String page(int row, int webViewId) throws Exception {
        HelpActivity help = Host.launch(HelpActivity.class, new Intent());
        // The click only records the started intent; its activity is then built by hand from that
        // intent's component class.
        shadowOf((ListView) help.findViewById(R.id.listViewHelp)).performItemClick(row);
        Intent next = shadowOf(help).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // The page's WebView reports the last URL it loaded, which is the page the help row chose.
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a label without any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String pkgname() {
        // Returns an empty string when nothing is stored.
        return PreferenceStore.getPreferences().getString("pkgname", "");
    }
}
