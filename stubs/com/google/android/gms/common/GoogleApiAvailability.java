// Stand-in for Play services' GoogleApiAvailability (a device service, not served here): answers
// from the device whether the Play services package is installed and enabled.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Gives SUCCESS, SERVICE_DISABLED or SERVICE_MISSING only from whether the package is installed
 * and enabled. The real class also checks the installed version and can report
 * SERVICE_VERSION_UPDATE_REQUIRED, which this stub never returns or treats as resolvable.
 */
public class GoogleApiAvailability {
    static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** A dialog whose button opens the store page (missing) or the app's settings (disabled). */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        final boolean missing = errorCode == ConnectionResult.SERVICE_MISSING;
        final Intent fix = missing
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
        return new AlertDialog.Builder(activity)
                .setMessage(missing ? "This app needs Google Play services, which is missing."
                        : "This app needs Google Play services, which is disabled.")
                .setPositiveButton(missing ? "Install" : "Enable",
                        (dialog, which) -> activity.startActivityForResult(fix, requestCode))
                .create();
    }
}
