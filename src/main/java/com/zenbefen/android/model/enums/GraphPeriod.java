/*
 * Defines each graph time span as a count of granularity units with a display label and a string
 * tag. Switch statements map each span to its label resource, date-format patterns and axis-label
 * count. Most spans come in pairs covering the same length, one coarse and one finer;
 * getCounterpart links the two and isHighResolution tells them apart. Two fixed arrays list
 * ordered subsets of the spans, and find returns a span's position in such an array.
 */
package com.zenbefen.android.model.enums;

import cc.zenbefen.export.AppResources;

public enum GraphPeriod {
    /**
     * count is measured in units of the granularity: LIVE is 1 second, ONE_HOUR is 60 minutes, DAY
     * is 24 hours and WEEK is 7 days.
     */
    LIVE(1, "Live", GraphGranularityType.SECOND, "LIVE"),
    FIFTEEN_MINUTES(15, "15m", GraphGranularityType.MINUTE, "FIFTEEN_MINUTES"),
    THIRTY_MINUTES(30, "30m", GraphGranularityType.MINUTE, "THIRTY_MINUTES"),
    ONE_HOUR(60, "1h", GraphGranularityType.MINUTE, "ONE_HOUR"),
    THREE_HOURS(60 * 3, "3h", GraphGranularityType.MINUTE, "THREE_HOURS"),
    SIX_HOURS(60 * 6, "6h", GraphGranularityType.MINUTE, "SIX_HOURS"),
    TWELVE_HOURS(60 * 12, "12h", GraphGranularityType.MINUTE, "TWELVE_HOURS"),
    /**
     * tag does not always equal name(): DAY carries "N_DAY" and DAY_MINUTE carries "DAY", so the
     * two are not interchangeable.
     */
    DAY(24, "1d", GraphGranularityType.HOURLY, "N_DAY"),
    DAY_MINUTE(24 * 60, "1d", GraphGranularityType.MINUTE, "DAY"),
    TWO_DAYS(24 * 2, "2d", GraphGranularityType.HOURLY, "TWO_DAYS"),
    THREE_DAYS(24 * 3, "3d", GraphGranularityType.HOURLY, "N_THREE_DAYS"),
    /**
     * Same count, label and granularity as THREE_DAYS; only the tag differs.
     */
    @Deprecated THREE_DAYS_HOURLY(24 * 3, "3d", GraphGranularityType.HOURLY, "THREE_DAYS"),
    WEEK(7, "1w", GraphGranularityType.DAILY, "N_WEEK"),
    WEEK_HOURLY(7 * 24, "1w", GraphGranularityType.HOURLY, "WEEK"),
    TWO_WEEKS(2 * 7, "2w", GraphGranularityType.DAILY, "N_TWO_WEEKS"),
    TWO_WEEKS_HOURLY(2 * 7 * 24, "2w", GraphGranularityType.HOURLY, "TWO_WEEKS"),
    MONTH(30, "1M", GraphGranularityType.DAILY, "N_MONTH"),
    MONTH_HOURLY(30 * 24, "1M", GraphGranularityType.HOURLY, "MONTH"),
    THREE_MONTHS(3 * 30, "3M", GraphGranularityType.DAILY, "N_THREE_MONTHS"),
    /**
     * 3 * 30 * 24 = 2160 hourly units, so a month here is always 30 days.
     */
    THREE_MONTHS_HOURLY(3 * 30 * 24, "3M", GraphGranularityType.HOURLY, "THREE_MONTHS"),
    SIX_MONTHS(6 * 30, "6M", GraphGranularityType.DAILY, "SIX_MONTHS"),
    ONE_YEAR(12 * 30, "1Y", GraphGranularityType.DAILY, "ONE_YEAR"),
    /**
     * Its label is "all", yet its count is one 360-day year in hours. It appears in neither array
     * below.
     */
    @Deprecated ONE_YEAR_HOURLY(12 * 30 * 24, "all", GraphGranularityType.HOURLY, "ALL");

