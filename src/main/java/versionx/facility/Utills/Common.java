/*
 * Groups app-wide helpers. logout marks this device as deleted in the primary database, wipes the
 * login preferences, and removes the cache directory through deleteCache and the recursive
 * deleteDir. The static helpers format timestamps and the current clock time, show a centered
 * short toast, read the app's version and package names, and report whether any network is
 * connected.
 */
package versionx.facility.Utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import versionx.facility.Firebase.PersistentDatabase;

public class Common {

    public void logout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);


        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The path is device/<biz id>/facility/<android id>; a missing biz id gives an empty
        // segment.
        DatabaseReference deviceDeleteRef = PersistentDatabase.getDatabase().getReference("device/"
                + sharedPreferences.getString(Global.BIZ_ID, "") + "/"+Global.APP_NAME_SM+"/" + androidId);
        // The del and dt writes go to the device node separately; dt holds the current time in
        // epoch milliseconds.
        deviceDeleteRef.child("del").setValue(true);
        deviceDeleteRef.child("dt").setValue(Calendar.getInstance().getTimeInMillis());
        //DeleteData
        SharedPreferences.Editor editor = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE).edit();
        // The device path above reads BIZ_ID before this clear. Swapping the order would build the
        // path with an empty biz id.
        editor.clear();
        editor.apply();


        //DeleteCache
        deleteCache(context);


    }

    public void deleteCache(Context context) {
        // Any exception during deletion is swallowed, so logout goes on even if the cache cannot
        // be removed.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, removing each child before its parent, since File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the rest in
     * place. A null or missing path returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Formats a millisecond timestamp with the given pattern in the default locale and time zone.
     * For example, 0 with "yyyy" gives 1970 in zones at or east of UTC.
     */
    public static String getDate(long timeStamp, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return sdf.format(cal.getTime());
    }


    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static String getVersionNumber(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getCurrentTime(String amPm) {
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        // The pattern gives a 12-hour clock with a marker, so 14:05 gives "02:05 PM" in an English
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return sdf.format(calendar.getTime());
    }

    public static boolean isInternetWorking(Context ctx) {
        boolean success = false;
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any reported network is in the CONNECTED state, without testing
        // that it reaches the internet.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        success = true;
                        break;
                    }
                }
            }
        }

        return success;
    }

}
