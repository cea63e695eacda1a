/*
 * A pull-to-refresh list fragment that hands loading, row filling and taps to a Callback set from
 * outside. The fragment owns the item list and the adapter. The callback's onLoad runs on resume
 * while the fragment is visible, when it becomes visible while resumed, and on each pull. The
 * loader must answer through showItems or stopRefreshing, or the spinner keeps turning.
 * setCallback must come before the view is created or shown, because every path calls the callback
 * directly.
 */
package com.prinolix.qrcode.yangquan.module.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custombus.widget.MySeiftFresh;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with pull-to-refresh. What it lists, how a row looks and what a tap does come from the
 * callback; it loads each time it is shown and on each pull.
 */
public class CustomBusFragment<T> extends Fragment {

    public interface Callback<T> {
        /** Load the items and hand them to showItems (or call stopRefreshing). */
        void onLoad();

        /** Fill a row (R.layout.item_custombus_list) with the item. */
        void bindItem(View row, T item);

        /**
         * Receives the item at the tapped position of the list last passed to showItems.
         */
        void onItemClick(T item);
    }

    private Callback<T> callback;
    /**
     * The shown rows, indexed by both the adapter and the click listener. They change only in
     * showItems, right before notifyDataSetChanged, so the ListView never sees a count that
     * differs from its adapter.
     */
    private final List<T> items = new ArrayList<>();
    private MySeiftFresh refreshLayout;
    /**
     * Set in onCreateView together with refreshLayout. Calling showItems or stopRefreshing before
     * the view exists fails on these null fields.
     */
    private BaseAdapter adapter;

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_bus, container, false);
        refreshLayout = view.findViewById(R.id.srl_list);
        ListView listView = view.findViewById(R.id.lv_list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The ListView position maps straight to items, because the adapter's rows are the
                // items in list order.
                callback.onItemClick(items.get(position));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only starts onLoad. The spinner stays until the loader calls showItems or
                // stopRefreshing.
                callback.onLoad();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a ViewPager, hidden pages are resumed too. Checking the hint keeps them from
        // loading until they are shown.
        if (getUserVisibleHint()) {
            callback.onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is the counterpart of onResume. Between the two, a load happens when the page is
        // both resumed and visible, whichever of the two comes last.
        if (isVisibleToUser && isResumed()) {
            callback.onLoad();
        }
    }

    /**
     * Copies the data (clear, then addAll), so later changes to the caller's list don't reach the
     * screen until showItems is called again. A null list throws in addAll.
     */
    public void showItems(List<T> data) {
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
        stopRefreshing();
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they aren't stable across showItems calls.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row keeps the previous item's values, so bindItem must set every view in
            // it.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custombus_list, parent, false);
            }
            callback.bindItem(row, items.get(position));
            return row;
        }
    }
}
