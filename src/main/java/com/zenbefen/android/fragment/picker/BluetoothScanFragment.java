/*
 * Shows a bottom-sheet wheel picker of classic Bluetooth devices found by a BluetoothScanner and
 * hands the chosen device to the hosting activity. The scanner is built in onCreateDialog with the
 * scan listener fixed at construction. It is registered with the context and started in onResume,
 * then stopped and unregistered in onPause. Scan callbacks fill the BluetoothDeviceAdapter and
 * toggle the progress bar and empty-list text bound in inflateContent. The toolbar actions either
 * restart the scan or report the selection and dismiss the sheet.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.communication.transport.bluetooth.classic.scan.BluetoothScanner;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.wheel.BluetoothDeviceAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BluetoothScanFragment extends WheelBottomSheetFragment {

    //---------------------------------------------------------------------------------------
    // Bluetooth
    //---------------------------------------------------------------------------------------

    private BluetoothScanner bluetoothScanner;

    private TextView emptyView;
    private ProgressBar progressBar;

    private BluetoothDeviceAdapter deviceAdapter;

    /**
     * The scanner takes this listener in its constructor, so it must exist before onCreateDialog
     * runs. Initialising it as a field guarantees that.
     */
    private BluetoothScanner.ScanListener scanCallback = new BluetoothScanner.ScanListener() {
        @Override
        public void onScanStarted() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, String name, short rssi) {
            // The signal strength is not used; only the device and its name reach the list.
            deviceAdapter.addDevice(device, name);
            // The spinner only covers the wait for the first result, so later finds leave it
            // alone.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScanFinished() {
            progressBar.setVisibility(View.INVISIBLE);
            // Devices kept from an earlier scan keep the empty text hidden, because the adapter is
            // cleared only in onDestroyView.
            if (deviceAdapter.getItemsCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // stopScan is called even when no scan is running, so a refresh always begins a new
            // scan. Devices already listed stay in the adapter.
            bluetoothScanner.stopScan();
            bluetoothScanner.startScan();
        }
    };

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        // Keeps the adapter's selection in step with the wheel, so onCloseClicked reads the device
        // under the wheel.
        deviceAdapter.setSelectedIndex(newIndex);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.title_connect_bluetooth);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        deviceAdapter = new BluetoothDeviceAdapter(context);
        return deviceAdapter;
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter wheelAdapter) {

    }

    @Override
    protected void onCloseClicked() {
        BluetoothDevice device = deviceAdapter.getSelectedDevice();
        // With no selected device, or an activity that does not implement the listener, nothing is
        // reported, but the sheet is still dismissed.
        if (device != null && getActivity() instanceof BluetoothDeviceSelectedListener) {
            ((BluetoothDeviceSelectedListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    protected View inflateContent(LayoutInflater inflater) {
        // Wires the wheel in a set order: create the adapter, run setupWheel, then add the change
        // listener, so onChanged never runs before deviceAdapter is assigned.
        View content = inflater.inflate(AppResources.LayoutResources.fr_bluetooth_scan, null);

        wheel = (WheelView) content.findViewById(AppResources.IdResources.wheel);
        wheelAdapter = createWheelAdapter(inflater.getContext());
        wheel.setViewAdapter(wheelAdapter);
        setupWheel(wheel, wheelAdapter);
        wheel.addChangingListener(this);

        emptyView = (TextView) content.findViewById(AppResources.IdResources.text_empty_scan);
        // Stays hidden until a scan finishes with no devices. Tapping it runs the scan again.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(refreshClickListener);

        progressBar = (ProgressBar) content.findViewById(AppResources.IdResources.progress);

        return content;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(AppResources.DialogLayoutResources.bluetooth_scan);
        ActionMenuItemView refresh = (ActionMenuItemView) toolbar.findViewById(AppResources.IdResources.action_refresh);
        refresh.setOnClickListener(refreshClickListener);

        ActionMenuItemView close = (ActionMenuItemView) toolbar.findViewById(AppResources.IdResources.action_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
                // dismissAllowingStateLoss lets the close action work after the fragment's state
                // has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void applyThemeStyle(View view, AppTheme appTheme) {
        super.applyThemeStyle(view, appTheme);

        //apply text style for no devices view
        ThemeManager.getInstance().applyTextStyle(emptyView,
                appTheme, appTheme.getTextStyle(appTheme.widgetSettings
                        .body.getLabelTextStyle()));

        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.IdResources.toolbar);

        // The refresh icon takes the header text color. mutate() keeps the color filter from
        // reaching other users of the same icon resource.
        int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());

        ActionMenuItemView refreshView = (ActionMenuItemView) toolbar.findViewById(AppResources.IdResources.action_refresh);
        MenuItem item = refreshView.getItemData();
        Drawable drawable = item.getIcon();
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ProjectStyle style = appTheme.projectStyle;
        progressBar.getIndeterminateDrawable().
                setColorFilter(appTheme.parseColor(style.getLoaderIndicatorColor(), style.getLoaderIndicatorAlpha()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No arguments or saved state are read here; the scanner needs only the listener.
        bluetoothScanner = new BluetoothScanner(scanCallback);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's devices and the scanner are dropped with the view. onCreateDialog builds a
        // new scanner when the dialog is rebuilt.
        deviceAdapter.clear();
        bluetoothScanner = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // register is called before startScan, and onPause undoes both in the reverse order, so
        // each resume and pause pair stays balanced.
        bluetoothScanner.register(getContext());
        bluetoothScanner.startScan();
        // Sets the indicators right away instead of waiting for onScanStarted. When devices from
        // an earlier scan are still listed, the indicators keep their previous state.
        if (deviceAdapter.getItemsCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bluetoothScanner.stopScan();
        bluetoothScanner.unregister(getContext());
    }

    /**
     * Implemented by the host activity to receive the selected device when the sheet is closed.
     */
    public interface BluetoothDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }

}
