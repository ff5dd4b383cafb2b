/*
 * Lists the rooms stored under the saved business and group ids in the secondary database, and
 * filters them as the user types. onCreate reads the login preferences, then initGUI builds the
 * adapter over one shared ArrayList, then getRooms attaches a listener that refills that list on
 * every change to the group's node. initGUI must run before getRooms, because the listener writes
 * into roomList and calls the adapter. Each keystroke hands the current text to the adapter's
 * filter.
 */
package versionx.facility.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import versionx.facility.Adapter.RoomsListAdapter;
import versionx.facility.Firebase.PersistentDatabase;
import versionx.facility.GetterSetter.Base;
import versionx.facility.R;
import versionx.facility.Utills.Global;

/**
 * Lists the rooms of the saved business and group; typing filters them, and a tap (handled by
 * RoomsListAdapter) saves the room and opens MainActivity.
 */
public class RoomsListActivity extends AppCompatActivity implements TextWatcher {
    /**
     * This is the same instance handed to the adapter. The listener clears and refills it in place
     * and never assigns a new list.
     */
    private ArrayList<Base> roomList;
    private RoomsListAdapter adapter;
    /**
     * Login preferences; getRooms reads the business and group ids that form the room path from
     * them.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms_list);
        sp = getSharedPreferences(Global.LOGIN_SP, MODE_PRIVATE);
        initGUI();
        getRooms();
    }

    private void initGUI() {
        EditText et_SearchRoom = findViewById(R.id.et_SearchRoom);
        et_SearchRoom.addTextChangedListener(this);
        RecyclerView rv_RoomsList = findViewById(R.id.rv_RoomsList);
        roomList = new ArrayList<>();
        adapter = new RoomsListAdapter(roomList, this);
        rv_RoomsList.setAdapter(adapter);
        rv_RoomsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    /**
     * Each child of the group's node is a room: its key is the room id, its dtl/nm the name. Any
     * change on the node refills the list.
     */
    private void getRooms() {
        // With biz_id "b1" and grp_id "g1" the reference is confRoom/room/b1/g1, so each child of
        // that node is one room.
        DatabaseReference dbr = PersistentDatabase.getSecondaryDatabase().getReference("confRoom/room/"
                + sp.getString(Global.BIZ_ID, "") + "/" + sp.getString(Global.GROUP_ID, ""));
        // A value listener stays attached and fires again for every later change to the node, not
        // just once.
        dbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each callback replace the list; without it, every change
                // would append the rooms again as duplicates.
                roomList.clear();
                for (DataSnapshot room : dataSnapshot.getChildren()) {
                    Base base = new Base();
                    // Room keys must be integer text: "10" gives id 10, and a non-numeric key
                    // makes parseInt throw inside the callback.
                    base.setId(Integer.parseInt(room.getKey()));
                    // A room with no dtl/nm child gets a null name.
                    base.setNm(room.child("dtl").child("nm").getValue(String.class));
                    roomList.add(base);
                }
                // The adapter is told once, after the whole snapshot is read, not once per room.
                adapter.customDatasetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text is passed each time, not just the changed characters.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
