/*
 * Shows one recurring report. The constructor themes the switch block and the dates text once, and
 * bind fills them from a Report whenever the row is reused. The subtitle joins a schedule word
 * (daily, weekly with an optional day name, or monthly) with the run time. The switch mirrors the
 * report's active flag and passes user changes to the listener given in. The dates text lists the
 * next run and the last run, each made relative to today by ReportDateFormatter.
 */
package com.zenbefen.android.widget.reports;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.block.SwitchTitleSubtitleBlock;
import com.zenbefen.android.widget.swipe.RecipientBinder;
import com.zenbefen.android.widget.switcher.SmallSwitchButton;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class RecurringReportHolder extends RecyclerView.ViewHolder implements RecipientBinder {

    /**
     * dayNumbers and dayNames are parallel, so day number 1 maps to Monday and 7 to Sunday; a
     * weekly report with dayOfTheWeek 3 finds index 2 and gets the Wednesday name.
     */
    private static final int[] dayNumbers = {
            1, 2, 3, 4, 5, 6, 7
    };

    private static final int[] dayNames = {
            StringResources.monday,
            StringResources.tuesday,
            StringResources.wednesday,
            StringResources.thusday,
            StringResources.friday,
            StringResources.saturday,
            StringResources.sunday
    };

    private final SwitchTitleSubtitleBlock block;
    private final TextView datesText;
    private final SmallSwitchButton.OnCheckedChangeListener checkedListener;

    RecurringReportHolder(View view, SmallSwitchButton.OnCheckedChangeListener checkedListener) {
        super(view);

        this.checkedListener = checkedListener;

        block = (SwitchTitleSubtitleBlock) view.findViewById(IdResources.block);
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(theme);

        datesText = (TextView) view.findViewById(IdResources.dates);
        TextStyle textStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());
        ThemeManager.getInstance().applyTextStyle(datesText, theme, textStyle);
    }

    void bind(Report report) {
        block.setTitle(report.getName());

        // Only DailyReportType carries a run time here; for any other type the shown time is the
        // moment of binding.
        long atTime = System.currentTimeMillis();

        ReportType reportType = report.getReportType();
        if (reportType instanceof DailyReportType) {
            atTime = ((DailyReportType) reportType).atTime;
        }

        Resources resources = block.getResources();

        String rangeString;
        switch (reportType.getType()) {
            case WEEKLY: {
                if (reportType instanceof WeeklyReportType) {
                    int dayOfTheWeek = ((WeeklyReportType) reportType).dayOfTheWeek;
                    // A day number outside 1 to 7 gives the plain weekly label without a day name.
                    int index = ArrayUtils.indexOf(dayNumbers, dayOfTheWeek);
                    if (index >= 0) {
                        rangeString = resources.getString(StringResources.format_weekly,
                                resources.getString(dayNames[index]));
                    } else {
                        rangeString = resources.getString(StringResources.weekly);
                    }
                } else {
                    rangeString = resources.getString(StringResources.weekly);
                }
            }
            break;
            case MONTHLY:
                rangeString = resources.getString(StringResources.monthly);
                break;
            // Every type other than WEEKLY and MONTHLY is labelled daily.
            default:
                rangeString = resources.getString(StringResources.daily);
                break;
        }

        DateTimeZone currentTimezone = DateTimeZone.getDefault();

        DateTimeZone timezone;
        try {
            timezone = DateTimeZone.forID(report.getTzName());
        } catch (IllegalArgumentException iae) {
            //unknown zone id falls back to the device zone
            timezone = currentTimezone;
        }

        // atTime holds UTC milliseconds, viewed here in the report's own zone.
        DateTime atTimeDateTime = new DateTime(atTime, DateTimeZone.UTC).withZone(timezone);

        Context context = block.getContext();

        // withZoneRetainFields keeps the hour and minute from the report's zone while moving them
        // into the device zone, so the formatter prints the report's local wall-clock time: a run
        // at 09:00 in the report's zone shows as 9:00 AM on any device.
        String time = ReportDateFormatter.timeFormat.format(
                atTimeDateTime.withZoneRetainFields(currentTimezone).toDate());
        block.setSubtitle(resources.getString(StringResources.format_report_subtitle_recurring,
                rangeString, time));

        // The listener is detached while the stored state is set, so rebinding a recycled row does
        // not send that value back as a user change, and is attached again afterwards.
        block.setOnCheckedChangeListener(null);
        block.setChecked(report.isActive());
        block.setOnCheckedChangeListener(checkedListener);

        StringBuilder sbDescription = new StringBuilder();

        if (report.getNextReportAt() > 0) {
            ReportResult lastRunResult = report.getLastRunResult();
            // An expired last run replaces the next-run date with the result's label.
            if (lastRunResult == ReportResult.EXPIRED) {
                sbDescription.append(context.getString(StringResources.format_report_subtitle_next, lastRunResult.getLabel()));
            } else {
                DateTime nextReportAt = new DateTime(report.getNextReportAt(), DateTimeZone.UTC).withZone(currentTimezone);
                String label = ReportDateFormatter.formatDateLabel(context,
                        StringResources.format_report_subtitle_next, nextReportAt,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, currentTimezone);
                sbDescription.append(label);
            }
        }

        // The last-run line comes after a newline; a null or EXPIRED result shows only the date
        // and time, and any other result adds its label.
        if (report.getLastReportAt() > 0) {
            sbDescription.append('\n');

            DateTime lastReportAt = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).withZone(currentTimezone);

            ReportResult lastRunResult = report.getLastRunResult();
            if (lastRunResult == null || lastRunResult == ReportResult.EXPIRED) {
                sbDescription.append(ReportDateFormatter.formatDateLabel(context,
                        StringResources.format_report_subtitle_last, lastReportAt,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, currentTimezone));
            } else {
                sbDescription.append(ReportDateFormatter.formatDateLabelWithResult(context,
                        StringResources.format_report_subtitle_last_result, lastReportAt, lastRunResult,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, currentTimezone));
            }
        }

        datesText.setText(sbDescription.toString());
    }

}
