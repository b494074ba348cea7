/*
 * Static wrapper around one app-wide SharedPreferences file whose name comes from a string
 * resource. setContext must run before any other call, since every read and write goes through the
 * shared context field.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import app.strings.AppStringIds;

public class PreferenceStore {
    public static Context context = null;
    public static String bitKey = "NEWBITKEY";

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getResources().getString(AppStringIds.defaultSharedPreferences), Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences(context.getResources().getString(AppStringIds.defaultSharedPreferences), Context.MODE_PRIVATE).edit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        editor.commit();
    }

    public static int getInt(String name) {
        // A missing key reads as 0.
        return getPreferences().getInt(name, 0);
    }
}
