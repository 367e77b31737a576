/*
 * Lists devices for erasing in a RecyclerView. Position 0 is an erase-all row, position 1 is a
 * section header, and each later position shows one device from three parallel lists filled by
 * setDevices. Each device row is tagged with its device id when bound. A shared click listener
 * reads that tag to report a single-device erase, or checks the block type to report erase-all,
 * through the EraseDevicesListener passed in.
 */
package com.zenbefen.android.widget.erase;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * titles, icons and deviceIds stay index-aligned: entry i of each list describes the same
     * device, in the order setDevices received them.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> icons = new ArrayList<>();
    private final ArrayList<Integer> deviceIds = new ArrayList<>();

    /**
     * Device rows carry an Integer tag from onBindViewHolder, so they report onEraseDevice. An
     * untagged TitleBlock reports onEraseAll only when its type is 2. Any other click is ignored,
     * and so is every click while listener is null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TitleBlock) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int deviceId = (Integer) tag;
                    if (listener != null) {
                        listener.onEraseDevice(deviceId);
                    }
                } else {
                    int type = ((TitleBlock) v).getType();
                    // type 2 is the erase-all block
                    if (type == 2) {
                        if (listener != null) {
                            listener.onEraseAll();
                        }
                    }
                }
            }
        }
    };

    private EraseDevicesListener listener;

    public EraseDevicesAdapter(EraseDevicesListener listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills the three lists from devices. A null or empty device name is replaced by
     * defaultTitle, so every row gets a title.
     */
    public void setDevices(ArrayList<Device> devices, String defaultTitle) {
        final int size = devices.size();
        titles.clear();
        titles.ensureCapacity(size);
        icons.clear();
        icons.ensureCapacity(size);
        deviceIds.clear();
        for (Device device : devices) {
            String title = device.getName();
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            deviceIds.add(device.getId());
            titles.add(title);
            icons.add(device.getIconName());
        }
    }

    /**
     * View type 0 builds the clickable erase-all row and type 1 builds the header, which gets no
     * click listener. Any other type builds a clickable device row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            EraseAllHolder holder = new EraseAllHolder(inflater.inflate(R.layout.reports_erase_all, parent, false), R.string.action_erase_all);
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        } else if (viewType == 1) {
            return new EraseHeaderHolder(inflater.inflate(R.layout.reports_erase_header, parent, false), R.string.header_erase_devices);
        }

        TitleArrowHolder holder = new TitleArrowHolder(inflater.inflate(R.layout.reports_erase_device, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only device rows carry data; the erase-all row and the header are fully set up when they
        // are created.
        if (!(holder instanceof TitleArrowHolder)) {
            return;
        }
        // The two fixed rows shift the indexes: position 2 maps to list index 0, and position 5
        // maps to index 3.
        int index = position - 2;
        TitleArrowHolder deviceHolder = (TitleArrowHolder) holder;
        deviceHolder.bind(titles.get(index), icons.get(index));
        // set device id as tag
        deviceHolder.itemView.setTag(deviceIds.get(index));
    }

    @Override
    public int getItemCount() {
        // There is one row per device plus the two fixed rows, so an empty device list still shows
        // 2 rows.
        return titles.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 give types 0 and 1; every later position gives type 2, which
        // onCreateViewHolder turns into a device row.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Receives the two user actions from the adapter's click listener.
     */
    public interface EraseDevicesListener {

        void onEraseDevice(int deviceId);

        void onEraseAll();

    }

}
