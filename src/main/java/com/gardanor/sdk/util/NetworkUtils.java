/*
 * Reports whether the device has, or is getting, an active network connection, and answers true
 * when the app lacks ACCESS_NETWORK_STATE, so a missing permission does not block network use.
 */
package com.gardanor.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if(connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo != null && networkInfo.isConnectedOrConnecting();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the connectivity service is absent or any call throws, so those cases
        // report no network.
        return false;
    }
}
