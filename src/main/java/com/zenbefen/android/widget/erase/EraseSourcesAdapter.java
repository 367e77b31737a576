/*
 * Lists data sources as checkbox rows, after a fixed action row at position 0 and a header at
 * position 1. Labels and checked states come from setSources, and both are keyed by the source's
 * index in the list. Clicking a source row flips its stored state, redraws that row and reports
 * the new value. Clicking a block of type 2 reports erase-all. Both reports go through the
 * EraseSourcesListener passed in.
 */
package com.zenbefen.android.widget.erase;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.R;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseSourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * labels holds one entry per source. selected maps the same index to the checked state; a
     * missing key reads as false.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    private final SparseBooleanArray selected = new SparseBooleanArray();

    /**
     * Checkbox rows are tagged with their label index in onBindViewHolder. A click flips selected
     * for that index and redraws position index + 2; for example, index 0 redraws position 2. The
     * listener is told the new state, and a null listener only skips that report.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TitleBlock) {
                // The type is checked before the tag, so a type-2 block reports onEraseAll even if
                // it carries a tag.
                int type = ((TitleBlock) v).getType();
                // type 2 is the erase-all block
                if (type == 2) {
                    if (listener != null) {
                        listener.onEraseAll();
                    }
                } else {
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        int index = (Integer) tag;

                        boolean newState = !selected.get(index, false);
                        selected.put(index, newState);
                        notifyItemChanged(index + 2);
                        if (listener != null) {
                            listener.onSourceToggled(index, newState);
                        }
                    }
                }
            }
        }
    };

    private EraseSourcesListener listener;

    public EraseSourcesAdapter(EraseSourcesListener listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills labels and selected from sources. A null or empty label is replaced by
     * defaultTitle.
     */
    public void setSources(ArrayList<ReportDataStream> sources, String defaultTitle) {
        labels.clear();
        labels.ensureCapacity(sources.size());
        selected.clear();
        for (ReportDataStream s : sources) {
            String title = s.label;
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            labels.add(title);
            // labels.size() - 1 is the index of the label just added, which keeps the keys of
            // selected aligned with labels.
            selected.put(labels.size() - 1, s.isSelected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 is the clickable action row and type 1 is the header, which gets no click
        // listener. Any other type is a clickable checkbox row.
        if (viewType == 0) {
            EraseAllHolder holder = new EraseAllHolder(inflater.inflate(R.layout.reports_erase_all, parent, false), R.string.action_erase_device);
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        } else if (viewType == 1) {
            return new EraseHeaderHolder(inflater.inflate(R.layout.reports_erase_header, parent, false), R.string.header_erase_sources);
        }

        CheckBoxHolder holder = new CheckBoxHolder(inflater.inflate(R.layout.reports_erase_source, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CheckBoxHolder)) {
            return;
        }
        // Subtracts the two fixed rows: position 2 shows source 0.
        int index = position - 2;
        CheckBoxHolder deviceHolder = (CheckBoxHolder) holder;
        deviceHolder.bind(labels.get(index), selected.get(index, false));
        // The tag is the list index, not an id. The click listener uses it to find the entry in
        // selected.
        deviceHolder.itemView.setTag(index);
    }

    @Override
    public int getItemCount() {
        // There is one row per source plus the two fixed rows.
        return labels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        }
        return 2;
    }

    public interface EraseSourcesListener {

        void onSourceToggled(int index, boolean value);

        void onEraseAll();

    }

}
