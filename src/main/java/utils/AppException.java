/*
 * Logs a non-null throwable with its stack trace at error level; a null message is written as
 * "null".
 */
package utils;

import android.util.Log;

public class AppException {

    private static final String TAG = "ProfitmartLms";

    public static void Print(Throwable t) {
        if (t != null)
            Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
