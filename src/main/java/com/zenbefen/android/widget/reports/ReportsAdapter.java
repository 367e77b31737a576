/*
 * Drives the reports RecyclerView. It keeps its own list of Report objects and maps adapter
 * positions onto them, with each report at its list index plus one because of the how-to row.
 * getItemViewType picks one of five view types, which onCreateViewHolder builds. Only report rows
 * are bound, and each gets its list index as a tag. Three shared listeners read that tag from the
 * clicked row, or from the row above a block's icon or switch, to find the report, update it where
 * needed and forward the event to the ActionListener. Swipes delete reports.
 */
package com.zenbefen.android.widget.reports;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cc.zenbefen.export.AppResources.LayoutResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.widget.block.TitleBlock;
import com.zenbefen.android.widget.swipe.SwipeSource;
import com.zenbefen.android.widget.switcher.SmallSwitchButton;

import java.util.ArrayList;

/**
 * Positions: 0 is the how-to row, then reports, then add (when shown), then erase. When there
 * are no reports, the list holds only the add row, or nothing when add is not shown.
 */
public class ReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeSource {

    /**
     * Receives user actions from the list; every call to it is guarded by a null check, so a null
     * listener simply drops them.
     */
    public interface ActionListener {

        void onReportClick(Report report);

        void onDeleteReport(int id);

        void onReportActiveChanged(Report report, boolean active);

        void onGenerateReport(int id);

        void onAddClick();

        void onEraseClick();

    }

    private ArrayList<Report> reports;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener generateClickListener;
    private final SmallSwitchButton.OnCheckedChangeListener checkedListener;

    /**
     * showAddItem controls whether the add row exists; allowReportAdd is passed to AddReportHolder
     * to decide whether it builds its extended title.
     */
    private final boolean showAddItem;
    private final boolean showHowToItem;
    private final boolean allowReportAdd;
    private final ActionListener listener;

    public ReportsAdapter(boolean showHowToItem, boolean showAddItem, boolean allowReportAdd,
                          ActionListener listener) {
        this.reports = new ArrayList<>();
        this.listener = listener;
        this.showAddItem = showAddItem;
        this.showHowToItem = showHowToItem;
        this.allowReportAdd = allowReportAdd;

        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof TitleBlock) {
                    int type = ((TitleBlock) view).getType();
                    // block types 1 and 2 are the add and erase items
                    if (type == 1) {
                        if (ReportsAdapter.this.listener != null) {
                            ReportsAdapter.this.listener.onAddClick();
                        }
                        return;
                    } else if (type == 2) {
                        if (ReportsAdapter.this.listener != null) {
                            ReportsAdapter.this.listener.onEraseClick();
                        }
                        return;
                    }
                }

