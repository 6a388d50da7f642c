package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer ad attribution SDK, which is not rebuilt here: it only logs each
 * tracked event.
 */
public class AppsFlyerLib {

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyerLib", eventName + ": " + eventValue);
    }
}
