/*
 * Binds a list of BusTimeTableInfo to item_bus_time rows. Each row shows the station name and that
 * station's times. setData only swaps the list reference and notifies nothing, so the caller must
 * call a notify method afterwards for the list to redraw.
 */
package com.prinolix.qrcode.yangquan.custom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custombus.net.bean.BusTimeTableInfo;

import java.util.ArrayList;
import java.util.List;

/** The line detail's timetable: one row a station, with the times the runs reach it. */
public class BusTimeAdapter extends RecyclerView.Adapter<BusTimeAdapter.Holder> {
    /**
     * Starts empty, so getItemCount is 0 before setData is called.
     */
    private List<BusTimeTableInfo> data = new ArrayList<>();

    /** The list's own layout manager; the rows need nothing from it. */
    public BusTimeAdapter(LinearLayoutManager layoutManager) {
    }

    public void setData(List<BusTimeTableInfo> data) {
        // The list passed in is kept as it is, not copied, and must not be null because
        // getItemCount reads its size.
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bus_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BusTimeTableInfo info = data.get(position);
        holder.stationText.setText(info.getStationName());
        // Times ["07:30", "08:10"] show as "07:30  08:10", and an empty times list shows an empty
        // line.
        holder.timesText.setText(TextUtils.join("  ", info.getBusTimes()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the two text views once for each row view, so binding only sets text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView stationText;
        final TextView timesText;

        Holder(View itemView) {
            super(itemView);
            stationText = itemView.findViewById(R.id.tv_station_name);
            timesText = itemView.findViewById(R.id.tv_station_times);
        }
    }
}
