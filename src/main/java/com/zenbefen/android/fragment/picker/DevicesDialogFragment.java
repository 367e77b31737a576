/*
 * Lets the user pick one of a project's devices on a wheel and reports the pick, together with the
 * menu id, to the host activity. The project id, menu id, current device id and an optional list
 * of allowed device ids travel through the arguments and the saved state under the same keys.
 * setupWheel resolves the allowed ids, lists the matching project devices in project order,
 * records each row's device id in devicePositions and selects the current device's row. onChanged
 * keeps deviceId in step with the wheel, and onCloseClicked sends it to a DeviceChosenListener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.widget.wheel2.TextWheelAdapter;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class DevicesDialogFragment extends WheelBottomSheetFragment {

    /**
     * Sent back as the widget id. When no id list is given, it also locates the DeviceSelector
     * widget that supplies the allowed ids.
     */
    private int menuId;
    private int projectId;
    /**
     * Starts as the passed id. setupWheel's fallback and onChanged update it, and onCloseClicked
     * reports it.
     */
    private int deviceId;

    /**
     * Maps a wheel row index to a device id. setupWheel fills it in row order.
     */
    private SparseIntArray devicePositions = new SparseIntArray();
    /**
     * Ids allowed on the wheel. Null means setupWheel takes them from the DeviceSelector widget
     * found by menuId.
     */
    private ArrayList<Integer> deviceIds = null;

    /**
     * Without an id list, setupWheel takes the allowed ids from the project's widget for menuId.
     */
    public static DevicesDialogFragment newInstance(Project project, int menuId, int deviceId)   {
        DevicesDialogFragment dialogFragment = new DevicesDialogFragment();
        Bundle args = new Bundle(3);
        args.putInt("project_id", project.getId());
        args.putInt("menu_id", menuId);
        args.putInt("dev_id", deviceId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * The given list limits the wheel to those ids. It is kept in the arguments, so it survives
     * recreation.
     */
    public static DevicesDialogFragment newInstance(Project project, ArrayList<Integer> deviceIds, int menuId, int deviceId)   {
        DevicesDialogFragment dialogFragment = new DevicesDialogFragment();
        Bundle args = new Bundle(4);
        args.putInt("project_id", project.getId());
        args.putInt("menu_id", menuId);
        args.putInt("dev_id", deviceId);
        args.putIntegerArrayList("dev_ids", deviceIds);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments. When both are null, the ids keep their
        // default of 0 and deviceIds stays null.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            menuId = savedInstanceState.getInt("menu_id");
            projectId = savedInstanceState.getInt("project_id");
            deviceId = savedInstanceState.getInt("dev_id", 0);
            deviceIds = savedInstanceState.getIntegerArrayList("dev_ids");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("project_id", projectId);
        savedInstanceState.putInt("menu_id", menuId);
        savedInstanceState.putInt("dev_id", deviceId);
        // A null deviceIds is saved as null, so a recreated dialog looks the widget up again.
        savedInstanceState.putIntegerArrayList("dev_ids", deviceIds);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.action_choose_device);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        return new TextWheelAdapter(context);
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter wheelAdapter) {
        ZenbefenApplication app = (ZenbefenApplication) getActivity().getApplication();
        // With no project for projectId, the wheel gets no items, row 0 is selected and deviceId
        // keeps its value.
        Project project = app.getProject(projectId);

        int deviceIndexToSelect = -1;

        TextWheelAdapter textWheelAdapter = (TextWheelAdapter) wheelAdapter;
        if (project != null) {
            if (deviceIds == null) {
                // The widget under menuId is cast to DeviceSelector. A missing widget gives an
                // empty id list and therefore an empty wheel.
                DeviceSelector deviceSelectorWidget = (DeviceSelector) project.getWidget(menuId);
                if (deviceSelectorWidget != null) {
                    deviceIds = deviceSelectorWidget.getDeviceIds();
                } else {
                    deviceIds = new ArrayList<>();
                }
            }

            ArrayList<Device> devices = project.getDevices();
            ArrayList<String> deviceList = new ArrayList<>(devices.size());

            // counter counts only listed devices, so it is the wheel row, not the index in the
            // project list. Example: project devices 4, 7 and 9 with allowed ids {9, 4} give row 0
            // mapped to 4 and row 1 mapped to 9, and a current deviceId of 9 selects row 1.
            int counter = 0;
            for (Device device : devices) {
                int deviceId = device.getId();

                if (deviceIds.contains(deviceId)) {
                    // A device with a null or empty name is shown with the default device name
                    // string.
                    if (TextUtils.isEmpty(device.getName())) {
                        deviceList.add(getString(AppResources.StringResources.default_device_name));
                    } else {
                        deviceList.add(device.getName());
                    }
                    devicePositions.put(counter, deviceId);
                    if (deviceId == this.deviceId) {
                        deviceIndexToSelect = counter;
                    }
                    counter++;
                }
            }

            textWheelAdapter.setItems(deviceList);
        }

        // When the current device is not listed, row 0 is selected and deviceId falls back to the
        // device shown in row 0, if there is one.
        if (deviceIndexToSelect == -1) {
            deviceIndexToSelect = 0;
            if (devicePositions.size() > 0) {
                deviceId = devicePositions.get(0);
            }
        }

        // The adapter selection and the wheel position are set together, so they start in step.
        textWheelAdapter.setSelectedIndex(deviceIndexToSelect);
        wheel.setCurrentItem(deviceIndexToSelect);
    }

    @Override
    protected void onCloseClicked() {
        // deviceId is reported even if the user never moved the wheel. Without a listener
        // activity, nothing is sent.
        if (getActivity() instanceof DeviceChosenListener) {
            ((DeviceChosenListener) getActivity()).onDeviceChosen(menuId, deviceId);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        ((TextWheelAdapter) wheelAdapter).setSelectedIndex(newIndex);
        // A row missing from devicePositions yields 0.
        deviceId = devicePositions.get(newIndex, 0);
    }

    /**
     * widgetId receives the menuId the dialog was created with.
     */
    public interface DeviceChosenListener {
        void onDeviceChosen(int widgetId, int deviceId);
    }

}
