/*
 * Shows one checkable row per device and keeps the chosen device ids in an int array. setDevices
 * maps each adapter position to a device name and id and drops ids that match no device. Clicking
 * a row toggles its device id in the selection, while selectAll and clearSelection replace the
 * whole selection.
 */
package com.zenbefen.android.widget.reports.sources;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Device;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public class DeviceSelectAdapter extends RecyclerView.Adapter {

    /**
     * Both maps are keyed by adapter position 0..n-1 and filled densely by setDevices, so key i
     * sits at index i.
     */
    private final SparseArray<String> labels = new SparseArray<>();
    private final SparseIntArray deviceIds = new SparseIntArray();
    /**
     * Holds device ids, not positions; every change assigns a new array rather than editing the
     * old one.
     */
    private int[] selectedIds = new int[0];

    public void setDevices(ArrayList<Device> devices, ArrayList<Integer> newDeviceIds, int[] selectedIds) {
        labels.clear();
        deviceIds.clear();

        int index = 0;
        // An id with no matching device takes no position: ids [5, 9, 7] with 9 missing give
        // positions 0 and 1 for devices 5 and 7.
        for (int id : newDeviceIds) {
            Device device = Device.find(devices, id);
            if (device == null) {
                continue;
            }
            labels.put(index, device.getName());
            deviceIds.put(index, id);
            index++;
        }

        if (selectedIds == null) {
            this.selectedIds = new int[0];
        } else {
            // Stores a copy, so the caller's array never becomes the adapter's selection.
            this.selectedIds = ArrayUtils.clone(selectedIds);
        }
    }

    public void selectAll() {
        int size = deviceIds.size();
        selectedIds = new int[size];
        for (int i = 0; i < size; i++) {
            selectedIds[i] = deviceIds.valueAt(i);
            // Keys equal indices here, so each position is rebound once.
            notifyItemChanged(deviceIds.keyAt(i));
        }
    }

    public void clearSelection() {
        selectedIds = new int[0];
        notifyDataSetChanged();
    }

    /**
     * Returns the live array; because toggles replace the array instead of changing it, a returned
     * array keeps the selection as it was at the time of the call.
     */
    public int[] getSelectedIds() {
        return selectedIds;
    }

    public DeviceSelectViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        DeviceSelectViewHolder holder = new DeviceSelectViewHolder(li.inflate(AppResources.LayoutResources.reports_select_device, parent, false));

        holder.itemView.setOnClickListener(clickListener);

        return holder;
    }

    public void bindDevice(DeviceSelectViewHolder holder, int position) {
        int deviceId = deviceIds.get(position);

        holder.bind(labels.get(position), ArrayUtils.contains(selectedIds, deviceId));
        // The position tag is how the shared click listener finds out which row was tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceSelectViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object indexTag = v.getTag();
            if (indexTag instanceof Integer) {
                int position = (Integer) indexTag;
                // The device at the tapped position is added to or removed from selectedIds, and
                // then only that row is rebound to redraw its check state.
                int deviceId = deviceIds.get(position);

                // toggle the device in the selection
                if (ArrayUtils.contains(selectedIds, deviceId)) {
                    selectedIds = ArrayUtils.removeElement(selectedIds, deviceId);
                } else {
                    selectedIds = ArrayUtils.add(selectedIds, deviceId);
                }

                notifyItemChanged(position);
            }
        }
    };

}
