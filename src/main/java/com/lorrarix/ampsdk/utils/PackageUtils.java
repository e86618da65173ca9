/*
 * Reads the application's label from its ApplicationInfo through the package manager, giving the
 * app's display name.
 */
package com.lorrarix.ampsdk.utils;

import android.content.Context;

public class PackageUtils {

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
