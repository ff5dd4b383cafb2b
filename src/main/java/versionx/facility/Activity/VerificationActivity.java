/*
 * Signs a facility device in with a business code and a password, then binds the device to one
 * group of that business before opening the rooms list. A click on the verify button validates
 * both fields, turns the code into a Firebase email login and, on success, looks up the business
 * under biz/ whose code child matches the entered code. The business id, name, type and chosen
 * group are saved to the login_sp preferences. A single group is taken automatically, while
 * several bring up a choice dialog; both paths call updateDevice and set is_login_true before
 * starting a fresh task. While the screen is resumed, a listener on admin/app/facility compares
 * the server version with the installed one and shows a blocking update alert when they differ.
 */
package versionx.facility.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import versionx.facility.Firebase.PersistentDatabase;
import versionx.facility.GetterSetter.Groups;
import versionx.facility.R;
import versionx.facility.Utills.Common;
import versionx.facility.Utills.Global;
import versionx.facility.Utills.Validations;

/**
 * Both input fields use this activity as their TextWatcher, so any edit resets the red text colour
 * left by a failed sign-in.
 */
public class VerificationActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher {

    private FirebaseAuth mAuth;
    ScrollView scrollView;
    Button btn_verify;
    private TextInputEditText ed_verificationCode, et_Password;
    private TextInputLayout tl_login_code, tl_login_password;
    /**
     * A new progress dialog is created for each sign-in attempt. It stays open through sign-in and
     * the business lookup, and each failure or finish path dismisses whichever instance is
     * current.
     */
    ProgressDialog dialog;
    /**
     * Both fields open the same login_sp file: loginSp is set in init, and sp is set again in each
     * lookup.
     */
    SharedPreferences sp, loginSp;
    /**
     * Set by checkVersion on every onResume and removed in onPause, so onPause depends on onResume
     * having run first.
     */
    DatabaseReference adminDb;
    ValueEventListener adminListener;
    AlertDialog.Builder alertdialog;
    /**
     * Kept so that a later version result can close the alert already on screen before showing a
     * new one or clearing it.
     */
    AlertDialog alert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        mAuth = FirebaseAuth.getInstance();
        init();
    }
    private void init(){
        scrollView = findViewById(R.id.scrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        btn_verify = findViewById(R.id.btn_login);
        ed_verificationCode = findViewById(R.id.et_login_code);
        // Asks for the soft keyboard at start-up so the code field, which gets focus just below,
        // can be typed into at once.
        VerificationActivity.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ed_verificationCode.setSelection(0);
        ed_verificationCode.requestFocus();
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        et_Password = findViewById(R.id.et_login_password);
        tl_login_code = findViewById(R.id.tl_login_code);
        tl_login_password = findViewById(R.id.tl_login_password);
        ed_verificationCode.addTextChangedListener(this);
        et_Password.addTextChangedListener(this);
        mAuth = FirebaseAuth.getInstance();
        btn_verify.setOnClickListener(this);
        // Callbacks in isUserRegistered and updateDevice write through loginSp, so it must be set
        // before any sign-in can start.
        loginSp = getSharedPreferences("login_sp",MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_login){
            // validate returns true when a field is empty, so true means stop here. For example, a
            // code of two spaces and a password of 1234 give [false, true], which contains false,
            // so the click ends with no network call.
            if (validate()){
                return;
            }else{
                // The trimmed code plus a fixed domain suffix becomes the Firebase account email,
                // so a business code maps to one account.
                final String email = ed_verificationCode.getText().toString().trim()+"@app.example";
                final String password = et_Password.getText().toString().trim();
                // Resets hint colours that may have been turned red by an earlier check.
                et_Password.setHintTextColor(ContextCompat.getColor(this, R.color.textColor));
                ed_verificationCode.setHintTextColor(ContextCompat.getColor(this,R.color.textColor));
                // When offline, only a toast is shown and no progress dialog is created, so there
                // is nothing left to dismiss.
                if (Common.isInternetWorking(this)) {
                    dialog = new ProgressDialog(this);
                    dialog.show();
                    dialog.setMessage("Verifying...");
                    // The activity-scoped listener is dropped if the activity stops before the
                    // task finishes, so a late result then does nothing.
                    mAuth.signInWithEmailAndPassword(email, password)
                            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(VerificationActivity.this, "Authentication failed..", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    } else {
                                        // On success the progress dialog stays open, and the
                                        // business lookup dismisses it on each of its outcomes.
                                        isUserRegistered(getApplicationContext());
                                    }
                                }
                            });
                }else {
                    Toast.makeText(this, Global.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
         // The verify button returns above, so it signs in once; this second check uses the
         // untrimmed text, so input made only of spaces passes here and is trimmed before sign-in.
         if (ed_verificationCode.getText().toString().equals("")) {
            ed_verificationCode.setError("Enter code");
            Toast.makeText(getApplicationContext(), "Code can't be blank!", Toast.LENGTH_SHORT).show();
            ed_verificationCode.setHintTextColor(Color.RED);
        } else if (et_Password.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Password can't be blank!", Toast.LENGTH_SHORT).show();
            et_Password.setHintTextColor(Color.RED);
        } else if (!Validations.isNumberValid(et_Password.getText().toString().trim(), 10)) {
            et_Password.setHintTextColor(Color.RED);
        } else {
            final String email = ed_verificationCode.getText().toString().trim()+"@app.example";
            final String password = et_Password.getText().toString().trim();
             et_Password.setHintTextColor(ContextCompat.getColor(this, R.color.textColor));
            if (Common.isInternetWorking(this)) {
                dialog = new ProgressDialog(this);
                dialog.show();
                dialog.setMessage("Verifying...");
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            dialog.dismiss();
                            ed_verificationCode.setTextColor(Color.RED);
                            et_Password.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(), "Please check email id or password", Toast.LENGTH_SHORT).show();
                        } else {
                            isUserRegistered(getApplicationContext());
                        }
                    }
                });
            }else {
                Toast.makeText(this, Global.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks both fields on every call rather than stopping at the first empty one, so both error
     * labels update on one click. A filled field has its error cleared and disabled.
     */
    private boolean validate() {
        List<Boolean> list = new ArrayList<>();

        if (ed_verificationCode.getText().toString().trim().isEmpty()) {
            tl_login_code.setError("Enter code..");
            tl_login_code.setErrorEnabled(true);
            list.add(false);
        } else {
            list.add(true);
            tl_login_code.setError(null);
            tl_login_code.setErrorEnabled(false);
        }

        if (et_Password.getText().toString().trim().isEmpty()) {
            tl_login_password.setError("Enter password..");
            tl_login_password.setErrorEnabled(true);
            list.add(false);
        } else {
            list.add(true);
            tl_login_password.setError(null);
            tl_login_password.setErrorEnabled(false);
        }
        return list.contains(false);
    }

    /**
     * Stores the numeric versionCode, then runs a single query on biz/ for children whose code
     * equals the trimmed code text. The text is read when the query starts, so it is read after
     * sign-in has finished, not when the button was pressed.
     */
    private void isUserRegistered(final Context context) {
        final ArrayList<Groups> groupList = new ArrayList<>();
        sp = getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Saved as text, so versionCode 12 is stored as "12". checkVersion later writes
            // versionName under the same key.
            sp.edit().putString("version_number", version + "").commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DatabaseReference databaseReference = PersistentDatabase.getDatabase().getReference("biz/");
        // Keeps biz/ synced in the local persistent cache, so later reads of it can be served
        // without waiting on the network.
        databaseReference.keepSynced(true);
        databaseReference.orderByChild("code").equalTo(ed_verificationCode.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("Verification",dataSnapshot.toString());
                // No child matching the code gives an empty result, which is reported as an
                // invalid code.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot != null) {
                            // The business id, name and type are saved before the groups are
                            // counted, so they are stored even when no group is found.
                            loginSp.edit().putString("biz_id", snapshot.getKey()).apply();
                            String business_company_name = snapshot.child("nm").getValue(String.class);
                            loginSp.edit().putString("business_company_name", business_company_name).apply();
                            String typ = snapshot.child("typ").getValue(String.class);
                            loginSp.edit().putString("typ", typ).apply();

                            // Each child of grp becomes one Groups entry, with the child key as
                            // its id and its nm value as its name.
                            for (DataSnapshot grpSnapshot : snapshot.child("grp").getChildren()) {
                                Groups gl = new Groups();
                                gl.setGroupId(grpSnapshot.getKey());
                                gl.setGroupName(grpSnapshot.child("nm").getValue().toString());
                                groupList.add(gl);
                                dialog.dismiss();

                            }
                            // Two or more groups open the choice dialog, none shows an error, and
                            // exactly one group is taken directly without asking.
                            if (groupList.size() > 1) {
                                openDialogForGroupSelection(groupList, snapshot, context);

                            } else if (groupList.isEmpty()) {
                                dialog.dismiss();
                                Toast.makeText(VerificationActivity.this, "No group found!", Toast.LENGTH_SHORT).show();
                            } else {
                                SharedPreferences.Editor editor = loginSp.edit();
                                // A business without groups stops above, so index 0 exists here.
                                editor.putString("grp_id", groupList.get(0).getGroupId());
                                editor.putString("grp_name", groupList.get(0).getGroupName());
                                // expDt and img are written only when present, so a business
                                // without them leaves any earlier values in login_sp as they were.
                                if (snapshot.hasChild("expDt")) {
                                    editor.putString("biz_expire_date", snapshot.child("expDt").getValue().toString());
                                }
                                if (snapshot.hasChild("img")) {
                                    editor.putString("biz_img", snapshot.child("img").getValue().toString());
                                }
                                editor.apply();
                                // ANDROID_ID is saved here and is also read again by updateDevice
                                // as the key of the device record.
                                final String device_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                loginSp.edit().putString("device_id", device_id).apply();
                                loginSp.edit().putInt("login_code_version", 1).apply();
                                // This path tags the device record with "autoEntry", while the
                                // group dialog path uses "facility".
                                updateDevice(true, Common.getCurrentTime("hh:mm a"), false, FirebaseInstanceId.getInstance().getToken(), Common.getVersionNumber(context), Calendar.getInstance().getTimeInMillis(), "autoEntry", groupList.get(0).getGroupId());
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), RoomsListActivity.class);
                                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from
                                // the rooms list does not return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                loginSp.edit().putBoolean("is_login_true", true).apply();
                                finish();
                                startActivity(intent);
                            }

                        } else {
                            dialog.dismiss();
                            Toast toast = Toast.makeText(VerificationActivity.this, "Invalid code!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    dialog.dismiss();
                    Toast toast = Toast.makeText(VerificationActivity.this, "Invalid code!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied query closes the progress dialog and shows the generic
                // server error.
                dialog.dismiss();
                Toast.makeText(VerificationActivity.this, Global.SERVER_ERROR_MSG, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Writes to device/<biz_id>/facility/<ANDROID_ID>, reading biz_id from loginSp. Both callers
     * therefore depend on the lookup having saved biz_id first. dt is the current time in epoch
     * milliseconds.
     */
    private void updateDevice(boolean status, String loginTime, boolean del, final String token, final String version, long dt, String app, String grpId) {
        String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            DatabaseReference dr = PersistentDatabase.getDatabase().getReference("device/" + loginSp.getString("biz_id", "") + "/facility/" + device_id);
            HashMap<String, Object> map = new HashMap<>();
            map.put("status", status);
            map.put("del", del);
            map.put("token", token);
            map.put("ver", version);
            map.put("dt", dt);
            map.put("app", app);
            // updateChildren changes only the listed keys, so other children under the device node
            // are kept. gId is then set as its own child.
            dr.updateChildren(map);
            dr.child("gId").setValue(grpId);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), Global.SERVER_ERROR_MSG, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * groupListName is filled in the same order as groupList, so the index a user taps selects the
     * matching group.
     */
    public void openDialogForGroupSelection(final ArrayList<Groups> groupList, final DataSnapshot snapshot, final Context context) {
        // setup the alert builder
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select Group");
        final String[] groupListName = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            groupListName[i] = groupList.get(i).getGroupName();
        }
        // Item 0 starts checked, and tapping any item, the checked one included, finishes the
        // login at once because there is no confirm button.
        builder.setSingleChoiceItems(groupListName, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A failure while saving the choice is printed and skipped; the user is still sent
                // to the rooms list.
                try {
                    loginSp.edit().putString("grp_id", groupList.get(i).getGroupId()).commit();
                    // A missing person/nm child leaves biz_person_name unset and the rest is saved.
                    loginSp.edit().putString("biz_person_name",snapshot.child("person").child("nm").getValue(String.class)).commit();
                    SharedPreferences.Editor editor = loginSp.edit();
                    // apply on this editor already writes grp_name, and the commit below writes
                    // the optional fields put on the same editor.
                    editor.putString("grp_name", groupListName[i]).apply();
                    if (snapshot.hasChild("expDt")) {
                        editor.putString("biz_expire_date", snapshot.child("expDt").getValue().toString());
                    }
                    if (snapshot.hasChild("img")) {
                        editor.putString("biz_img", snapshot.child("img").getValue().toString());
                    }
                    editor.commit();
                    final String device_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    loginSp.edit().putString("device_id", device_id).apply();
                    loginSp.edit().putInt("login_code_version", 1).apply();
                    // The chosen group's id, not the first group's, is written as gId in the
                    // device record.
                    updateDevice(true, Common.getCurrentTime("hh:mm a"), false, FirebaseInstanceId.getInstance().getToken(), Common.getVersionNumber(context), Calendar.getInstance().getTimeInMillis(), "facility", groupList.get(i).getGroupId());
                } catch (Exception e) {
                    System.out.println("exception is " + e.toString());
                }
                Intent intent = new Intent(getApplicationContext(), RoomsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // is_login_true is set even when the saving above failed and was skipped.
                loginSp.edit().putBoolean("is_login_true", true).apply();
                finish();
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the store page checks the version again and
        // shows the alert again while it still differs.
        checkVersion();
    }

    /**
     * Listens for changes to admin/app/facility for as long as the activity is resumed, so a
     * version change pushed from the server shows or hides the update alert right away.
     */
    private void checkVersion() {
        adminDb = PersistentDatabase.getDatabase().getReference("admin/app/facility");
        adminListener = adminDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    String mVersion = "";
                    PackageInfo pInfo = null;
                    try {
                        pInfo = VerificationActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // versionName is compared with the server ver value ignoring case. For
                    // example, a server value of 2.1 and an installed 2.1 close any open alert,
                    // while an installed 2.0 shows it.
                    mVersion = pInfo.versionName;
                    SharedPreferences prefs = getSharedPreferences("login_sp", MODE_PRIVATE);
                    prefs.edit().putString("version_number", mVersion).apply();
                    // A missing ver or msg child throws inside this try, and the empty catch
                    // ignores it, so no alert appears in that case.
                    if (!dataSnapshot.child("ver").getValue().toString().equalsIgnoreCase(mVersion)) {
                        showAlert(dataSnapshot, mVersion);
                    } else if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                        alert.cancel();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Closes any alert already shown so that only one is on screen. The alert cannot be cancelled,
     * so only the OK button closes it.
     */
    private void showAlert(DataSnapshot dataSnapshot, String mVersion) {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
            alert.cancel();
        }
        alertdialog = new AlertDialog.Builder(VerificationActivity.this);
        alertdialog.setTitle("warning!");
        alertdialog.setMessage(dataSnapshot.child("msg").getValue().toString());
        alertdialog.setCancelable(false);
        alertdialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The button leads to the store page for this app's own package; the alert is
                // closed and comes back on the next resume if the version still differs.
                intent.setData(Uri.parse("market://details?id=" + Common.getPackageName(VerificationActivity.this)));

                startActivity(intent);
            }
        });
        alert = alertdialog.create();
        alert.show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops version updates while the screen is hidden, and onResume attaches a new listener.
        adminDb.removeEventListener(adminListener);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        System.out.println(s);
        // A failed sign-in turns both fields red, and any edit to either field turns both black
        // again.
        ed_verificationCode.setTextColor(Color.BLACK);
        et_Password.setTextColor(Color.BLACK);

    }
}
