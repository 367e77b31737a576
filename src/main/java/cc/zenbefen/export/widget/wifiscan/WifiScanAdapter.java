/*
 * Shows scanned networks in a RecyclerView as up to two sections, each led by a header row that
 * exists only while its section has entries. setResults splits networks into primaryResults and
 * secondaryResults by filterMode and sorts both by signal strength. getItemCount, getItemViewType,
 * onBindViewHolder and removeResult all assume the same row layout: a header, the primary rows, a
 * header, then the secondary rows. setThemeName affects only holders created later, and
 * setFilterKeywords only later setResults calls. Row clicks pass through itemClickForwarder to
 * whichever listener is registered at that moment.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.R;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Wifi network scan list adapter.
 *
 */
public class WifiScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 splits by band, with 2.4 GHz as primary and 5 GHz as secondary; 2 needs a keyword match
     * plus isSecure for primary; any other value uses isSecure alone.
     */
    private final int filterMode;
    private final String topHeader;
    private final String bottomHeader;
    private final int defaultColor;

    private final ArrayList<WifiNetwork> primaryResults = new ArrayList<>();
    private final ArrayList<WifiNetwork> secondaryResults = new ArrayList<>();

    private OnAdapterItemClickListener listener;
    /**
     * Holders keep this one forwarder, so setItemClickListener can swap or clear the listener
     * without touching existing rows; a null listener simply drops the click.
     */
    private WifiScanItemHolder.OnWifiItemClickListener itemClickForwarder =
            new WifiScanItemHolder.OnWifiItemClickListener() {
                @Override
                public void onItemClick(String ssid, boolean supported) {
                    if (listener != null) {
                        listener.onItemClick(ssid, supported);
                    }
                }
            };

    private String themeName;

    private String[] filterKeywords = null;
    /**
     * Keys are matched against SSIDs in resolveColor, and values are the names handed to
     * DeviceIcons for primary rows.
     */
    private HashMap<String, String> colorOverrides = new HashMap<>();

    public WifiScanAdapter(int filterMode, String topHeader, String bottomHeader,
                           int defaultColor) {
        this.filterMode = filterMode;
        this.topHeader = topHeader;
        this.bottomHeader = bottomHeader;
        this.defaultColor = defaultColor;
    }

    private static boolean matchesAnyKeyword(WifiNetwork network, String... keywords) {
        for (String keyword : keywords) {
            if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(network.ssid, keyword)) {
                return true;
            }
        }

        return false;
    }

    public void putColorOverride(String keyword, String color) {
        colorOverrides.put(keyword, color);
    }

    public void setFilterKeywords(String... filterKeywords) {
        this.filterKeywords = filterKeywords;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isEmpty() {
        return primaryResults.isEmpty() && secondaryResults.isEmpty();
    }

    public void clearResults() {
        primaryResults.clear();
        secondaryResults.clear();
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnAdapterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the row by BSSID and reports its exact adapter position; offset counts the rows in
     * front of the section being searched, including that section's header. If nothing matches, no
     * change is reported.
     */
    public void removeResult(ScanResult value) {
        int offset = 0;

        if (!primaryResults.isEmpty()) {
            offset += 1; //for a sub header
            Iterator<WifiNetwork> iterator = primaryResults.iterator();
            int pos = 0;
            while (iterator.hasNext()) {
                WifiNetwork next = iterator.next();
                if (TextUtils.equals(next.bssid, value.BSSID)) {
                    iterator.remove();
                    // The list's last row takes its header with it.
                    if (primaryResults.isEmpty()) {
                        // For example, one primary network leaves offset at 1, so positions 0 and
                        // 1 (header and row) are removed together.
                        notifyItemRangeRemoved(offset - 1, 2);
                    } else {
                        notifyItemRemoved(pos + offset);
                    }
                    return;
                }
                pos++;
            }
            // After a pass with no match, pos equals the old primary size; for 3 primary rows,
            // offset becomes 4, the secondary header's position, and the next step makes it 5.
            offset += pos;
        }

        if (!secondaryResults.isEmpty()) {
            offset += 1; //for a sub header
            Iterator<WifiNetwork> iterator = secondaryResults.iterator();
            int pos = 0;
            while (iterator.hasNext()) {
                WifiNetwork next = iterator.next();
                if (TextUtils.equals(next.bssid, value.BSSID)) {
                    iterator.remove();
                    if (secondaryResults.isEmpty()) {
                        notifyItemRangeRemoved(offset - 1, 2);
                    } else {
                        notifyItemRemoved(pos + offset);
                    }
                    return;
                }
                pos++;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // 0 means a network row, as returned by getItemViewType; every other value builds a
        // header.
        if (viewType == 0) {
            View itemView = layoutInflater.inflate(R.layout.export_wifi_scan_item,
                    parent, false);
            // defaultColor goes in as the holder's starting icon resource, the same value
            // resolveColor falls back to.
            WifiScanItemHolder holder = new WifiScanItemHolder(itemView, defaultColor);
            if (themeName != null) {
                holder.applyTheme(ThemeManager.getInstance().getTheme(themeName));
            }
            holder.setListener(itemClickForwarder);
            return holder;
        }

        View itemView = layoutInflater.inflate(R.layout.export_wifi_scan_header,
                parent, false);
        WifiScanHeaderHolder holder = new WifiScanHeaderHolder(itemView);
        if (themeName != null) {
            holder.applyTheme(ThemeManager.getInstance().getTheme(themeName));
        }
        return holder;
    }

    /**
     * Returns the override for the first key, in HashMap iteration order, that contains the SSID.
     * When several keys match, that order decides which one wins. defaultColor is both
     * DeviceIcons' fallback and the result when nothing matches.
     */
    private int resolveColor(Context context, String ssid) {
        for (String key : colorOverrides.keySet()) {
            if (key.contains(ssid) || key.equals(ssid)) {
                return DeviceIcons.resolveIconRes(colorOverrides.get(key), context, defaultColor);
            }
        }
        return defaultColor;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof WifiScanItemHolder) {
            WifiScanItemHolder holder = (WifiScanItemHolder) viewHolder;

            // With no primary section, the only header sits at 0, so secondary index 0 is position
            // 1.
            if (primaryResults.isEmpty()) {
                WifiNetwork network = secondaryResults.get(position - 1);
                holder.bind(network, false);
            } else {
                int size = primaryResults.size();
                // Primary rows occupy positions 1 to size; with size 3, the second header is at 4
                // and position 5 maps to secondary index 5 - 2 - 3 = 0.
                if (position <= size) {
                    WifiNetwork network = primaryResults.get(position - 1);
                    // Only primary rows get the override icon and are bound as supported;
                    // secondary rows always get the signal drawable.
                    int iconRes = resolveColor(holder.itemView.getContext(), network.ssid);
                    holder.setIconResId(iconRes);
                    holder.bind(network, true);
                } else {
                    WifiNetwork network = secondaryResults.get(position - 2 - size);
                    holder.bind(network, false);
                }
            }
        } else if (viewHolder instanceof WifiScanHeaderHolder) {
            WifiScanHeaderHolder holder = (WifiScanHeaderHolder) viewHolder;

            // Position 0 carries the bottom title when no primary section exists, because the only
            // header then belongs to the secondary list.
            if (position == 0) {
                String title = primaryResults.isEmpty() ? bottomHeader : topHeader;
                holder.setTitle(title);
            } else {
                holder.setTitle(bottomHeader);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (primaryResults.isEmpty()) {
            return position == 0 ? 1 : 0;
        }

        // With 2 primary rows, the types run 1, 0, 0, 1, 0 and so on; 1 is a header and 0 is a
        // network row.
        if (position == 0) {
            return 1;
        } else if (position <= primaryResults.size()) {
            return 0;
        } else if (position == primaryResults.size() + 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // Each section that has entries adds one header row; 3 primary and 2 secondary networks
        // give 4 + 3 = 7 rows, and two empty lists give 0.
        int size = primaryResults.isEmpty() ? 0 : primaryResults.size() + 1;
        return size + (secondaryResults.isEmpty() ? 0 : secondaryResults.size() + 1);
    }

    /**
     * Adds to whatever the sections already hold, since only clearResults empties them; BSSID
     * deduplication covers just this batch.
     */
    public void setResults(List<ScanResult> scanResults) {
        ArrayList<WifiNetwork> results = WifiNetwork.fromScanResults(scanResults);

        for (WifiNetwork network : results) {
            if (filterMode == 0) {
                if (network.isFiveGhz()) {
                    secondaryResults.add(network);
                } else {
                    primaryResults.add(network);
                }
            } else if (filterMode == 2) {
                // In this mode, a null filterKeywords sends every network to the secondary
                // section.
                if (filterKeywords != null
                        && matchesAnyKeyword(network, filterKeywords) && network.isSecure()) {
                    primaryResults.add(network);
                } else {
                    secondaryResults.add(network);
                }
            } else {
                if (network.isSecure()) {
                    primaryResults.add(network);
                } else {
                    secondaryResults.add(network);
                }
            }
        }

        // Re-sorting the whole lists mixes earlier and new entries by strength; Collections.sort
        // is stable, so equal levels keep their insertion order.
        Collections.sort(primaryResults, strengthComparator);
        Collections.sort(secondaryResults, strengthComparator);

        notifyDataSetChanged();
    }

    /**
     * Returns 1 when lhs is weaker, so stronger networks come first; for example, levels 3, 9, 5
     * sort to 9, 5, 3.
     */
    private Comparator<WifiNetwork> strengthComparator = new Comparator<WifiNetwork>() {
        @Override
        public int compare(WifiNetwork lhs, WifiNetwork rhs) {
            if (lhs.signalLevel < rhs.signalLevel) {
                return 1;
            } else if (lhs.signalLevel == rhs.signalLevel) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * supported is true for primary rows and false for secondary rows, as onBindViewHolder binds
     * them.
     */
    public interface OnAdapterItemClickListener {
        void onItemClick(String ssid, boolean supported);
    }
}
