/*
 * Flattens report sources into a list of sections, each shown as a header row followed by one
 * checkbox row per data stream. Every position lookup, whether for view type, binding, header
 * updates or clicks, walks the sections and subtracts each section's row count (its streams plus
 * one) until the position falls inside one. Header clicks and stream toggles reach the listener
 * with the section's sourceIndex, and toggles also flip the stream's stored selection.
 */
package com.zenbefen.android.widget.reports.sources;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

import java.util.ArrayList;

public class ReportSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gets the source's index in the caller's list and, for toggles, the stream's index within
     * that source along with its new state.
     */
    public interface SourceListener {
        void onSourceClick(int sourceIndex);

        void onStreamToggled(int sourceIndex, int streamIndex, boolean isSelected);
    }

    private final SourceListener listener;

    private static class SourceSection {

        final ArrayList<String> labels = new ArrayList<>();
        /**
         * Selected state by stream index; a stream with no key counts as unselected.
         */
        final SparseBooleanArray selection = new SparseBooleanArray();
        String title;
        int sourceIndex;
        String iconName;
        /**
         * Device count shown in the header subtitle; updateSelectedCount changes it.
         */
        int count;

        SourceSection(int sourceIndex, TileTemplate template, int deviceCount) {
            this.sourceIndex = sourceIndex;
            this.title = template.getName();
            this.iconName = template.getIconName();
            this.count = deviceCount;
        }

        SourceSection(int sourceIndex, String title, int deviceCount) {
            this.sourceIndex = sourceIndex;
            this.title = title;
            this.iconName = null;
            this.count = deviceCount;
        }
    }

    // Each section takes one header row followed by one row per data stream.
    private final ArrayList<SourceSection> sections = new ArrayList<>();

    public ReportSourceAdapter(SourceListener listener) {
        this.listener = listener;
    }

    /**
     * Builds at most one section, from the first DeviceReportSource found, with sourceIndex 0 and
     * the given device name as its title; other source types are ignored.
     */
    public void setDeviceSources(ArrayList<ReportSource> sources, String deviceName) {
        sections.clear();

        for (ReportSource source : sources) {
            if (!(source instanceof DeviceReportSource)) {
                continue;
            }

            DeviceReportSource deviceSource = (DeviceReportSource) source;
            // A null device id array counts as zero devices.
            SourceSection section = new SourceSection(0, deviceName, deviceSource.getDeviceIds() == null ? 0 : deviceSource.getDeviceIds().length);
            ReportDataStream[] dataStreams = deviceSource.getDataStreams();
            int streamIndex = 0;
            for (ReportDataStream ds : dataStreams) {
                section.labels.add(ds.label);
                section.selection.put(streamIndex, ds.isSelected);
                streamIndex++;
            }

            sections.add(section);
            break;
        }

        notifyDataSetChanged();
    }

    /**
     * sourceIndex advances for every source, including skipped ones, so it stays the source's
     * index in the given list: sources [tile T1, device D, tile T2] give sections with sourceIndex
     * 0 and 2.
     */
    public void setTileSources(ArrayList<ReportSource> sources, DeviceTiles tiles) {
        sections.clear();

        int sourceIndex = 0;
        for (ReportSource source : sources) {
            if (source instanceof TileTemplateReportSource) {
                TileTemplateReportSource tileSource = (TileTemplateReportSource) source;
                TileTemplate template = tiles.getTemplateById(tileSource.getTemplateId());
                // A template that can't be found, or that has no devices, produces no section.
                if (template == null || template.getDeviceIds().isEmpty()) {
                    sourceIndex++;
                    continue;
                }

                SourceSection section = new SourceSection(sourceIndex, template, tileSource.getDeviceIds() == null ? 0 : tileSource.getDeviceIds().length);
                ReportDataStream[] dataStreams = source.getDataStreams();
                int streamIndex = 0;
                for (ReportDataStream ds : dataStreams) {
                    section.labels.add(ds.label);
                    section.selection.put(streamIndex, ds.isSelected);
                    streamIndex++;
                }

                sections.add(section);
            }
            sourceIndex++;
        }

        notifyDataSetChanged();
    }

    /**
     * pos adds up each earlier section's row count to reach the matching section's header: with
     * sections of 2 and 1 streams, the second section's sourceIndex gives pos 3. Only that header
     * is rebound, and only when the count actually changes; an unknown sourceIndex changes
     * nothing.
     */
    public void updateSelectedCount(int sourceIndex, int count) {
        int pos = 0;
        for (SourceSection section : sections) {
            if (section.sourceIndex != sourceIndex) {
                pos += section.labels.size() + 1;
                continue;
            }
            if (section.count != count) {
                section.count = count;
                notifyItemChanged(pos);
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Type 0 is a section header and any other value a stream row, matching getItemViewType.
        if (viewType == 0) {
            SourceViewHolder holder = new SourceViewHolder(li.inflate(AppResources.LayoutResources.reports_select_source, parent, false));
            holder.itemView.setOnClickListener(sourceClickListener);
            return holder;
        } else {
            StreamViewHolder holder = new StreamViewHolder(li.inflate(AppResources.LayoutResources.reports_select_stream, parent, false));
            holder.itemView.setOnClickListener(streamClickListener);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SourceViewHolder) {
            SourceSection source = null;
            int correctedPosition = position;
            // A header is found where the remaining offset is exactly 0 at a section's start.
            for (SourceSection section : sections) {
                if (correctedPosition == 0) {
                    source = section;
                    break;
                }
                correctedPosition -= section.labels.size() + 1;
            }
            if (source != null) {
                ((SourceViewHolder) holder).bind(source.title, source.iconName, source.count);
                // The stored position lets the click listeners map the row back to its section.
                holder.itemView.setTag(position);
            }
        } else if (holder instanceof StreamViewHolder) {
            SourceSection source = null;
            String label = null;
            boolean isChecked = false;
            int correctedPosition = position;
            for (SourceSection section : sections) {
                int itemCount = section.labels.size() + 1;
                if (correctedPosition >= itemCount) {
                    correctedPosition -= itemCount;
                    continue;
                }
                // Steps past the header row, so offset 1 maps to stream 0: with sections of 2 and
                // 1 streams, position 4 leaves 1 after the first section and becomes stream 0 of
                // the second.
                correctedPosition--;
                label = section.labels.get(correctedPosition);
                isChecked = section.selection.get(correctedPosition, false);
                source = section;
                break;
            }
            if (source != null) {
                ((StreamViewHolder) holder).bind(label, isChecked);
                holder.itemView.setTag(position);
            }
        }
    }

    /**
     * With sections of 2 and 1 streams, positions 0 and 3 are headers (0) and 1, 2 and 4 are
     * streams (1). For position 3, the first section fails both tests and the offset drops by 3 to
     * 0, which matches the second header. Positions past the end fall through to 1.
     */
    @Override
    public int getItemViewType(int position) {
        int itemCount;
        int correctedPosition = position;
        for (SourceSection section : sections) {
            if (correctedPosition == 0) {
                return 0;
            }
            itemCount = section.labels.size();
            if (correctedPosition <= itemCount) {
                return 1;
            }
            itemCount += 1;
            correctedPosition -= itemCount;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One header per section plus one row per stream; with no sections the count is 0.
        int itemCount = sections.size();
        for (SourceSection section : sections) {
            itemCount += section.labels.size();
        }
        return itemCount;
    }

    public boolean isEmpty() {
        return sections.isEmpty();
    }

    private final View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object indexTag = v.getTag();
            if (indexTag instanceof Integer) {
                int position = (Integer) indexTag;
                int sectionIndex = 0;

                // Lowers the tagged position by each section's row count until that section's
                // header sits at 0.
                for (SourceSection section : sections) {
                    if (position == 0) {
                        // Passes the section's sourceIndex; listener must be non-null, as it is
                        // called without a check.
                        listener.onSourceClick(section.sourceIndex);
                        break;
                    }
                    position -= section.labels.size() + 1;
                    sectionIndex++;
                }
            }
        }
    };

    private final View.OnClickListener streamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object indexTag = v.getTag();
            if (indexTag instanceof Integer) {
                int position = (Integer) indexTag;
                SourceSection sourceSection = null;
                int sectionIndex = 0;
                int correctedPosition = position;
                for (SourceSection section : sections) {
                    int itemCount = section.labels.size() + 1;
                    if (correctedPosition >= itemCount) {
                        correctedPosition -= itemCount;
                        sectionIndex++;
                        continue;
                    }
                    // Drops the header row, so correctedPosition becomes the stream's index within
                    // its section.
                    correctedPosition--;
                    sourceSection = section;
                    break;
                }

                if (sourceSection != null) {
                    // Flips the stored state, defaulting to unselected, and rebinds the row so the
                    // checkbox shows the new state before the listener is told.
                    boolean isChecked = !sourceSection.selection.get(correctedPosition, false);
                    sourceSection.selection.put(correctedPosition, isChecked);

                    notifyItemChanged(position);

                    // Reports the section's sourceIndex, not its position in sections.
                    listener.onStreamToggled(sourceSection.sourceIndex, correctedPosition, isChecked);
                }
            }
        }
    };

}
