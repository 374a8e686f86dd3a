/*
 * Static wrappers over android.util.Log that write every message under the one tag Zenergy. Each
 * method prefixes the caller's tag and "::", so i("Home", "ready") logs "Home:: ready" at info
 * level. The other methods do the same at error, debug, verbose and warn levels.
 */
package com.cylevel.zenergy.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Zenergy";
    private static final boolean LOG = true;


    public static void i(String tagString, String string) {
        Log.i(TAG, tagString+":: "+string);
    }

    public static void e(String tagString,String string) {

        Log.e(TAG, tagString+":: "+string);

    }
    public static void d(String tagString,String string) {

        Log.d(TAG, tagString+":: "+string);

    }
    public static void v(String tagString,String string) {

        Log.v(TAG, tagString+":: "+string);

    }
    public static void w(String tagString,String string) {

        Log.w(TAG, tagString+":: "+string);

    }


}
