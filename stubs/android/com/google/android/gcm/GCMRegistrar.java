/*
 * Stand-in for the GCM client library's GCMRegistrar (not served by any registry). It keeps the
 * registration state in the app's preferences; register() stands in for the push service: it makes
 * an id, stores it, and hands it to the app's GCMIntentService as a REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";

    private GCMRegistrar() {
    }

    /**
     * Empty here; the library throws when the device cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Empty here; the library throws when the manifest lacks the required entries.
     */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        String regId = "stub-" + UUID.randomUUID();
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra("registration_id", regId);
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(PROPERTY_ON_SERVER, false)
                && System.currentTimeMillis() < prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, 0);
    }

    /**
     * Unlike the library, this stores no expiration time, so isRegisteredOnServer stays false
     * until setRegisterOnServerLifespan is called.
     */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        getPreferences(context).edit()
                .putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + lifespan).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
