/*
 * Lists rooms by name in a RecyclerView and narrows the list by a search text. On a tap it stores
 * the chosen room in the login preferences and restarts MainActivity for it. roomList is what the
 * view shows, tempList is the full set captured by customDatasetChanged, and filterData holds each
 * filter pass's matches. The filter reads only tempList, so customDatasetChanged must run after
 * roomList is filled and before any filtering, or the search finds nothing.
 */
package versionx.facility.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import versionx.facility.Activity.MainActivity;
import versionx.facility.GetterSetter.Base;
import versionx.facility.R;
import versionx.facility.Utills.Global;

public class RoomsListAdapter extends RecyclerView.Adapter<RoomsListAdapter.RoomsViewHolder> implements Filterable {

    /**
     * These are the shown rows. The list is held by reference and is emptied and refilled in place
     * by publishResults, so the caller's list changes too.
     */
    ArrayList<Base> roomList;
    ArrayList<Base> filterData;
    Context context;
    /**
     * This is the full set of rooms the filter searches. It stays empty until customDatasetChanged
     * copies roomList into it.
     */
    ArrayList<Base> tempList;
    SharedPreferences sharedPreferences;

    public RoomsListAdapter(ArrayList<Base> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;
        tempList = new ArrayList<>();
        filterData = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public RoomsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rooms_view_row, parent, false);
        return new RoomsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomsViewHolder holder, int position) {
        Base model = roomList.get(position);
        holder.tv_RoomsNm.setText(model.getNm());

    }



    /**
     * Rebinds the view and then takes the snapshot. Call it after every change to roomList, since
     * a later filter pass rebuilds roomList from this snapshot alone.
     */
    public void customDatasetChanged() {
        notifyDataSetChanged();
        tempList.clear();
        tempList.addAll(roomList);


    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Each pass fills a new list, so a result still being published is never changed.
                filterData = new ArrayList<>();
                // An empty search restores the whole snapshot. Otherwise a room matches when its
                // name contains the text, ignoring case, e.g. "conf" matches "Conference A".
                if (constraint.length() == 0) {
                    filterData.addAll(tempList);
                } else {
                    for (Base p : tempList) {
                        if (p.getNm().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterData.add(p);
                        }
                    }
                }
                results.count = filterData.size();
                results.values = filterData;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The shown list is replaced wholesale by the matches. performFiltering always
                // sets values, so results from this filter are never null here.
                roomList.clear();
                if (results.values != null) {
                    roomList.addAll(((ArrayList<Base>) results.values));
                    notifyDataSetChanged();
                }

            }
        };
    }

    public class RoomsViewHolder extends RecyclerView.ViewHolder {

        TextView tv_RoomsNm;
        LinearLayout ll_RoomList;

        public RoomsViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_RoomsNm = itemView.findViewById(R.id.tv_RoomsNm);
            this.ll_RoomList = itemView.findViewById(R.id.ll_RoomList);

            ll_RoomList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition maps the tapped holder to its current index in roomList,
                    // which after filtering is the filtered list.
                    Base room = roomList.get(RoomsViewHolder.this.getAdapterPosition());
                    System.out.println(room);
                    // The selection flag and room id go to the same preferences file that
                    // Common.logout clears, so the choice lasts until logout.
                    sharedPreferences.edit().putBoolean(Global.IS_ROOM_SELECTED, true).apply();
                    sharedPreferences.edit().putInt(Global.ROOM_ID, room.getId()).apply();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("roomKey", room.getId());
                    // CLEAR_TASK together with NEW_TASK drops the current task's activities, so
                    // MainActivity starts as the only screen and back does not return to the room
                    // list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });
        }
    }
}
