/*
 * Builds the date labels for report rows: a day word (tomorrow, today or yesterday) or a medium
 * English date is joined with a short English time through one format string, and that text is
 * then wrapped in the caller's format string. The two label methods differ only in that the second
 * also passes the result's label to the outer format. compareDays picks the day word by counting
 * calendar days between the given date and today.
 */
package com.zenbefen.android.widget.reports;

import android.content.Context;

import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import java.text.DateFormat;
import java.util.Locale;

final class ReportDateFormatter {

    /**
     * Formatter for the report date
     */
    static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    /**
     * Both formatters use a fixed English locale, so dates and times read the same on every
     * device.
     */
    static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);

    static String formatDateLabel(Context context, int formatStringResId, DateTime dateTime,
                                  DateFormat dateformat, DateFormat timeFormat, DateTimeZone timezone) {
        String subtitle;

        // compareDays returns how many days the date lies before today: 1 is yesterday and -1 is
        // tomorrow, while anything else, such as 2 days ago or 3 days ahead, falls to the full
        // date.
        switch (compareDays(dateTime, timezone)) {
            case -1: {
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.tomorrow),
                        timeFormat.format(dateTime.toDate()));
            }
            break;
            case 0:
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.today),
                        timeFormat.format(dateTime.toDate()));
                break;
            case 1:
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.yesterday),
                        timeFormat.format(dateTime.toDate()));
                break;
            default:
                subtitle = context.getString(StringResources.format_report_date,
                        dateformat.format(dateTime.toDate()),
                        timeFormat.format(dateTime.toDate()));
                break;
        }

        // The outer format string takes the assembled day-and-time text as its only argument.
        return context.getString(formatStringResId, subtitle);
    }

    static String formatDateLabelWithResult(Context context, int formatStringResId,
                                            DateTime dateTime, ReportResult result,
                                            DateFormat dateformat, DateFormat timeFormat,
                                            DateTimeZone timezone) {
        String subtitle;

        switch (compareDays(dateTime, timezone)) {
            case -1: {
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.tomorrow),
                        timeFormat.format(dateTime.toDate()));
            }
            break;
            case 0:
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.today),
                        timeFormat.format(dateTime.toDate()));
                break;
            case 1:
                subtitle = context.getString(StringResources.format_report_date,
                        context.getString(StringResources.yesterday),
                        timeFormat.format(dateTime.toDate()));
                break;
            default:
                subtitle = context.getString(StringResources.format_report_date,
                        dateformat.format(dateTime.toDate()),
                        timeFormat.format(dateTime.toDate()));
                break;
        }

        // Here the outer format string takes the day-and-time text first and the result label
        // second.
        return context.getString(formatStringResId, subtitle, result.getLabel());
    }

    private static int compareDays(DateTime dateTime, DateTimeZone timezone) {
        DateTime today = DateTime.now(timezone);
        // Both ends are cut to the start of their day, so only calendar days count: yesterday at
        // 23:59 and today at 00:01 are 1 apart. Today is taken in the given zone, the date in its
        // own zone.
        return Days.daysBetween(dateTime.withTimeAtStartOfDay(), today.withTimeAtStartOfDay()).getDays();
    }


}