                // Report rows carry their list index as a tag set in onBindViewHolder; the range
                // check ignores an index that no longer fits the list.
                Object tagObject = view.getTag();
                if (tagObject instanceof Integer) {
                    int pos = (int) tagObject;

                    if (pos >= 0 && pos < reports.size()) {
                        Report report = reports.get(pos);
                        if (ReportsAdapter.this.listener != null) {
                            ReportsAdapter.this.listener.onReportClick(report);
                        }
                    }
                } else if (!(view instanceof TitleBlock)) {
                    if (ReportsAdapter.this.listener != null) {
                        ReportsAdapter.this.listener.onEraseClick();
                    }
                }
            }
        };

        this.generateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon sits inside the TitleBlock, whose parent is the row view holding the
                // tag, so the listener climbs two levels.
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof TitleBlock) {
                    viewParent = viewParent.getParent();
                    Object tagObject = ((View) viewParent).getTag();
                    if (tagObject instanceof Integer) {
                        int pos = (int) tagObject;
                        if (pos >= 0 && pos < reports.size()) {
                            Report report = reports.get(pos);
                            // Marking the report as generating and rebinding position pos + 1,
                            // shifted by the how-to row, makes OneTimeReportHolder disable the
                            // icon.
                            report.setGenerating(true);
                            if (ReportsAdapter.this.listener != null) {
                                ReportsAdapter.this.listener.onGenerateReport(report.getId());
                            }
                            notifyItemChanged(pos + 1);
                        }
                    }
                }
            }
        };

        this.checkedListener = new SmallSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmallSwitchButton view, boolean isChecked) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof TitleBlock) {
                    viewParent = viewParent.getParent();
                    Object tagObject = ((View) viewParent).getTag();
                    if (tagObject instanceof Integer) {
                        int pos = (int) tagObject;
                        if (pos >= 0 && pos < reports.size()) {
                            Report report = reports.get(pos);
                            // The model is updated before the callback, so the listener sees the
                            // new state through report.isActive().
                            report.setActive(isChecked);
                            if (ReportsAdapter.this.listener != null) {
                                ReportsAdapter.this.listener.onReportActiveChanged(report, report.isActive());
                            }
                        }
                    }
                }
            }
        };

        // Stable ids need getItemId to give each row a distinct id; the fixed rows use separate
        // negative constants for that.
        setHasStableIds(true);
    }

    public void clearReports() {
        reports.clear();
        notifyDataSetChanged();
    }

    /**
     * The given list's elements are copied into the adapter's own list, so later changes to the
     * caller's list are not seen.
     */
    public void setReports(ArrayList<Report> reports) {
        this.reports.clear();
        this.reports.addAll(reports);
        notifyDataSetChanged();
    }

    public void insertReport(int position, Report report) {
        this.reports.add(position, report);
        // The first report changes the whole layout from the empty shape, so a full refresh is
        // needed.
        if (this.reports.size() == 1) {
            notifyDataSetChanged();
            return;
        }
        //because of the header at 0 position
        notifyItemInserted(position + 1);
    }

    /**
     * Counting starts at 1 to skip the how-to row; only the first report with a matching id is
     * refreshed, and an unknown id changes nothing.
     */
    public void updateReport(Report update) {
        int id = update.getId();
        int position = 1;

        for (Report report : reports) {
            if (report.getId() == id) {
                report.refresh(update);
                notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // View types: 0 recurring report, 1 one-time report, 2 add, 3 erase, 4 how-to; type 1 is
        // handled by the code at the end.
        if (viewType == 2) {
            View view = inflater.inflate(LayoutResources.reports_list_add, viewGroup, false);
            AddReportHolder holder = new AddReportHolder(view, allowReportAdd);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        } else if (viewType == 3) {
            View view = inflater.inflate(LayoutResources.reports_list_erase, viewGroup, false);
            EraseReportHolder holder = new EraseReportHolder(view);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        } else if (viewType == 4) {
            View view = inflater.inflate(LayoutResources.reports_list_howto, viewGroup, false);
            return new HowToHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(LayoutResources.reports_list_item_recurring, viewGroup, false);
            RecurringReportHolder holder = new RecurringReportHolder(view, checkedListener);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        View view = inflater.inflate(LayoutResources.reports_list_item_onetime, viewGroup, false);
        OneTimeReportHolder holder = new OneTimeReportHolder(view, generateClickListener);
        holder.itemView.setOnClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only report rows are bound; the add, erase and how-to rows keep what their holders set
        // at creation.
        if (viewHolder instanceof RecurringReportHolder) {
            int pos = position - 1;
            Report report = reports.get(pos);
            ((RecurringReportHolder) viewHolder).bind(report);
            // The tag is the list index, not the adapter position, and it is what the three
            // listeners read back.
            viewHolder.itemView.setTag(Integer.valueOf(pos));
        } else if (viewHolder instanceof OneTimeReportHolder) {
            int pos = position - 1;
            Report report = reports.get(pos);
            ((OneTimeReportHolder) viewHolder).bind(report);
            viewHolder.itemView.setTag(Integer.valueOf(pos));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no reports, getItemCount allows only position 0, and only when the add row is
        // shown, which gets the add type.
        if (reports.isEmpty()) {
            if (position == 0) {
                return 2;
            } else {
                return 3;
            }
        }

        if (position == 0) {
            return 4;
        }

        // With two reports and the add row shown: 0 is how-to, 1 and 2 are reports, 3 is add and 4
        // is erase.
        int pos = position - 1;
        int size = reports.size();
        if (pos < size) {
            Report report = reports.get(pos);
            return (report.getReportType().getType() == ReportType.Type.ONE_TIME) ? 1 : 0;
        }
        if (pos == size && showAddItem) {
            return 2;
        }
        return 3;
    }

    @Override
    public long getItemId(int position) {
        final int HOWTO_START = -100;
        final int ADD_START = -101;
        final int ERASE_START = -102;

        // With no reports the only row that can exist is the add row.
        if (reports.isEmpty()) {
            return ADD_START;
        }

        if (position == 0) {
            return HOWTO_START;
        }

        int pos = position - 1;
        int size = reports.size();
        if (pos < size) {
            return reports.get(pos).getId();
        }
        // After the reports, offset 0 is the add row when it is shown; every other row is erase.
        pos = pos - size;
        if (pos == 0 && showAddItem) {
            return ADD_START;
        }
        return ERASE_START;
    }

    @Override
    public int getItemCount() {
        if (reports.isEmpty()) {
            return showAddItem ? 1 : 0;
        }
        // The how-to row at 0, the reports, add when shown, and erase.
        return 1 + reports.size() + (showAddItem ? 1 : 0) + 1;
    }

    @Override
    public void onSwiped(int position) {
        int pos = position - 1;

        // Swipes on the how-to, add or erase rows remove nothing.
        if (pos < 0 || pos >= reports.size()) {
            return;
        }

        Report report = reports.remove(pos);
        // Removing the last report switches to the empty layout, where the how-to and erase rows
        // disappear, so the whole list is refreshed.
        if (reports.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            // The rows below are bound again, so their tags hold their new list indices.
            notifyItemRangeChanged(position, getItemCount() - position);
        }
        // The listener is told after the local list has changed, with the removed report's id.
        if (listener != null) {
            listener.onDeleteReport(report.getId());
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Every row reports itself as swipeable; onSwiped ignores the rows that are not reports.
        return true;
    }

}
