/*
 * Shows a bottom-sheet wheel picker that lists BLE devices found by a BleScanner and hands the
 * chosen one to the hosting activity. onCreateDialog reads the transport type from saved state or
 * the arguments and builds the scanner before the base class builds the dialog. inflateContent
 * then creates the device adapter and binds the empty-list text and the progress bar, which the
 * scan listener toggles. Scanning starts in onResume and stops in onPause, and the toolbar refresh
 * action or a tap on the empty text restarts it. Closing passes the selected device, if there is
 * one, to an activity that implements BleDeviceSelectedListener, then dismisses the sheet.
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
import com.zenbefen.android.communication.transport.bluetooth.ble.scan.BleScanner;
import com.zenbefen.android.communication.transport.bluetooth.type.TransportType;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.wheel.BluetoothDeviceAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BleScanFragment extends WheelBottomSheetFragment {

    /**
     * Stores the transport type by enum name under "type", the key that onCreateDialog reads and
     * onSaveInstanceState writes, so the type survives recreation.
     */
    public static BleScanFragment newInstance(TransportType transportType) {
        BleScanFragment bluetoothScanFragment = new BleScanFragment();
        Bundle args = new Bundle(1);
        args.putString("type", transportType.name());
        bluetoothScanFragment.setArguments(args);
        return bluetoothScanFragment;
    }

    //---------------------------------------------------------------------------------------
    // Bluetooth
    //---------------------------------------------------------------------------------------

    private BleScanner bleScanner;
    /**
     * Set in onCreateDialog and saved under "type". Falls back to BLE_RAW when neither saved state
     * nor arguments exist.
     */
    private TransportType transportType;

    /**
     * Bound in inflateContent. The scan listener reads this view and progressBar without null
     * checks, so scan callbacks are only expected while the view exists, between onResume and
     * onPause.
     */
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Created in createWheelAdapter. It serves as the wheel's adapter, the store of found devices
     * and the holder of the current selection.
     */
    private BluetoothDeviceAdapter deviceAdapter;

    /**
     * Drives the indicators. The spinner shows while a scan waits for its first result and hides
     * at the first device. The empty text appears only when a finished scan leaves the list with
     * zero items.
     */
    private final BleScanner.ScanListener scanCallback = new BleScanner.ScanListener() {
        @Override
        public void onScanStarted() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, String name) {
            deviceAdapter.addDevice(device, name);
            // The spinner only covers the wait for the first result, so later finds leave it as it
            // is.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScanFinished() {
            progressBar.setVisibility(View.INVISIBLE);
            // The adapter is cleared only in onDestroyView, so devices kept from an earlier scan
            // in the same view keep the empty text hidden after a refresh.
            if (deviceAdapter.getItemsCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScanError(int errorCode) {

        }
    };

    /**
     * Shared by the toolbar refresh action and the empty-list text. A running scan is stopped
     * first so that startScan begins a new scan with the same listener. Devices already listed
     * stay in the adapter.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bleScanner.isScanning()) {
                bleScanner.stopScan();
            }
            bleScanner.startScan(scanCallback);
        }
    };

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        // Keeps the adapter's selection in step with the wheel position, so onCloseClicked reads
        // the device under the wheel.
        deviceAdapter.setSelectedIndex(newIndex);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.title_connect_ble);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        deviceAdapter = new BluetoothDeviceAdapter(context);
        return deviceAdapter;
    }

    /**
     * No extra wheel setup is done, because rows arrive later through onDeviceFound.
     */
    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter wheelAdapter) {

    }

    @Override
    protected void onCloseClicked() {
        // When the adapter has no selected device, or the activity does not implement the
        // listener, nothing is reported, but the close handler still dismisses the sheet.
        BluetoothDevice device = deviceAdapter.getSelectedDevice();
        if (device != null && getActivity() instanceof BleDeviceSelectedListener) {
            ((BleDeviceSelectedListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    protected View inflateContent(LayoutInflater inflater) {
        // Wires the wheel in a set order: create the adapter, run setupWheel, then add the change
        // listener, so onChanged cannot run before deviceAdapter is assigned.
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
                // dismissAllowingStateLoss lets the close action work even after the fragment's
                // state has been saved.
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

        // The refresh icon takes the header text color. mutate() gives this icon its own drawable
        // state, so the color filter does not reach other users of the same icon resource.
        int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());

        ActionMenuItemView refreshView = (ActionMenuItemView) toolbar.findViewById(AppResources.IdResources.action_refresh);
        MenuItem item = refreshView.getItemData();
        Drawable drawable = item.getIcon();
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ProjectStyle style = appTheme.projectStyle;
        // Tints the indeterminate spinner with the project style's loader color and alpha.
        progressBar.getIndeterminateDrawable().
                setColorFilter(appTheme.parseColor(style.getLoaderIndicatorColor(), style.getLoaderIndicatorAlpha()), PorterDuff.Mode.SRC_ATOP);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, and both carry the type under "type".
        // With neither present, or with the key missing, BLE_RAW is used. A stored name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            transportType = TransportType.BLE_RAW;
        } else {
            String transportTypeName = savedInstanceState.getString("type", TransportType.BLE_RAW.name());
            transportType = TransportType.valueOf(transportTypeName);
        }

        // onResume calls startScan on this scanner, and onCreateDialog runs before onResume, so
        // the scanner exists on the first resume.
        bleScanner = new BleScanner(getContext(), transportType);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("type", transportType.name());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's devices and the scanner are dropped with the view. A rebuilt dialog gets a
        // new scanner from onCreateDialog.
        deviceAdapter.clear();
        bleScanner = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning is tied to visibility: it starts on every resume and stops on every pause.
        bleScanner.startScan(scanCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        bleScanner.stopScan();
    }

    /**
     * Implemented by the host activity to receive the selected device when the sheet is closed.
     */
    public interface BleDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }

}
