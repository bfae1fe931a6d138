/*
 * Keeps app-wide settings in two stores. One is key/Name string pairs in the options table,
 * reached through ArbGlobal.con. The other is the static fields, which reloadRegister and
 * saveRegister move to and from the app's SharedPreferences.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public class ArbLangSetting extends ArbCompatActivity {

    public static final int addSizeFont = 10;
    public static int indexLang = 0;
    public static int numberType = 0;
    public static int angleType = 0;
    public static int sizeFont = 6;
    public static String version = "";

    /**
     * Single quotes in the key are doubled so it fits inside the quoted SQL literal. Any failure
     * yields defaultValue.
     */
    public static String getStr(String key, String defaultValue) {
        try {
            String value = ArbGlobal.con.getValueStr("options", "Name", "key = '" + String.valueOf(key).replace("'", "''") + "'", defaultValue);
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void deleteValue(String key) throws Exception {
        String st = " delete from options where key = '" + String.valueOf(key).replace("'", "''") + "'";
        ArbGlobal.con.execSQL(st);
    }

    public static void setValue(String key, String value) throws Exception {
        String st = " insert into options ( key, Name) values ('" + String.valueOf(key).replace("'", "''") + "' , '" + String.valueOf(value).replace("'", "''") + "')";
        ArbGlobal.con.execSQL(st);
    }

    public static void setStr(String key, String value) {
        setStr(key, value, true);
    }

    /**
     * Deleting first keeps one row per key; without it, each call adds another row. Errors are
     * swallowed: a failed delete skips the insert, and the caller is not told.
     */
    public static void setStr(String key, String value, boolean deleteOld) {
        try {
            if (deleteOld) deleteValue(key);
            setValue(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" without querying when the options table check returns false.
     */
    public static String getVersion() throws Exception {
        if (ArbGlobal.con.checkOptionsExists()) {
            String version = ArbLangSetting.getStr("Version", "");
            return version;
        }
        return "";
    }

    public static void setVersion(String st) {
        setStr("Version", st);
    }

    /**
     * Keys not yet saved fall back to the current static values. The preference file is named
     * after the app_name string, the same one saveRegister writes.
     */
    public static void reloadRegister(Context act) {
        SharedPreferences prefs = act.getSharedPreferences(act.getString(R.string.app_name), MODE_PRIVATE);
        indexLang = prefs.getInt("indexLang", indexLang);
        numberType = prefs.getInt("numberType", numberType);
        angleType = prefs.getInt("angleType", angleType);
        sizeFont = prefs.getInt("sizeFont", sizeFont);
        version = prefs.getString("version", version);
    }

    public static void saveRegister(Context act) {
        SharedPreferences prefs = act.getSharedPreferences(act.getString(R.string.app_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("indexLang", indexLang);
        editor.putInt("numberType", numberType);
        editor.putInt("angleType", angleType);
        editor.putInt("sizeFont", sizeFont);
        editor.putString("version", version);

        // commit writes synchronously before returning.
        editor.commit();
    }

}
