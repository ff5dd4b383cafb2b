/*
 * Shows each Booking of a list in a RecyclerView row. onCreateViewHolder inflates the row layout,
 * and the holder looks up its two text views once. onBindViewHolder then copies the booking's forr
 * and dur strings into those views. The adapter keeps a reference to the caller's list, so
 * getItemCount reports whatever that list holds when the view asks.
 */
package versionx.facility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import versionx.facility.GetterSetter.Booking;
import versionx.facility.R;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {

    ArrayList<Booking> bookingList;
    Context context;

    public BookingAdapter(ArrayList<Booking> bookingList, Context context) {
        this.bookingList = bookingList;
        this.context = context;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_view_row, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position) {
        // Position indexes bookingList directly, so the list must not shrink between a size report
        // and the bind that follows it.
        Booking model = bookingList.get(position);
        holder.tv_BookingPerNm.setText(model.getForr());
        holder.tv_BookingDur.setText(model.getDur());

    }

    @Override
    public int getItemCount() {
        return bookingList.size();
    }

    public class BookingViewHolder extends RecyclerView.ViewHolder {

        TextView tv_BookingPerNm;
        TextView tv_BookingDur;
        LinearLayout ll_RoomList;

        public BookingViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_BookingPerNm = itemView.findViewById(R.id.tv_BookingPerNm);
            this.tv_BookingDur = itemView.findViewById(R.id.tv_BookingDur);
        }
    }
}
