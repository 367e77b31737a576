/*
 * Shows one one-time report in the reports list. The constructor finds and themes the title block
 * and the dates text once, and bind fills them from a Report each time the row is reused. The
 * block's right icon starts report generation through the listener passed in, and bind disables
 * that icon while the report is generating. The subtitle names the report's range, and the dates
 * line shows when the report last ran, with its result if it has one, or is hidden when it never
 * ran.
 */
package com.zenbefen.android.widget.reports;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.DrawableResources;
import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.block.TitleSubtitleRightIconBlock;
import com.zenbefen.android.widget.swipe.RecipientBinder;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class OneTimeReportHolder extends RecyclerView.ViewHolder implements RecipientBinder {

    /**
     * rangeValues and rangeNames are parallel: the range at index i is labelled by the string at
     * the same index, so both arrays must keep the same order and length.
     */
    private static final long[] rangeValues = {
            OneTimeReportType.RANGE_DAY,
            OneTimeReportType.RANGE_WEEK,
            OneTimeReportType.RANGE_MONTH,
            OneTimeReportType.RANGE_3MONTH,
            OneTimeReportType.RANGE_6MONTH
    };

    private static final int[] rangeNames = {
            StringResources.day,
            StringResources.week,
            StringResources.month,
            StringResources.three_month,
            StringResources.six_month
    };

    private final TitleSubtitleRightIconBlock block;
    private final TextView datesText;

    /**
     * A range not found in rangeValues falls back to index 0, so an unknown range is labelled as a
     * day.
     */
    private static String getRangeLabel(Context context, long rangeMillis) {
        int index = ArrayUtils.indexOf(rangeValues, rangeMillis);
        if (index < 0) {
            index = 0;
        }
        return context.getString(StringResources.format_report_range, context.getString(rangeNames[index]));
    }

    OneTimeReportHolder(View view, View.OnClickListener generateClickListener) {
        super(view);

        block = (TitleSubtitleRightIconBlock) view.findViewById(IdResources.block);
        block.setRightIcon(DrawableResources.icn_sendreport);
        block.setOnRightIconClickListener(generateClickListener);

        datesText = (TextView) view.findViewById(IdResources.dates);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(theme);
        block.setRightIconColor(theme.getPrimaryColor());

        TextStyle textStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());
        ThemeManager.getInstance().applyTextStyle(datesText, theme, textStyle);
    }

    void bind(Report report) {
        block.setTitle(report.getName());
        // A report whose type is not OneTimeReportType is shown with the one-day range.
        long rangeMillis = OneTimeReportType.RANGE_DAY;
        ReportType reportType = report.getReportType();
        if (reportType instanceof OneTimeReportType) {
            rangeMillis = ((OneTimeReportType) reportType).rangeMillis;
        }
        Resources resources = block.getResources();
        String rangeName = getRangeLabel(block.getContext(), rangeMillis).toLowerCase();
        block.setSubtitle(resources.getString(StringResources.format_report_subtitle_onetime, rangeName));

        // The icon stays disabled while the report is generating, so another tap cannot start a
        // second run until bind sees generating turned off.
        if (report.isGenerating()) {
            block.disableRightIcon();
        } else {
            block.enableRightIcon();
        }

        DateTimeZone currentTimezone = DateTimeZone.getDefault();
        Context context = datesText.getContext();

        // A last-run time of zero or less means the report has never run, so the dates line is
        // hidden.
        if (report.getLastReportAt() > 0) {
            StringBuilder sbDescription = new StringBuilder();
            // The stored time is read as UTC milliseconds and then shown in the device's zone.
            DateTime lastReportAt = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).withZone(currentTimezone);

            ReportResult lastRunResult = report.getLastRunResult();
            if (lastRunResult == null) {
                sbDescription.append(ReportDateFormatter.formatDateLabel(context,
                        StringResources.format_report_subtitle_last, lastReportAt,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, currentTimezone));
            } else {
                sbDescription.append(ReportDateFormatter.formatDateLabelWithResult(context,
                        StringResources.format_report_subtitle_last_result, lastReportAt, lastRunResult,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, currentTimezone));
            }

            if (datesText.getVisibility() == View.GONE) {
                datesText.setVisibility(View.VISIBLE);
            }
            datesText.setText(sbDescription.toString());
        } else {
            if (datesText.getVisibility() == View.VISIBLE) {
                datesText.setVisibility(View.GONE);
            }
        }
    }

}