    /**
     * Holds only finer-resolution spans, plus ONE_HOUR and SIX_HOURS; their positions are what
     * find reports.
     */
    public final static GraphPeriod[] HISTORY_GRAPH_PERIODS = new GraphPeriod[]{
            ONE_HOUR, SIX_HOURS, DAY_MINUTE, WEEK_HOURLY, MONTH_HOURLY, THREE_MONTHS_HOURLY
    };
    /**
     * Holds every constant except the two deprecated ones, in ascending length.
     */
    public final static GraphPeriod[] SUPER_GRAPH_PERIODS = new GraphPeriod[]{

            LIVE, FIFTEEN_MINUTES, THIRTY_MINUTES,
            ONE_HOUR, THREE_HOURS, SIX_HOURS, TWELVE_HOURS,

            DAY,   DAY_MINUTE,

            TWO_DAYS, THREE_DAYS,
            WEEK, WEEK_HOURLY, TWO_WEEKS,
            TWO_WEEKS_HOURLY, MONTH, MONTH_HOURLY,
            THREE_MONTHS, THREE_MONTHS_HOURLY,
            SIX_MONTHS, ONE_YEAR,
    };

    /**
     * Linear scan by identity that returns the first match. For example,
     * find(HISTORY_GRAPH_PERIODS, DAY_MINUTE) gives 2. An absent span gives -1, and a null array
     * throws.
     */
    public static int find(GraphPeriod[] periods, GraphPeriod graphPeriod) {
        int position = 0;
        for (GraphPeriod period : periods) {
            if (period == graphPeriod) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public final int count;
    public final GraphGranularityType granularity;
    public final String label;
    public final String tag;

    GraphPeriod(int count, String label, GraphGranularityType granularityType, String tag) {
        this.count = count;
        this.granularity = granularityType;
        this.label = label;
        this.tag = tag;
    }

    /**
     * True for the finer half of each getCounterpart pair and for both deprecated constants; false
     * for all others, LIVE included.
     */
    public boolean isHighResolution() {
        switch (this) {
            case DAY_MINUTE:
            case WEEK_HOURLY:
            case TWO_WEEKS_HOURLY:
            case MONTH_HOURLY:
            case THREE_MONTHS_HOURLY:

                //3 day and 1 year has hourly/daily component
            case THREE_DAYS_HOURLY:
            case ONE_YEAR_HOURLY:
                return true;
        }
        return false;
    }

    /**
     * The switch maps in both directions, so calling it twice returns the start value: DAY gives
     * DAY_MINUTE, which gives DAY. Every unlisted constant, such as THREE_DAYS or ONE_YEAR, gets
     * null, so callers must check for it.
     */
    public GraphPeriod getCounterpart() {
        switch (this) {
            case DAY_MINUTE:
                return DAY;
            case WEEK_HOURLY:
                return WEEK;
            case TWO_WEEKS_HOURLY:
                return TWO_WEEKS;
            case MONTH_HOURLY:
                return MONTH;
            case THREE_MONTHS_HOURLY:
                return THREE_MONTHS;

            case DAY:
                return DAY_MINUTE;
            case WEEK:
                return WEEK_HOURLY;
            case TWO_WEEKS:
                return TWO_WEEKS_HOURLY;
            case MONTH:
                return MONTH_HOURLY;
            case THREE_MONTHS:
                return THREE_MONTHS_HOURLY;
        }

        return null;
    }

    /**
     * Must list the same eight constants that getLabelsCount handles, because getLabelsCount
     * returns 0 for any other constant.
     */
    public boolean isForcedLabelsCount() {
        switch (this) {
            case WEEK_HOURLY:
            case TWO_WEEKS_HOURLY:
            case ONE_YEAR_HOURLY:
            case WEEK:
            case TWO_WEEKS:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case ONE_YEAR:
                return true;
        }
        return false;
    }

    public int getLabelsCount() {
        switch (this) {
            case WEEK_HOURLY:
            case WEEK:
                return 7;
            case TWO_WEEKS_HOURLY:
            case TWO_WEEKS:
                // TWO_WEEKS uses 7 labels, like WEEK, not 14.
                return 7;
            case ONE_YEAR_HOURLY:
            case ONE_YEAR:
                return 12;
            case SIX_HOURS:
                return 6;
            case TWELVE_HOURS:
                return 12;
        }
        return 0;
    }

    /**
     * Matches the constant set in getTimeFormatWithDate, where these spans get a month and day
     * appended.
     */
    public boolean hasNoDateInFormat() {
        switch (this) {
            case TWO_DAYS:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case DAY:
            case DAY_MINUTE:
                return true;
        }
        return false;
    }

    /**
     * For listed spans the date is added to the time: ONE_HOUR in 24-hour mode gives "HH:mm, MMM
     * dd" here but "HH:mm" from getTimeFormat. Other spans already include a date and are passed
     * through.
     */
    public String getTimeFormatWithDate(boolean is24TimeFormat) {
        switch (this) {
            case TWO_DAYS:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case DAY:
            case DAY_MINUTE:
                return is24TimeFormat ? "HH:mm, MMM dd" : "hh:mm aa, MMM dd";
        }
        return getTimeFormat(is24TimeFormat);
    }

    /**
     * Falls through by span length: hours and minutes for spans up to three days, time plus date
     * for week spans, and date only for a month or longer, which ignores is24TimeFormat.
     */
    public String getTimeFormat(boolean is24TimeFormat) {
        switch (this) {
            case DAY_MINUTE:
            case THREE_DAYS_HOURLY:
            case DAY:
            case SIX_HOURS:
            case TWELVE_HOURS:
                //short increments
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
            case TWO_DAYS:
            case THREE_DAYS:
                return is24TimeFormat ? "HH:mm" : "hh:mm aa";
            case WEEK_HOURLY:
            case TWO_WEEKS_HOURLY:
            case WEEK:
            case TWO_WEEKS:
                return is24TimeFormat ? "HH:mm, MMM dd" : "hh:mm aa, MMM dd";
            case MONTH_HOURLY:
            case THREE_MONTHS_HOURLY:
            case ONE_YEAR_HOURLY:
            case MONTH:
            case THREE_MONTHS:
            case ONE_YEAR:
            case SIX_MONTHS:
                return "MMM dd, yyyy";
        }

        // Reached only by LIVE, which shows seconds in 24-hour form whatever the flag says.
        return "HH:mm:ss";
    }

    /**
     * Unlisted constants fall back to getTimeFormat: LIVE, the minute and one-to-three-hour spans,
     * ONE_YEAR and ONE_YEAR_HOURLY. ONE_YEAR therefore gets "MMM dd, yyyy".
     */
    public String getShortTimeFormat(boolean is24TimeFormat) {
        switch (this) {
            case DAY_MINUTE:
            case THREE_DAYS_HOURLY:
            case DAY:
            case SIX_HOURS:
            case TWELVE_HOURS:

            case TWO_DAYS:
            case THREE_DAYS:
                return is24TimeFormat ? "HH" : "hh aa";
            case WEEK_HOURLY:
            case TWO_WEEKS_HOURLY:
            case WEEK:
            case TWO_WEEKS:
                return "EEE dd";
            case MONTH_HOURLY:
            case THREE_MONTHS_HOURLY:
            case MONTH:
            case THREE_MONTHS:
            case SIX_MONTHS:
                return "MMM dd";
        }

        return getTimeFormat(is24TimeFormat);
    }

    /**
     * The two members of each pair share one resource.
     */
    public int getLabelResId() {
        switch (this) {
            case DAY_MINUTE:
            case DAY:
                return AppResources.StringResources.day1;
            case WEEK_HOURLY:
            case WEEK:
                return AppResources.StringResources.week1;
            case TWO_WEEKS_HOURLY:
            case TWO_WEEKS:
                return AppResources.StringResources.week2;
            case MONTH_HOURLY:
            case MONTH:
                return AppResources.StringResources.month1;
            case THREE_MONTHS_HOURLY:
            case THREE_MONTHS:
                return AppResources.StringResources.month3;
            case THREE_DAYS_HOURLY:
            case THREE_DAYS:
                return AppResources.StringResources.day3;
            case SIX_HOURS:
                return AppResources.StringResources.hour6;
            case TWELVE_HOURS:
                return AppResources.StringResources.hour12;
            case FIFTEEN_MINUTES:
                return AppResources.StringResources.min15;
            case THIRTY_MINUTES:
                return AppResources.StringResources.min30;
            case ONE_HOUR:
                return AppResources.StringResources.hour1;
            case THREE_HOURS:
                return AppResources.StringResources.hour3;
            case TWO_DAYS:
                return AppResources.StringResources.day2;
            case SIX_MONTHS:
                return AppResources.StringResources.month6;
            case LIVE:
                return AppResources.StringResources.live;
        }

        // Reached only by ONE_YEAR and ONE_YEAR_HOURLY, so the latter gets this resource despite
        // its "all" label.
        return AppResources.StringResources.year1;
    }

}
