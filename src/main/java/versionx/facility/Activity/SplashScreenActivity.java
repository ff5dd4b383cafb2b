/*
 * Shows a spinner for three seconds, then routes by saved login state. A login with a chosen room
 * goes to MainActivity with the saved room id, a login alone goes to RoomsListActivity, and
 * anything else goes to VerificationActivity. The delayed routing is scheduled only if Google Play
 * services are available; otherwise checkPlayServices ends the splash. Each route finishes this
 * activity before starting the next one.
 */
package versionx.facility.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import versionx.facility.R;
import versionx.facility.Utills.Common;

public class SplashScreenActivity extends AppCompatActivity {
    private SharedPreferences sp;
    /**
     * Runs the delayed routing; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        // Must run before the delayed task, which reads sp.
        initGUI();

        if (checkPlayServices()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sp.getBoolean("is_login_true", false) && sp.getBoolean("isRoomSelected", false)) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // A missing room id gives 0, and MainActivity attaches no booking listener
                        // for 0.
                        intent.putExtra("roomKey",sp.getInt("roomId",0));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    } else if (sp.getBoolean("is_login_true", false)) {
                        Intent intent = new Intent(getApplicationContext(), RoomsListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), VerificationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    }


                }
            }, 3000);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    public void initGUI() {
        sp = getSharedPreferences("login_sp", MODE_PRIVATE);
        ProgressBar pb_splashScreen = findViewById(R.id.pb_splashScreen);
        pb_splashScreen.getIndeterminateDrawable().setColorFilter(Color.parseColor("#1C83C4"),
                PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Returns true only when the services report SUCCESS. A problem the user can resolve shows the
     * library's dialog with 12345 as its request code, and the activity finishes when that dialog
     * is dismissed. Any other problem shows a toast and finishes at once.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(this, result, 12345);
                errorDialog.show();
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                Common.showToast(SplashScreenActivity.this, "Google Play Service issue!");
                finish();
            }
            return false;
        }
        return true;
    }
}
