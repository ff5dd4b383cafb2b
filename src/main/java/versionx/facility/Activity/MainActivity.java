/*
 * Shows one room's occupancy on a device screen, driven by three realtime database listeners.
 * onCreate starts a version check that can swap the main layout for an expiry notice. It also
 * starts a device-node listener that stores the device name, answers requests in the "l" field and
 * logs out when disabled. A booking listener follows once initGUI reads a non-zero room id from
 * the intent. Bookings that have not ended are kept in bookingsList, sorted by start time.
 * checkBooking picks the current or next one, and a single MyCountDownTimer, replaced on each
 * change, flips between the booked and vacant views when its time runs out.
 */
package versionx.facility.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import versionx.facility.Adapter.BookingAdapter;
import versionx.facility.BuildConfig;
import versionx.facility.Firebase.PersistentDatabase;
import versionx.facility.GetterSetter.Booking;
import versionx.facility.R;
import versionx.facility.Utills.Common;

public class MainActivity extends AppCompatActivity {
    /**
     * Window in milliseconds within which a second tap on the title opens the room list.
     */
    private static final int TIME_INTERVAL = 3000;
    private ImageView btn_logo;
    /**
     * Holds the most recently started countdown, which is the only one that cancel() through this
     * field can stop.
     */
    MyCountDownTimer myCountDownTimer;
    /**
     * Time of the previous title tap, 0 until the first tap.
     */
    private long mLastTitleTap;
    private TextView tv_ver_update;
    private LinearLayout ll_app_expired;
    private LinearLayout ll_Root, ll_Vacant, ll_BookedBy;
    TextView tv_title, tv_ConfDetails;
    private TextView tv_BookedBy, tv_VacantText, tv_Fr_To;
    RecyclerView rv_UpcomingConfRoom;
    /**
     * Bookings that had not ended when loaded, sorted by start time; the adapter shows this same
     * list, so edits appear after notifyDataSetChanged.
     */
    ArrayList<Booking> bookingsList;
    BookingAdapter adapter;
    /**
     * True while the booked view is shown; MyCountDownTimer.onFinish reads it to decide which view
     * comes next.
     */
    boolean isBooked = false;
    private TextView tv_Time_Left_for_Booking;
    private SharedPreferences sp;
    private ValueEventListener adminDbListener;
    /**
     * The references and listeners are kept in fields so onDestroy can detach each one.
     */
    private DatabaseReference checkVerDB, deviceDb, bookingDb;
    private ChildEventListener deviceListener, bookingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        sp = getSharedPreferences("login_sp", MODE_PRIVATE);
        // A zero-length placeholder, so cancel() in onDestroy and in the booking callbacks has an
        // object to act on before any booking creates a real timer.
        myCountDownTimer = new MyCountDownTimer();
        // The listeners started here and in deviceNodeLis answer asynchronously and write to views
        // that initGUI assigns.
        checkVersion();
        deviceNodeLis();
        initGUI();
    }

    private void checkVersion() {
        checkVerDB = PersistentDatabase.getDatabase().getReference("admin/app/facility");
        // Detaching an earlier listener first keeps a repeated call from stacking duplicate
        // callbacks.
        if (adminDbListener != null) {
            checkVerDB.removeEventListener(adminDbListener);
        }
        adminDbListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    String ver = BuildConfig.VERSION_NAME;
                    // The app counts as expired only when the server's "ver" differs from this
                    // build's version name and the server time "dt" in epoch milliseconds has been
                    // reached; a different version with a future "dt" still shows the normal
                    // screen. A missing "ver" or "dt" throws, and the empty catch then leaves
                    // visibility as it was.
                    if (!dataSnapshot.child("ver").getValue().toString().equalsIgnoreCase(ver)) {
                        if (System.currentTimeMillis() >= dataSnapshot.child("dt").getValue(Long.class)) {
                            ll_app_expired.setVisibility(View.VISIBLE);
                            ll_Root.setVisibility(View.GONE);
                        } else {
                            ll_app_expired.setVisibility(View.GONE);
                            ll_Root.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_app_expired.setVisibility(View.GONE);
                        ll_Root.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        checkVerDB.addValueEventListener(adminDbListener);
    }

    private void deviceNodeLis() {
        // The path is device/<biz_id>/facility/<device_id>, built from values saved at login. Each
        // existing child arrives once through onChildAdded, and later edits arrive through
        // onChildChanged.
        deviceDb = PersistentDatabase.getDatabase().getReference("device").child(sp.getString("biz_id", "")).child("facility").child(sp.getString("device_id", ""));
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot data, String s) {
                getDeviceSnap(data,deviceDb);
            }

            @Override
            public void onChildChanged(DataSnapshot data, String s) {
                getDeviceSnap(data,deviceDb);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        deviceListener = deviceDb.addChildEventListener(childEventListener);
    }

    /**
     * Runs once per child. "nm" is kept as the device name; any other key gives a record that has
     * no "nm" yet the current clock time as its name.
     */
    private void getDeviceSnap(DataSnapshot dataSnapshot,DatabaseReference deviceRef) {
        if (dataSnapshot.getKey().equalsIgnoreCase("nm")) {
            sp.edit().putString("device_nm", dataSnapshot.getValue().toString()).apply();
        } else {
            // A single read, not a lasting listener; the fallback name is written only if the node
            // has no "nm" when read.
            deviceRef.child("nm").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot nm) {
                    // A sign that has logged out names nothing.
                    if (!nm.exists() && !isFinishing()) {
                        String device_nm = Common.getCurrentTime("hh:mm a");
                        deviceRef.child("nm").setValue(device_nm);
                        sp.edit().putString("device_nm", device_nm).apply();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // This check is separate from the name branch above, so a "status" or "l" child also
        // triggers that name check. A false status logs out and restarts at VerificationActivity
        // in a fresh task, dropping this screen.
        if (dataSnapshot.getKey().equalsIgnoreCase("status")) {
            if (!dataSnapshot.getValue(Boolean.class)) {
                new Common().logout(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, VerificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            }
        } else if (dataSnapshot.getKey().equalsIgnoreCase("l")) {
            // "l" acts as a request field: "ver" replies with this build's version name, "now"
            // with the current time in "dt", and any other non-empty value with neither. Each
            // reply also resets "l" to "". That reset comes back through onChildChanged, where the
            // empty check ends it.
            if (!dataSnapshot.getValue().toString().equalsIgnoreCase("")) {
                HashMap<String, Object> logMap = new HashMap<>();
                if (dataSnapshot.getValue().toString().equalsIgnoreCase("ver")) {
                    logMap.put("ver", BuildConfig.VERSION_NAME);
                }
                if (dataSnapshot.getValue().toString().equalsIgnoreCase("now")) {
                    logMap.put("dt", Calendar.getInstance().getTimeInMillis());
                }
                logMap.put("l", "");
                deviceRef.updateChildren(logMap);
            }

        }

    }


    private void initGUI() {

        ll_app_expired = findViewById(R.id.layout_app_expired);
        tv_ver_update = findViewById(R.id.tv_ver_update);
        tv_ver_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //You will be redirected to google playstore app from this url
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
                startActivity(i);
            }
        });

        bookingsList = new ArrayList<>();

        ll_Root = findViewById(R.id.ll_Root);
        ll_Vacant = findViewById(R.id.ll_Vacant);
        ll_BookedBy = findViewById(R.id.ll_BookedBy);
        btn_logo = findViewById(R.id.btn_logo);
        btn_logo.setVisibility(View.VISIBLE);
        tv_title = findViewById(R.id.tv_Conf_Room_No);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within TIME_INTERVAL of the previous one clears the saved room
                // selection and restarts the task at the room list. For example, taps at 1000 and
                // 3500 ms pass because 1000 + 3000 > 3500, while taps 4000 ms apart do not.
                if (mLastTitleTap + TIME_INTERVAL > System.currentTimeMillis()) {
                    sp.edit().putBoolean("isRoomSelected", false).apply();
                    sp.edit().putInt("roomId", 0).apply();
                    Intent intent = new Intent(MainActivity.this, RoomsListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Recorded on every tap, so only the gap between the last two taps matters.
                mLastTitleTap = System.currentTimeMillis();
            }
        });
        tv_ConfDetails = findViewById(R.id.tv_ConfDetails);
        tv_BookedBy = findViewById(R.id.tv_BookedBy);
        tv_Fr_To = findViewById(R.id.tv_Fr_To);
        tv_VacantText = findViewById(R.id.tv_VacantText);
        rv_UpcomingConfRoom = findViewById(R.id.rv_UpcomingConfRoom);
        tv_Time_Left_for_Booking = findViewById(R.id.tv_Time_Left_for_Booking);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new BookingAdapter(bookingsList, getApplicationContext());
        rv_UpcomingConfRoom.setAdapter(adapter);
        rv_UpcomingConfRoom.setLayoutManager(layoutManager);

        // Zero means no room was passed, and then no booking listener is attached.
        final int id = getIntent().getIntExtra("roomKey", 0);
        if (id != 0) {
            getBookingInfo(id);
        }

    }

    /**
     * Runs when a booking is in progress. The timer runs until the booking's "to" time, and its
     * onFinish then sees isBooked true and switches back to vacant.
     */
    private void changeToBookedUI(Booking mbooking) {
        isBooked = true;
        ll_BookedBy.setVisibility(View.VISIBLE);
        ll_Root.setBackgroundResource(R.color.d_red);
        ll_Vacant.setBackgroundResource(R.color.red);
        rv_UpcomingConfRoom.setBackgroundResource(R.color.d_red);
        tv_VacantText.setText("OCCUPIED");
        tv_BookedBy.setText(mbooking.getForr());
        tv_Fr_To.setText(mbooking.getDur());
        final long diff = mbooking.getTo() - System.currentTimeMillis();
        myCountDownTimer = new MyCountDownTimer(diff, 1000, mbooking);
        myCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and database events so they cannot touch views after the activity
        // is gone.
        myCountDownTimer.cancel();
        checkVerDB.removeEventListener(adminDbListener);
        deviceDb.removeEventListener(deviceListener);
        if (bookingListener != null) {
            bookingDb.removeEventListener(bookingListener);
        }
    }

    /**
     * Counts down to the next state change for one booking and updates the time-left label once
     * per second; which change happens on finish depends on isBooked at that moment.
     */
    public class MyCountDownTimer extends CountDownTimer {
        Booking booking;

        /**
         * Used only as the initial placeholder and never started.
         */
        public MyCountDownTimer() {
            super(0, 0);
        }

        public MyCountDownTimer(long millisInFuture, long countDownInterval, Booking booking) {
            super(millisInFuture, countDownInterval);
            this.booking = booking;


        }

        @Override
        public void onTick(long millisUntilFinished) {

            // "hour" truncates, and one minute is added to the minutes so the display never reads
            // 0 while time remains. For example, 90 min 30 s left gives hour 1 and finalMinutes 91,
            // shown as "1 hrs 31 Min".
            long hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long finalMinutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1;
            // Above 60 the minutes are split into hours plus remainder. For example, 59 min 30 s
            // left gives finalMinutes 60, shown as "60 Min".
            if (finalMinutes > 60) {
                tv_Time_Left_for_Booking.setText(hour + " hrs " + (finalMinutes - (60 * hour)) + " Min");
            } else {
                tv_Time_Left_for_Booking.setText(finalMinutes + " Min");
            }
        }

        /**
         * A vacant countdown ends at the booking's start, so that booking becomes the occupied
         * one. An occupied countdown ends at the booking's end, so the view turns vacant, which
         * also arms a timer for the next future booking; bookings that have ended are then dropped
         * from the list.
         */
        @Override
        public void onFinish() {
            if (!isBooked) {
                changeToBookedUI(booking);
            } else {
                changeToVacantUI();
                clearPassedTimeList();
            }
        }
    }


    /**
     * Listens to confRoom/room/<biz_id>/<grp_id>/<id> in the secondary database. Its "booking"
     * child holds bookings keyed by id, each with "for", "dur", and "fr" and "to" in epoch
     * milliseconds. Its "dtl" child holds "fac" and "nm", the texts for the details and title
     * views.
     */
    private void getBookingInfo(final int id) {
        bookingDb = PersistentDatabase.getSecondaryDatabase().getReference("confRoom/room/" + sp.getString("biz_id", "") + "/" + sp.getString("grp_id", "") + "/").child("" + id);
        bookingListener = bookingDb.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.exists()) {
                    String key = dataSnapshot.getKey();
                    if (key.equals("booking")) {
                        for (DataSnapshot dbs : dataSnapshot.getChildren()) {

                            long timeNow = System.currentTimeMillis();
                            long to = dbs.child("to").getValue(Long.class);
                            // Bookings whose end has passed are skipped, so the list holds only
                            // current and future ones.
                            if (timeNow < to) {

                                Booking booking = new Booking();
                                booking.setId(dbs.getKey());
                                booking.setForr(dbs.child("for").getValue(String.class));
                                booking.setDur(dbs.child("dur").getValue(String.class));
                                booking.setFr((Long) dbs.child("fr").getValue());
                                booking.setTo((Long) dbs.child("to").getValue());
                                bookingsList.add(booking);
                                adapter.notifyDataSetChanged();
                                // Sorting by start time is what lets checkBooking treat the first
                                // matching entry as the earliest one.
                                Collections.sort(bookingsList, new Comparator<Booking>() {
                                    @Override
                                    public int compare(final Booking object1, final Booking object2) {
                                        return Long.compare(object1.getFr(), object2.getFr());
                                    }
                                });
                            }
                        }


                        // Any running countdown belongs to the old state, so it is cancelled and
                        // isBooked reset before checkBooking picks the view again.
                        myCountDownTimer.cancel();
                        isBooked = false;
                        checkBooking(bookingsList);

                    } else if (key.equals("dtl")) {
                        for (DataSnapshot dbs : dataSnapshot.getChildren()) {
                            String dtlKey = dbs.getKey();
                            if (dtlKey.equals("fac")) {
                                tv_ConfDetails.setText(dbs.getValue(String.class));
                            } else if (dtlKey.equals("nm")) {
                                tv_title.setText(dbs.getValue(String.class));
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                System.out.println(dataSnapshot);
                if (dataSnapshot.exists()) {
                    String key = dataSnapshot.getKey();
                    if (key.equals("booking")) {
                        // A changed booking node is rebuilt from scratch rather than merged, and
                        // the view is then chosen again from the fresh list.
                        bookingsList.clear();
                        isBooked = false;
                        for (DataSnapshot dbs : dataSnapshot.getChildren()) {

                            long timeNow = System.currentTimeMillis();
                            long to = dbs.child("to").getValue(Long.class);
                            if (timeNow < to) {

                                Booking booking = new Booking();
                                booking.setId(dbs.getKey());
                                booking.setForr(dbs.child("for").getValue(String.class));
                                booking.setDur(dbs.child("dur").getValue(String.class));
                                booking.setFr((Long) dbs.child("fr").getValue());
                                booking.setTo((Long) dbs.child("to").getValue());
                                bookingsList.add(booking);
                                adapter.notifyDataSetChanged();

                                Collections.sort(bookingsList, new Comparator<Booking>() {
                                    @Override
                                    public int compare(final Booking object1, final Booking object2) {
                                        return Long.compare(object1.getFr(), object2.getFr());
                                    }
                                });

                            }
                        }

                        myCountDownTimer.cancel();
                        checkBooking(bookingsList);
                    } else if (key.equals("dtl")) {
                        for (DataSnapshot dbs : dataSnapshot.getChildren()) {
                            String dtlKey = dbs.getKey();
                            if (dtlKey.equals("fac")) {
                                tv_ConfDetails.setText(dbs.getValue(String.class));
                            } else if (dtlKey.equals("nm")) {
                                tv_title.setText(dbs.getValue(String.class));
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                System.out.println(dataSnapshot);
                System.out.println(dataSnapshot);

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Walks the list in start order and stops at the first booking that decides the view. At 10:00
     * with bookings 9:30-10:30 and 11:00-12:00, the first has started and not ended, so the booked
     * view shows with a 30-minute countdown. With only 11:00-12:00, the vacant view shows and a
     * 60-minute countdown runs to its start. If every booking has ended, the view is left as it
     * is.
     */
    private void checkBooking(ArrayList<Booking> bookingsList) {
        for (int j = 0; j < bookingsList.size(); j++) {
            long timeNow = System.currentTimeMillis();
            if (bookingsList.get(j).getFr() > timeNow) {
                long from = bookingsList.get(j).getFr();
                if (System.currentTimeMillis() < from) {
                    long diff = from - System.currentTimeMillis();
                    changeToVacantUI();
                    // Replaces the current timer, including the one changeToVacantUI just started,
                    // with a countdown to this booking's start.
                    myCountDownTimer.cancel();
                    myCountDownTimer = new MyCountDownTimer(diff, 1000, bookingsList.get(j));
                    myCountDownTimer.start();
                }
                break;
            } else if (timeNow > bookingsList.get(j).getFr()) {
                long to = bookingsList.get(j).getTo();
                if (to > timeNow) {
                    changeToBookedUI(bookingsList.get(j));
                    break;
                }
            }
        }
    }

    /**
     * Besides resetting the views, starts a countdown to the first booking that has not yet begun,
     * if there is one, so that its onFinish turns the view to booked.
     */
    private void changeToVacantUI() {

        isBooked = false;
        ll_BookedBy.setVisibility(View.GONE);
        ll_Root.setBackgroundResource(R.color.d_green);
        ll_Vacant.setBackgroundResource(R.color.green);
        rv_UpcomingConfRoom.setBackgroundResource(R.color.d_green);
        tv_VacantText.setText("VACANT");
        tv_BookedBy.setText("");
        tv_Fr_To.setText("");
        for (int j = 0; j < bookingsList.size(); j++) {
            long timeNow = System.currentTimeMillis();
            if (bookingsList.get(j).getFr() > System.currentTimeMillis()) {

                long from = bookingsList.get(j).getFr();
                if (System.currentTimeMillis() < from) {
                    long diff = from - System.currentTimeMillis();
                    myCountDownTimer = new MyCountDownTimer(diff, 1000, bookingsList.get(j));
                    myCountDownTimer.start();

                } else if (timeNow > bookingsList.get(j).getFr()) {
                    long too = bookingsList.get(j).getTo();
                    if (too > timeNow) {
                        changeToBookedUI(bookingsList.get(j));
                    }
                }

                break;
            }
        }
    }


    /**
     * Drops every booking whose end time has passed and refreshes the adapter after each removal.
     */
    private void clearPassedTimeList() {
        for (int k = 0; k < bookingsList.size(); k++) {
            if (System.currentTimeMillis() > bookingsList.get(k).getTo()) {
                bookingsList.remove(k);
                // the next element has shifted into this index
                k--;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so this activity stays in its task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

    }
}
