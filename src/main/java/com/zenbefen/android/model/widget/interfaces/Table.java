/*
 * Holds a single-pin table widget: column layout and row options as settings, and a row list with
 * a current row index as state. Incoming values are command strings split by
 * HardwareMessage.split, and parseValue acts on the first token to add, update, clear, pick,
 * select, deselect or reorder rows. setValues rebuilds the rows from a batch after clearing them,
 * while setValue applies one command to the existing rows. The static helpers build the outgoing
 * select or deselect and order commands as WriteValueActions. Rows compare by id only, and Column
 * is Parcelable and compares by name.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing Table widget
 */
public class Table extends OnePinWidget implements MultipleValueWidget {

    //settings
    private boolean isReoderingAllowed;
    private boolean isClickableRows;
    /**
     * Starts as icon, name and value in that order, the layout isChanged treats as unchanged.
     */
    private Column[] columns;

    //state
    private int currentRowIndex = -1;
    /**
     * Rows keep insertion order, and the add command holds their count to ROWS_LIMIT.
     */
    private ArrayList<Row> rows = new ArrayList<>();

    //commands
    private static final String COMMAND_CLEAR = "clr";
    /**
     * Each command name is matched against the first token of an incoming value in parseValue.
     */
    private static final String COMMAND_ADD = "add";
    private static final String COMMAND_UPDATE = "update";
    private static final String COMMAND_PICK = "pick";
    private static final String COMMAND_SELECT = "select";
    private static final String COMMAND_DESELECT = "deselect";
    private static final String COMMAND_ORDER = "order";
    /**
     * Past this many rows the add command drops the oldest row at index 0.
     */
    private static final int ROWS_LIMIT = 100;

    ///////////////// Server actions helpers //////////////////

    public static WriteValueAction createSelectionWrite(Table widget, int pin, Table.Row row) {
        // The token follows the row's current flag, so the caller sets the selection before
        // building the write; the row id is the single argument.
        String command = HardwareMessage.create(row.isSelected() ? COMMAND_SELECT : COMMAND_DESELECT, row.id);
        return new WriteValueAction(widget, command, pin);
    }

    public static WriteValueAction createPositionChangeWrite(Table widget, int pin, int fromIndex, int toIndex) {
        // Produces the same order, from and to form that parseValue's order case accepts.
        String command = HardwareMessage.create(COMMAND_ORDER, fromIndex, toIndex);
        return new WriteValueAction(widget, command, pin);
    }

