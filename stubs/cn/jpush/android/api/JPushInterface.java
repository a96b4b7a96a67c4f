// Stand-in for the JPush Android SDK (a push service): the calls the app makes. The registration
// id is one random id kept for this install; clearing a notification goes to NotificationManager.
// Push messages themselves reach the app as its "Jpush_com_belrimex_chargingOperation" broadcast.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";

    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Makes sure this install has its registration id. */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debug) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
