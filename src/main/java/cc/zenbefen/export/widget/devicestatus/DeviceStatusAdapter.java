/*
 * Feeds a RecyclerView a list of devices, followed by an optional footer row. The list shows
 * either every device or only those for which isConnected(false) is true. The setters replace the
 * device copy, the theme or a flag and then call notifyDataSetChanged. Clicks on device rows and
 * on the footer are forwarded to one DeviceStatusListener, which may be null. Counting and
 * position lookups scan the whole list on each call.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DeviceStatusListener {

        void onFooterClick();

        void onDeviceClick(int deviceId);

    }

    private final ArrayList<Device> devices;
    private boolean showFooter;

    private boolean showAllDevices;
    private DeviceStatusListener listener;
    private AppTheme theme;

    public DeviceStatusAdapter() {
        devices = new ArrayList<>();
        showFooter = false;
    }

    public void setShowAllDevices(boolean showAllDevices) {
        this.showAllDevices = showAllDevices;
        notifyDataSetChanged();
    }

    public void setTheme(AppTheme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    /**
     * Unlike the setters, this does not call notifyDataSetChanged. The showFooter and
     * showAllDevices flags keep their values.
     */
    public void clear() {
        this.devices.clear();
        this.theme = null;
    }

    public void setListener(DeviceStatusListener listener) {
        this.listener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * appear only after the next setDevices.
     */
    public void setDevices(List<Device> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 0 is a device row, 1 is a header, and any other value is a footer. The theme
        // is applied only when a holder is created here. onBindViewHolder does not restyle, so
        // holders created before setTheme keep their earlier styling.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.export_device_status_item, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            if (theme != null) {
                holder.applyTheme(theme);
            }
            holder.setListener(deviceClickListener);
            return holder;
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.export_device_status_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            if (theme != null) {
                headerViewHolder.applyTheme(theme);
            }
            return headerViewHolder;
        } else {
            View view = inflater.inflate(R.layout.export_device_status_footer, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            if (theme != null) {
                footerViewHolder.applyTheme(theme);
            }

            footerViewHolder.itemView.setOnClickListener(footerClickListener);
            return footerViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceViewHolder) {
            ((DeviceViewHolder) holder).bind(getDevice(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the visible device count is the footer. Example: three visible
        // devices with showFooter give getItemCount 4, where positions 0 to 2 are devices and 3 is
        // the footer.
        if (countVisible() == 0) {
            return 2;
        }

        if (position < countVisible()) {
            return 0;
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        return countVisible() + (showFooter ? 1 : 0);
    }

    private int countVisible() {
        if (showAllDevices)  {
            return devices.size();
        } else {
            int count = 0;
            for (Device device : this.devices) {
                if (device.isConnected(false)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Unless all devices are shown, a position counts only devices with isConnected(false). A
     * position past them throws IllegalStateException.
     */
    private Device getDevice(int position) {
        // In filtered mode, c advances only on visible devices. Example: for [A offline, B
        // connected, C connected], position 1 skips A, matches B at c = 0, and returns C at c = 1.
        if (showAllDevices)  {
            return devices.get(position);
        } else {
            int c = 0;
            for (Device device : this.devices) {
                if (device.isConnected(false)) {
                    if (c == position) {
                        return device;
                    }
                    c++;
                }
            }
            throw new IllegalStateException("no device for position=" + position);
        }
    }

    /**
     * The listener field is read at click time, so a setListener call after holders exist still
     * takes effect, both here and in deviceClickListener.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFooterClick();
            }
        }
    };

    private DeviceViewHolder.DeviceClickListener deviceClickListener = new DeviceViewHolder.DeviceClickListener() {
        @Override
        public void onDeviceClick(int deviceId) {
            if (listener != null) {
                listener.onDeviceClick(deviceId);
            }
        }
    };
}