    /**
     * Linear scan that returns the first row with a matching id, or null when none matches.
     */
    private static Row findById(List<Row> rows, int id) {
        for (Row row : rows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /////////////////

    public Table() {
        super(WidgetType.TABLE);
        setWidth(8);
        setHeight(5);

        // Three default columns match what isChanged expects for an unchanged table.
        columns = new Column[3];
        columns[0] = new Column(Column.ICON);
        columns[1] = new Column(Column.NAME);
        columns[2] = new Column(Column.VALUE);
    }

    @Override
    public boolean checkAndFix() {
        // Only the first column named "indicator" is replaced by an icon column in place, e.g.
        // [name, indicator, value] becomes [name, icon, value] and returns true; with no such
        // column nothing changes and false is returned.
        if (columns != null) {
            boolean hasIndicatorInstead = false;
            int index = 0;
            for (Column column : columns) {
                if ("indicator".equals(column.name)) {
                    hasIndicatorInstead = true;
                    break;
                }
                index++;
            }
            if (hasIndicatorInstead) {
                columns[index] = new Column(Column.ICON);
            }
            return hasIndicatorInstead;
        }
        return false;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof Table) {
            // The columns array reference is shared with the source widget rather than copied, and
            // rows and currentRowIndex are not taken over.
            this.columns = ((Table) widget).columns;
            this.isReoderingAllowed = ((Table) widget).isReoderingAllowed;
            this.isClickableRows = ((Table) widget).isClickableRows;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Unchanged means exactly three columns named icon, name and value in that order.
        if (columns.length != 3) {
            return true;
        } else if (!columns[0].name.equals(Column.ICON)
                || !columns[1].name.equals(Column.NAME)
                || !columns[2].name.equals(Column.VALUE)) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void clear() {
        super.clear();
        // Rows are table state, so they are dropped along with the parent's state.
        rows.clear();
    }

    /* Getters & Setters */

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public boolean isReoderingAllowed() {
        return isReoderingAllowed;
    }

    public void setReoderingAllowed(boolean isReoderingAllowed) {
        this.isReoderingAllowed = isReoderingAllowed;
    }

    public boolean isClickableRows() {
        return isClickableRows;
    }

    public void setClickableRows(boolean isClickableRows) {
        this.isClickableRows = isClickableRows;
    }

    public Column[] getColumns() {
        return columns;
    }

    public void setColumns(Column[] columns) {
        this.columns = columns;
    }

    public List<Row> getRows() {
        return rows;
    }

    @Override
    public void setValues(final String... newValues) {
        // Rows are emptied first and each command is then applied in order, so the batch fully
        // rebuilds the rows; currentRowIndex is not reset here.
        rows.clear();
        for (String newValue : newValues) {
            parseValue(newValue);
        }
    }

    private void parseValue(String newValue) {
        String[] splited = HardwareMessage.split(newValue);
        String command = splited[0];
        switch (command) {
            case COMMAND_ADD: {
                // Add needs exactly four tokens: command, id, name and value; any other count is
                // ignored.
                if (splited.length == 4) {
                    int id = NumberParser.parseInt(splited[1]);
                    //just in case if id already exist
                    Row row = findById(rows, id);
                    // An existing row with the same id is removed so the new one is appended at
                    // the end and ids stay unique.
                    if (row != null) {
                        rows.remove(row);
                    }
                    //adding new row to list
                    row = new Row(id, splited[2], splited[3]);
                    // New rows start selected, as set by the Row constructor.
                    rows.add(row);
                    //check exceeded limit
                    if (rows.size() > ROWS_LIMIT) {
                        rows.remove(0);
                    }
                }
            }
            break;
            case COMMAND_UPDATE: {
                if (splited.length == 4) {
                    // Integer.MIN_VALUE serves as the marker for an id that failed to parse, and
                    // such updates are skipped.
                    int id = NumberParser.parseInt(splited[1], Integer.MIN_VALUE);
                    if (id != Integer.MIN_VALUE) {
                        Row row = findById(rows, id);
                        if (row != null) {
                            // Name and value change in place, so the row keeps its position and
                            // selection.
                            row.name = splited[2];
                            row.value = splited[3];
                        }
                    }
                }
            }
            break;
            case COMMAND_CLEAR: {
                // Clearing sets the index to 0 rather than the initial -1.
                currentRowIndex = 0;
                rows.clear();
            }
            break;
            case COMMAND_PICK: {
                if (splited.length == 2) {
                    // The picked index is stored without checking it against the row count.
                    currentRowIndex = NumberParser.parseInt(splited[1]);
                }
            }
            break;
            case COMMAND_SELECT: {
                if (splited.length == 2) {
                    int id = NumberParser.parseInt(splited[1], Integer.MIN_VALUE);
                    // An id that matches no row makes select and deselect do nothing.
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(true);
                    }
                }
            }
            break;
            case COMMAND_DESELECT: {
                if (splited.length == 2) {
                    int id = NumberParser.parseInt(splited[1], Integer.MIN_VALUE);
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(false);
                    }
                }
            }
            break;
            case COMMAND_ORDER: {
                if (splited.length == 3) {
                    int fromPosition = NumberParser.parseInt(splited[1], Integer.MIN_VALUE);
                    int toPosition = NumberParser.parseInt(splited[2], Integer.MIN_VALUE);
                    // Both positions must be valid indexes in the list before anything is moved.
                    if (fromPosition >= 0 && fromPosition < rows.size() && toPosition >= 0 && toPosition < rows.size()) {
                        Row toMove = rows.remove(fromPosition);
                        // After removal the list is one shorter, so a target equal to the new size
                        // appends: [A, B, C] with order 0 2 gives [B, C, A], and order 2 0 gives
                        // [C, A, B].
                        if (toPosition < rows.size()) {
                            rows.add(toPosition, toMove);
                        } else {
                            rows.add(toMove);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void setValue(int pin, PinType type, int index, String value, boolean isOnProject) {
        // A single command is applied to the current rows without clearing them first.
        parseValue(value);
    }

    /**
     * A table entry identified by its id, with a name, a value and a selection flag.
     */
    public static final class Row {

        private int id;
        private String name;
        private String value;
        private boolean isSelected;

        Row(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
            // New rows from the add command start selected.
            this.isSelected = true;
        }

        /**
         * Builds a separate row with the same id, name, value and selection flag.
         */
        public Row(Row row) {
            this.id = row.id;
            this.name = row.name;
            this.value = row.value;
            this.isSelected = row.isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Compare by id only
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Row row = (Row) o;

            // Two rows with the same id are equal even if names, values or flags differ, and
            // hashCode returns the id to match.
            return id == row.id;

        }

        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public String toString() {
            return "Row{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }

    }

    /**
     * A column identified only by its name string, one of NAME, VALUE or ICON.
     */
    public static final class Column implements Parcelable {
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String ICON = "icon";

        private String name;

        public Column(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Column column = (Column) o;

            // Columns are equal when their names match, and hashCode uses the name's hash to agree
            // with this.
            return name.equals(column.name);

        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        /* Parcelable related */

        private Column(Parcel in) {
            // Reads back the single string that writeToParcel writes, so the two must stay in the
            // same order.
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this CREATOR to rebuild single columns and arrays of them from a
         * Parcel.
         */
        public static final Creator<Column> CREATOR = new Creator<Column>() {
            @Override
            public Column createFromParcel(Parcel in) {
                return new Column(in);
            }

            @Override
            public Column[] newArray(int size) {
                return new Column[size];
            }
        };

    }

}
