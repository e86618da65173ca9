/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.util;

import android.util.Log;

public class JL_Log {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
