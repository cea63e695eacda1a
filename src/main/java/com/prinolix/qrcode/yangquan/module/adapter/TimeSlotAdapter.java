/*
 * Shows a date's run times and tracks which one is selected: a tap moves the highlight, redraws
 * the grid and reports the time to the listener.
 */
package com.prinolix.qrcode.yangquan.module.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;

/** The run times of a date as a grid; the first is selected until another is tapped. */
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.Holder> {
    /**
     * Starts empty so getItemCount is 0 before setTimes is called.
     */
    private String[] times = new String[0];
    /**
     * This is an index into times, and it defaults to the first slot.
     */
    private int selected = 0;
    private OnTimeSlotSelectedListener listener;

    public void setTimes(String[] times) {
        // setTimes swaps the array only; it neither redraws the grid nor resets selected.
        this.times = times;
    }

    public void setOnTimeSlotSelectedListener(OnTimeSlotSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.timeText.setText(times[position]);
        // Setting the view's selected state lets a state-list background mark the chosen slot.
        holder.timeText.setSelected(position == selected);
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than the bound position, since the
                // holder may have been rebound since.
                selected = holder.getAdapterPosition();
                // All rows are redrawn so that the old highlight clears and the new one shows.
                notifyDataSetChanged();
                if (listener != null) {
                    // This fires even when the tapped slot was already selected.
                    listener.onTimeSlotSelected(times[selected]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return times.length;
    }

    public interface OnTimeSlotSelectedListener {
        void onTimeSlotSelected(String time);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView timeText;

        Holder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time_slot);
        }
    }
}
