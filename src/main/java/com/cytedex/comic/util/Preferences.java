/*
 * Wraps the app's default SharedPreferences in a lazily created singleton with typed accessors for
 * individual settings, each getter carrying its own default. Every write goes through putInt,
 * putString or putBoolean, which commit synchronously. Several numeric settings are stored as
 * strings and parsed back to ints on read.
 */
package com.cytedex.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument.
     */
    private static Preferences instance;
    SharedPreferences prefs;

    private Preferences(Context context) {
        // Load SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public int getReadOrientation() {
        String def = String.valueOf(1);
        // Stored as a string, so "2" parses to 2, while a non-numeric stored value makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(getString(PrefKeys.READ_ORI_KEY, def));
    }

    public void setThemeColor(int color) {
        putInt("THEME_COLOR", color);
    }

    public void setAdBlockCode(String code) {
        putString(PrefKeys.AD_BLOCK_CODE_KEY, code);
    }

    public void putInt(String key, int value) {
        // commit writes on the calling thread and returns a success flag that is discarded here.
        prefs.edit().putInt(key, value).commit();
    }

    public void putString(final String key, final String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setGuideToSwitchSource(boolean guideToSwitchSource) {
        putBoolean(PrefKeys.GUIDE_TO_SWITCH_SOURCE_KEY, guideToSwitchSource);
    }

    public void putBoolean(final String key, final boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setCustomHead(String head) {
        putString(PrefKeys.CUSTOM_HEAD_KEY, head);
    }

    public boolean isLoadNext() {
        return getBoolean(PrefKeys.LOAD_NEXT_KEY, true);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setStorage(String storage) {
        putString("PREF_STORATE", storage);
    }

    public boolean isLoadPrevious() {
        return getBoolean(PrefKeys.LOAD_PRE_KEY, false);
    }

    public boolean isUseMargin() {
        return getBoolean(PrefKeys.USE_MARGIN_KEY, true);
    }

    public boolean isCropBigImage() {
        return getBoolean(PrefKeys.CROP_BIG_IMG_KEY, true);
    }

    public int getScreenOrientation() {
        String def = String.valueOf(-1);
        return Integer.parseInt(getString(PrefKeys.SCREEN_ORI_KEY, def));
    }

    public boolean isVolumeKeyEnabled() {
        return getBoolean(PrefKeys.VOLUME_KEY_KEY, true);
    }

    public int getScreenLeft() {
        String def = String.valueOf(1);
        return Integer.parseInt(getString(PrefKeys.SCREEN_LEFT_KEY, def));
    }

    public int getScreenRight() {
        String def = String.valueOf(2);
        return Integer.parseInt(getString(PrefKeys.SCREEN_RIGHT_KEY, def));
    }

    public int getReadMode() {
        String def = String.valueOf(1);
        return Integer.parseInt(getString(PrefKeys.READ_MODE_KEY, def));
    }

    public boolean isGuideToSwitchSource() {
        return getBoolean(PrefKeys.GUIDE_TO_SWITCH_SOURCE_KEY, false);
    }

    public String getAdBlockCode() {
        return getString(PrefKeys.AD_BLOCK_CODE_KEY, "");
    }

    public String getCustomHead() {
        return getString(PrefKeys.CUSTOM_HEAD_KEY, "");
    }

    public int getThemeColor() {
        // Returns Integer.MAX_VALUE until setThemeColor has stored a value.
        return getInt("THEME_COLOR", Integer.MAX_VALUE);
    }

    public String getStorage() {
        // Null until setStorage has run; both methods must keep the exact key "PREF_STORATE".
        return getString("PREF_STORATE", null);
    }

    /**
     * Key strings under which each setting is stored; changing one orphans values saved under the
     * old string, and the getters then fall back to their defaults.
     */
    static final class PrefKeys {
        public static String READ_ORI_KEY = "READ_ORI";
        public static String SCREEN_ORI_KEY = "SCREEN_ORI";
        public static String LOAD_PRE_KEY = "LOAD_PRE";
        public static String LOAD_NEXT_KEY = "LOAD_NEXT";
        public static String USE_MARGIN_KEY = "USE_MARGIN";
        public static String CROP_BIG_IMG_KEY = "CROP_BIG_IMG";
        public static String GUIDED_KEY = "GUIDED";
        /**
         * Keys are case-sensitive, so this string must match exactly, lowercase l included, for
         * stored values to be found.
         */
        public static String VOLUME_KEY_KEY = "VOlUME_KEY";
        public static String SCREEN_RIGHT_KEY = "SCREEN_RIGHT";
        public static String SCREEN_LEFT_KEY = "SCREEN_LEFT";
        public static String GUIDE_TO_SWITCH_SOURCE_KEY = "GUIDE_TO_SWITCH_SOURCE";
        public static String READ_MODE_KEY = "READ_MODE";
        public static String AD_BLOCK_CODE_KEY = "AD_BLOCK_CODE";
        public static String CUSTOM_HEAD_KEY = "CUSTOM_HEAD";
    }
}
