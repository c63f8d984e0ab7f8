/*
 * Stores and reads one phone-verification flag in the app's default SharedPreferences under
 * KEY_VERIFY. hasVerification reports false until persistVerification has stored a value.
 */
package com.weldelin.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PhoneVerificationData {


    private static final String KEY_VERIFY = "vkey";


    public static boolean hasVerification(Context mContext) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext
                        .getApplicationContext());
        return preferences.getBoolean(KEY_VERIFY, false);
    }

    public static void persistVerification(Context mContext, boolean loginKey) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext
                        .getApplicationContext());
        // commit writes to storage synchronously on the calling thread and returns whether it
        // succeeded; that result is not used here.
        preferences.edit().putBoolean(KEY_VERIFY, loginKey).commit();


    }

}
