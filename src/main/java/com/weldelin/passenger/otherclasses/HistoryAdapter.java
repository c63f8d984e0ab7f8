/*
 * Binds each trip map to one history_item row, reading the TAG_* keys that PassengerHistory
 * defines. It holds the caller's list without copying it, so the caller changes the list and then
 * notifies the adapter.
 */
package com.weldelin.passenger.otherclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.asap.PassengerHistory;
import com.weldelin.asap.R;
import com.weldelin.utills.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per past trip, read from the maps that PassengerHistory fills under its TAG_* keys.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list object the caller passed in; its size and order drive getCount and getView.
     */
    private ArrayList<HashMap<String, String>> trips;

    public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> trips) {
        this.context = context;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field below is overwritten for each
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        }
        HashMap<String, String> trip = trips.get(position);
        ((TextView) convertView.findViewById(R.id.history_name)).setText(trip.get(PassengerHistory.TAG_USERNAME));
        ((TextView) convertView.findViewById(R.id.history_time)).setText(trip.get(PassengerHistory.TAG_STIME));
        ((TextView) convertView.findViewById(R.id.history_from)).setText("From: " + trip.get(PassengerHistory.TAG_FROM));
        ((TextView) convertView.findViewById(R.id.history_to)).setText("To: " + trip.get(PassengerHistory.TAG_TO));
        ((TextView) convertView.findViewById(R.id.history_amount)).setText(trip.get(PassengerHistory.TAG_TOTAL_AMMOUNT)
                + " (" + trip.get(PassengerHistory.TAG_PAYMENT_TYPE) + ")");
        // The image key is read like the text keys and is handed to Utils.loadImage with this
        // row's ImageView.
        Utils.loadImage(context, trip.get(PassengerHistory.TAG_USER_IMAGE), (ImageView) convertView.findViewById(R.id.history_image));
        return convertView;
    }
}
