package com.weldelin.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default preferences.
 */
public class AppPreferences {

    /**
     * Returns an empty string, not null, when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPromoTotalCredit(Context context, String total) {
        // commit writes at once, so a read straight after sees the new total.
        getPreferences(context).edit().putString(AppConstants.CONST_PROMO_CREDIT, total).commit();
    }

    // The credit is kept as text; callers parse it, so "0" stands for none
    public static String getPromoTotal(Context context) {
        return getPreferences(context).getString(AppConstants.CONST_PROMO_CREDIT, "0");
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every context reaches the same default file, since it is looked up through the
        // application context.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
