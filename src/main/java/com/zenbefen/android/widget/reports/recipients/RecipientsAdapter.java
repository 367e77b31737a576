/*
 * Backs a list of editable recipient rows with one list of strings that the adapter and every row
 * holder share. Each holder's text watcher writes edits straight into that list, at the position
 * the holder was last bound to, so getItems returns typed text with no separate save step.
 * setItems replaces the rows and pads them with empty entries up to a minimum. Swiping removes
 * rows only while more than that minimum exist, and each removal rebinds the rows below so their
 * stored positions stay current.
 */
package com.zenbefen.android.widget.reports.recipients;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.swipe.RecipientBinder;
import com.zenbefen.android.widget.swipe.SwipeSource;

import java.util.ArrayList;
import java.util.Collections;

public class RecipientsAdapter extends RecyclerView.Adapter implements SwipeSource {

    /**
     * Receives the adapter index of a row after it has been swiped out and removed from the list.
     */
    public interface RemoveListener {
        void onItemRemoved(int position);
    }

    private final ArrayList<String> items = new ArrayList<>();
    /**
     * Lower bound on the row count; nothing in this class changes it, so it stays 1: setItems pads
     * to one row, and swiping needs at least two.
     */
    private int minItems = 1;
    private final RemoveListener listener;

    /**
     * Theme name handed to each holder on bind; while it is null, holders keep their input styling
     * unchanged.
     */
    private String selectedTheme;

    public RecipientsAdapter(RemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(int position) {
        notifyItemRemoved(position);
        items.remove(position);
        // Counts the rows that moved up: with 5 rows and a swipe at 1, 4 remain and rows 1 to 3
        // are rebound. Without this, their holders would keep their old positions and their
        // watchers would write to the wrong indices.
        int itemCount = items.size() - position;
        if (itemCount > 0) {
            notifyItemRangeChanged(position, itemCount);
        }
        if (listener != null) {
            listener.onItemRemoved(position);
        }
    }

    public void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    /**
     * Null or empty input leaves only the padding: with minItems 1, the list becomes a single
     * empty string, notified as one insertion at 0.
     */
    public void setItems(String... newItems) {
        notifyItemRangeRemoved(0, items.size());
        items.clear();

        if (newItems != null && newItems.length != 0) {
            Collections.addAll(items, newItems);
            notifyItemRangeInserted(0, newItems.length);
        }

        // pad with empty entries up to the minimum count
        int itemsCount = items.size();
        if (itemsCount < minItems) {
            int addIndex = minItems - itemsCount;
            while (addIndex > 0) {
                items.add("");
                addIndex--;
            }
            notifyItemRangeInserted(itemsCount, minItems - itemsCount);
        }
    }

    public void addItem(String item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Returns a copy, so callers can't change the rows behind the adapter's change notifications.
     */
    public ArrayList<String> getItems() {
        return new ArrayList<>(items);
    }

    public RecipientViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Gives the holder the adapter's own list, which is how its text watcher's edits land in
        // the adapter data.
        return new RecipientViewHolder(li.inflate(AppResources.LayoutResources.reports_recipient_item, parent, false), items);
    }

    public void bindRecipient(RecipientViewHolder holder, int position) {
        holder.bind(items.get(position), position, selectedTheme);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecipient((RecipientViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Keeps at least minItems rows: with only one row left, swiping is off.
        return items.size() > minItems;
    }

    static final class RecipientViewHolder extends RecyclerView.ViewHolder implements RecipientBinder {
        private EditText editText;
        private ArrayList<String> items;
        private String themeName;
        /**
         * Index of the row last bound here; the watcher overwrites this list index.
         */
        private int position;

        RecipientViewHolder(View view, ArrayList<String> items) {
            super(view);
            editText = (EditText) view.findViewById(AppResources.IdResources.edit);
            this.items = items;
        }

        private final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove followed by add at the same index replaces the entry in place, keeping
                // the list's length and order.
                items.remove(position);
                items.add(position, s.toString());
            }
        };

        public void bind(String recipient, int position, String theme) {
            // The theme is looked up and applied only when the name differs from the one last
            // applied to this holder, so rebinding with the same theme skips restyling.
            if (theme != null && (themeName == null || !TextUtils.equals(theme, themeName))) {
                ThemeManager tm = ThemeManager.getInstance();
                AppTheme appTheme = tm.getTheme(theme);
                ThemeHelper.applyInputTheme(editText, appTheme);
                themeName = appTheme.getName();
            }

            this.position = position;

            // The watcher is detached while the bound text is set, so loading a value into a
            // reused row isn't written back to the list as an edit.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(recipient);
            editText.addTextChangedListener(textWatcher);
        }

    }

}
