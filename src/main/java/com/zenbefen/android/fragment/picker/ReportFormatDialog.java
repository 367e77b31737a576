/*
 * Lets the user choose a report Format on a wheel while a preview line shows the current time
 * formatted in the chosen time zone. The preview updates as the wheel turns. The wheel position
 * and the Format value are linked by the enum ordinal: setupWheel uses ordinal() and onChanged
 * uses values()[index]. So the adapter's rows must be in the same order as the enum constants. On
 * close, the format goes to the activity and to the parent fragment, whichever of them implement
 * the listener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.Format;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.wheel.ReportFormatWheelAdapter;

import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public final class ReportFormatDialog extends WheelBottomSheetFragment {

    /**
     * Fallback format used when neither the saved state nor the arguments supply one.
     */
    private Format format = Format.ISO_SIMPLE;
    /**
     * Time zone id the preview is rendered in. It defaults to the device zone when absent.
     */
    private String timeZoneId;
    private TextView exampleView;
    private ReportFormatWheelAdapter formatWheelAdapter;

    private Date date = new Date();

    public static ReportFormatDialog newInstance(Format format, String timeZoneId) {
        ReportFormatDialog formatDialog = new ReportFormatDialog();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("format", format);
        bundle.putString("tzId", timeZoneId);
        formatDialog.setArguments(bundle);
        return formatDialog;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.title_report_format);
    }

    @Override
    protected View inflateContent(LayoutInflater inflater) {
        View layout = inflater.inflate(AppResources.LayoutResources.dlg_bottomsheet_report_format, null);
        exampleView = (TextView) layout.findViewById(AppResources.IdResources.example);

        // exampleView is assigned before initWheel, since setupWheel writes the first preview into
        // it.
        initWheel(layout);

        return layout;
    }

    @Override
    protected void applyThemeStyle(View contentView, AppTheme theme) {
        // The base styling runs first; then the preview gets the picker background and the current
        // text theme.
        super.applyThemeStyle(contentView, theme);

        int backgroundColor = theme.parseColor(theme.widgetSettings.picker.getBackgroundColor());
        exampleView.setBackgroundColor(backgroundColor);

        ThemeHelper.applyCurrentTextTheme(exampleView);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        formatWheelAdapter = new ReportFormatWheelAdapter(context);
        return formatWheelAdapter;
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        ((ReportFormatWheelAdapter) adapter).setSelectedIndex(format.ordinal());

        wheel.setCurrentItem(format.ordinal());

        Date date = new Date();
        exampleView.setText(format.format(date, timeZoneId));
    }

    @Override
    protected void onCloseClicked() {
        // The two checks are independent, so if both the activity and the parent fragment
        // implement the listener, both are told.
        if (getActivity() instanceof OnReportFormatSelectedListener) {
            ((OnReportFormatSelectedListener) getActivity()).onFormatSelected(format);
        }
        if (getParentFragment() instanceof OnReportFormatSelectedListener) {
            ((OnReportFormatSelectedListener) getParentFragment()).onFormatSelected(format);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // Values from the saved state win over the arguments, so a restored sheet keeps the format
        // the user last scrolled to.
        if (savedInstanceState != null) {
            format = (Format) savedInstanceState.getSerializable("format");
            timeZoneId = savedInstanceState.getString("tzId");
        }
        if (format == null) {
            format = Format.ISO_SIMPLE;
        }
        if (timeZoneId == null) {
            // Uses the Joda default zone id so the preview always has a concrete zone to format
            // in.
            timeZoneId = DateTimeZone.getDefault().getID();
        }

        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        this.date = new Date();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("format", format);
        outState.putString("tzId", timeZoneId);
    }

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        // Maps the wheel row back to a Format by ordinal.
        format = Format.values()[newIndex];

        formatWheelAdapter.setSelectedIndex(newIndex);

        // Redraws the preview with the newly chosen format.
        exampleView.setText(format.format(date, timeZoneId));
    }

    public interface OnReportFormatSelectedListener {

        void onFormatSelected(Format format);
    }
}
