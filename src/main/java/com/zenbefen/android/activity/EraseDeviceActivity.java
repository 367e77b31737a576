/*
 * Lists the report data streams tied to one device. The user can erase all of that device's report
 * data or only the selected streams. onCreate resolves the project and device, finds the project's
 * report widget, and collects one copy of each distinct stream from every report source whose
 * device ids include this device. The adapter reports toggles by position, and selectedIndexes
 * holds the chosen positions in streams, which set the erase button's label and alpha. The
 * confirmation dialog's tag tells onErase whether to erase the whole device or the selected
 * streams.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zenbefen.android.R;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.fragment.ConfirmEraseDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.EraseReportsDataAction;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.erase.EraseSourcesAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class EraseDeviceActivity extends BaseActivity implements ConfirmEraseDialogFragment.EraseListener {

    public static Intent createIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, EraseDeviceActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * -1 remains when neither the saved state nor the extras hold the key.
     */
    private int projectId = -1;
    private int deviceId = -1;

    private StyledOffsetButton eraseButton;
    /**
     * Stream copies in list order; adapter positions index into this list. The set holds the
     * selected positions, so toggling a stream on twice still counts it once.
     */
    private ArrayList<ReportDataStream> streams = new ArrayList<>();
    private HashSet<Integer> selectedIndexes = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_erase_device);
        initNavigation();
        setTitle(R.string.title_erase_data);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int space = getResources().getDimensionPixelSize(R.dimen.block_padding);
        list.addItemDecoration(new RowSpacingDecoration(space, false));

        EraseSourcesAdapter adapter = new EraseSourcesAdapter(new EraseSourcesAdapter.EraseSourcesListener() {
            @Override
            public void onEraseAll() {
                // The erase-all message counts every listed stream, not just the selected ones.
                String message = ConfirmEraseDialogFragment.getDatastreamsEraseMessage(EraseDeviceActivity.this.getBaseContext(), streams.size());
                ConfirmEraseDialogFragment.newInstance(message, "confirm_erase_all")
                        .show(getSupportFragmentManager(), "erase_confirm");
            }

            @Override
            public void onSourceToggled(int position, boolean selected) {
                // The selected flag is set on the copy in streams, never on the widget's own
                // stream object.
                streams.get(position).isSelected = selected;
                if (selected) {
                    selectedIndexes.add(position);
                } else {
                    selectedIndexes.remove(position);
                }

                // With no selection the button is dimmed to half alpha and shows the plain title.
                // Otherwise, for example with 3 selected, the devices plural for 3 is formatted
                // into format_be_erased.
                int size = selectedIndexes.size();
                if (size == 0) {
                    eraseButton.setAlpha(0.5f);
                    eraseButton.setText(R.string.title_erase_data);
                } else {
                    eraseButton.setAlpha(1.0f);
                    Resources resources = getResources();
                    String devices = resources.getQuantityString(R.plurals.devices,
                            size,
                            size);
                    String text = resources.getString(R.string.format_be_erased, devices);
                    eraseButton.setText(text);
                }
            }
        });
        list.setAdapter(adapter);

        eraseButton = (StyledOffsetButton) findViewById(R.id.button_erase);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = selectedIndexes.size();
                // The dimmed button still receives clicks; with nothing selected a click does
                // nothing.
                if (size == 0) {
                    return;
                }
                String message = ConfirmEraseDialogFragment.getDatastreamsEraseMessage(EraseDeviceActivity.this.getBaseContext(), size);
                ConfirmEraseDialogFragment.newInstance(message, "confirm_erase_selection")
                        .show(getSupportFragmentManager(), "erase_confirm");
            }
        });

        // Saved state is used first and the launching intent's extras otherwise, so the ids
        // survive recreation.
        Bundle outState = savedInstanceState;
        if (outState == null) {
            outState = getIntent().getExtras();
        }
        if (outState != null) {
            projectId = outState.getInt("projectId", -1);
            deviceId = outState.getInt("deviceId", -1);
        }

        Project project = getZenbefenApplication().getProject(projectId);
        // Returning here keeps getDevice from running for a missing device.
        if (project == null || !project.containsDevice(deviceId)) {
            finish();
            return;
        }

        Device device = project.getDevice(deviceId);
        String name = device.getName();
        setTitle(TextUtils.isEmpty(name) ? getString(R.string.default_device_name) : name);

        // Without a report widget there is nothing to list and the activity finishes. The else
        // branch keeps the setup below from running.
        ReportingWidget widget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        if (widget == null) {
            finish();
        } else {
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            for (Report report : widget.getReports()) {
                for (ReportSource reportSource : report.getReportSources()) {
                    // Sources with no device ids are skipped. Only sources listing this device add
                    // their streams.
                    int[] deviceIds = reportSource.getDeviceIds();
                    if (deviceIds == null) {
                        continue;
                    }

                    if (ArrayUtils.contains(deviceIds, deviceId)) {
                        for (ReportDataStream dataStream : reportSource.getDataStreams()) {
                            // work on a copy so the selection flag does not touch the widget's stream
                            dataStream = new ReportDataStream(dataStream);
                            dataStream.isSelected = false;

                            // contains compares with ReportDataStream's equals. A stream that
                            // counts as equal under that method and appears in several sources is
                            // listed once, in the position where it was first found.
                            if (!streams.contains(dataStream)) {
                                streams.add(dataStream);
                            }
                        }
                    }
                }
            }

            adapter.setSources(streams, getString(R.string.default_report_source_name));

            // Nothing is selected at first, so the button starts dimmed.
            eraseButton.setAlpha(0.5f);
        }
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();
        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int background = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
        findViewById(R.id.layout_top).setBackgroundColor(background);

        ThemeHelper.applyStyledButton(eraseButton, appTheme, widgetSettings.button.criticalButton);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list the adapter was given.
        streams.clear();
    }

    @Override
    public void onErase(String tag) {
        // Erase-all sends a device-wide action with no stream list.
        if ("confirm_erase_all".equals(tag)) {
            sendServerAction(EraseReportsDataAction.newEraseDeviceDataAction(projectId, deviceId));
        } else if ("confirm_erase_selection".equals(tag)) {
            // The array follows the HashSet's iteration order, not list order. For example, the
            // selection {0, 2} sends the streams at positions 0 and 2.
            int size = selectedIndexes.size();
            ReportDataStream[] dataStreams = new ReportDataStream[size];

            int i = 0;
            for (int position : selectedIndexes) {
                dataStreams[i] = streams.get(position);
                i++;
            }

            sendServerAction(EraseReportsDataAction.newEraseDeviceDataAction(projectId, deviceId, dataStreams));
        }
    }
}
