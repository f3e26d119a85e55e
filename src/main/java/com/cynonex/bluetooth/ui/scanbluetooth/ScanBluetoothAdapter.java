/*
 * Backs the scan-list RecyclerView with an in-memory list of BluetoothDeviceData, one text row per
 * entry showing its title. Entries are appended one at a time or in batches, each with a matching
 * insert notification, and clear empties the list and refreshes every row. A tap on a row looks up
 * the entry at the holder's current position and passes both to the InnerListener, which the
 * activity sets.
 */
package com.cynonex.bluetooth.ui.scanbluetooth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.gwn.R;

import java.util.ArrayList;
import java.util.List;

public class ScanBluetoothAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<BluetoothDeviceData> mDataList = new ArrayList<>();

    private InnerListener mListener;

    public InnerListener getListener() {
        return mListener;
    }

    public void setListener(InnerListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The inserted range starts at the old size. For example, 3 existing entries plus 2 added
     * gives a notification for positions 3 and 4.
     */
    public void add(List<BluetoothDeviceData> list) {
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void add(BluetoothDeviceData data) {
        mDataList.add(data);
        // The new entry's index is the size after adding minus one, for example 0 for the first
        // entry.
        notifyItemInserted(mDataList.size() - 1);
    }

    public void clear() {
        mDataList.clear();
        // Every row was removed, so the whole list is marked changed rather than a single range.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.scan_bluetooth_adapter_main_item, parent, false);
        final MainHolder mainHolder = new MainHolder(view);
        // The listener is read at tap time, so one set after the holder was created still receives
        // the tap; when it is null, the tap is ignored.
        mainHolder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read at click time, so it still matches mDataList after rows
                // were inserted above; a row that was just cleared has none.
                final int position = mainHolder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                final BluetoothDeviceData data = mDataList.get(position);
                mListener.onClickItem(position, data);
            }
        });
        return mainHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BluetoothDeviceData data = mDataList.get(position);
        // The instanceof check skips binding for any holder type other than MainHolder.
        if (holder instanceof MainHolder) {
            ((MainHolder) holder).mTitleTextView.setText(data.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private static class MainHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is created and reused for every later bind.
         */
        private final TextView mTitleTextView;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.title_text_view);
        }
    }

    public interface InnerListener {
        void onClickItem(int position, @NonNull BluetoothDeviceData data);
    }


}
