/*
 * Keeps widget values in step with pin and device-selector changes. handleAction reacts to
 * outgoing actions: a selector change lets the widgets bound to that selector react and queue
 * follow-up actions, and a written value is copied to the other widgets on the same pin.
 * handleMessage applies an incoming message to the widgets of an active project and gathers one
 * SyncValueResponse per changed widget into a CombinedResponse. Helpers from WidgetHelperRegistry
 * decide whether each widget accepts a value.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.WidgetHelperRegistry;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.NumberParser;

import java.util.LinkedList;
import java.util.List;

final class HardwareSyncHandler extends HandlerRegistry.BaseHandler {

    @Override
    public boolean handleAction(ServerAction serverAction, CommunicationService service) {
        ZenbefenApplication app = service.application;
        // Only DeviceSelectorUpdateAction and WriteValueAction have side effects; any other action
        // falls straight through to return true.
        if (serverAction instanceof DeviceSelectorUpdateAction) {
            DeviceSelectorUpdateAction action = (DeviceSelectorUpdateAction) serverAction;

            int projectId = action.getProjectId();
            Project project = app.getProject(projectId);
            if (project != null) {
                int deviceSelectorId = action.getDeviceSelectorId();
                // Widgets are looked up with the selector's id as their target id.
                List<Widget> widgets = project.getWidgetsByTargetId(deviceSelectorId);
                if (!widgets.isEmpty()) {
                    LinkedList<ServerAction> actions = new LinkedList<>();

                    // id is the newly selected device id, passed to each widget along with the
                    // project id and the shared action list.
                    int id = action.getDeviceId();
                    for (Widget widget : widgets) {
                        // Widgets whose type does not support selector selection, and NoPinWidget
                        // instances, are skipped; MultiTargetWidget also receives the selector id,
                        // which TargetWidget does not.
                        if (widget.getType().isSelectorSelectionSupported()
                                && !(widget instanceof NoPinWidget)) {
                            if (widget instanceof TargetWidget) {
                                ((TargetWidget) widget).onSelectorTargetChanged(id, projectId, actions);
                            } else if (widget instanceof MultiTargetWidget) {
                                ((MultiTargetWidget) widget).onSelectorTargetChanged(deviceSelectorId, id, projectId, actions);
                            }
                        }
                    }

                    // Queued actions are sent together through sendActionsDelayed with a delay
                    // argument of 10 rather than one by one.
                    if (!actions.isEmpty()) {
                        service.sendActionsDelayed(actions, 10L);
                    }

                    // The broadcast goes out whenever at least one widget targets the selector,
                    // even if no action was queued, so listeners can refresh the widgets for that
                    // target.
                    Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
                    intent.putExtra("widgetTarget", deviceSelectorId);
                    service.sendBroadcast(intent);
                }
            }

        } else if (serverAction instanceof WriteValueAction) {
            WriteValueAction action = (WriteValueAction) serverAction;
            Project project = app.getProject(action.getProjectId());
            if (project != null) {
                int deviceId = action.getDeviceId();
                PinType pinType = action.getPinType();
                int pinIndex = action.getPinIndex();
                String value = action.getValue();

                List<Widget> widgets = project.findWidgetsByPinAndTargetId(deviceId, pinType, pinIndex, true);
                // A single match is left alone; only with two or more matches are the others
                // updated.
                if (widgets.size() > 1) {
                    WidgetHelperRegistry registry = service.application.widgetHelperRegistry;
                    LinkedList<Integer> updatedWidgets = new LinkedList<>();
                    for (Widget widget : widgets) {
                        int id = widget.getId();
                        // The widget that issued the write is skipped; e.g. widgets 4, 9 and 12 on
                        // the same pin with a write from 9 update 4 and 12, each only if its
                        // helper accepts the value.
                        if (id == action.getWidgetId()) {
                            continue;
                        }
                        // The widget's helper gets the final say; a widget whose helper rejects
                        // the value keeps its state and is left out of the broadcast.
                        if (registry.getHelperFor(widget).canHandleCommand(project, widget, deviceId, pinType, pinIndex, value)) {
                            widget.setValue(deviceId, pinType, pinIndex, value, true);

                            updatedWidgets.add(id);
                        }
                    }
                    if (!updatedWidgets.isEmpty()) {
                        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        // The Integer list is unboxed into an int[] extra for the receiver.
                        intent.putExtra("widgetsIds", org.apache.commons.lang3.ArrayUtils.toPrimitive(updatedWidgets.toArray(new Integer[updatedWidgets.size()])));
                        service.sendBroadcast(intent);
                    }
                }
            }
        }

        // Always reports agreement, whatever happened above.
        return true;
    }

    @Override
    public ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service) {
        ZenbefenApplication app = service.application;
        // The body is parsed into project id, device id, pin type, pin index, mode and value
        // fields.
        HardwareMessage hardwareMessage = new HardwareMessage(serverMessage.getBody());

        Project project = app.getProject(hardwareMessage.projectId);

        CombinedResponse response = new CombinedResponse(serverMessage.getActionId());

        // Messages for unknown or inactive projects yield an empty CombinedResponse and leave
        // widget state untouched.
        if (project == null || !project.isActive()) {
            return response;
        }

        // Action id 25 selects the mode-dependent branches; every other id takes the generic
        // branch at the end.
        boolean fromSync = serverMessage.getActionId() == 25;

        WidgetHelperRegistry registry = service.application.widgetHelperRegistry;

        if (fromSync) {
            // Mode 'u' treats pinIndex as a widget id and only touches a DeviceSelector widget.
            if (hardwareMessage.mode == 'u') {
                if (hardwareMessage.pinValue != null) {
                    Widget widget = project.getWidget(hardwareMessage.pinIndex);
                    if (widget instanceof DeviceSelector) {
                        DeviceSelector deviceSelector = (DeviceSelector) widget;
                        // An unparsable value becomes -1 and is applied only if -1 is in the
                        // selector's device list; e.g. value "7" with device ids [3, 7] sets the
                        // selection and adds one response, while "x" with the same list does
                        // nothing.
                        int id = NumberParser.parseInt(hardwareMessage.pinValue, -1);
                        if (deviceSelector.getDeviceIds().contains(id)) {
                            deviceSelector.setValue(hardwareMessage.pinValue);
                            // This response carries no pin type or index, unlike the pin-based
                            // branches.
                            response.add(new SyncValueResponse(serverMessage.getMessageId(), project.getId(),
                                    deviceSelector.getId(), hardwareMessage.pinValue));
                        }
                    }
                }
            } else if (hardwareMessage.mode == 'm') {
                // Mode 'm' limits updates to MultipleValueWidget instances and the branch below
                // handles every other mode for the remaining widgets, so one sync message never
                // changes both kinds on the same pin.
                List<Widget> widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId, hardwareMessage.pinType,
                        hardwareMessage.pinIndex, true);
                for (Widget widget : widgets) {
                    if (widget instanceof MultipleValueWidget) {
                        if (registry.getHelperFor(widget).canHandleCommand(project, widget, hardwareMessage.deviceId, hardwareMessage.pinType,
                                hardwareMessage.pinIndex, hardwareMessage.pinValue)) {
                            // setValue runs before the response is created, so the local model
                            // already holds the value that is reported.
                            widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex,
                                    hardwareMessage.pinValue, true);

                            SyncValueResponse valueResponse = new SyncValueResponse(serverMessage.getMessageId(), project.getId(),
                                    widget.getId(), hardwareMessage.pinValue);
                            // Pin type and index are attached so the receiver can tell which pin
                            // of the widget changed.
                            valueResponse.setPinType(hardwareMessage.pinType);
                            valueResponse.setPinIndex(hardwareMessage.pinIndex);

                            response.add(valueResponse);
                        }
                    }
                }
            } else {
                List<Widget> widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId, hardwareMessage.pinType,
                        hardwareMessage.pinIndex, true);
                for (Widget widget : widgets) {
                    if (!(widget instanceof MultipleValueWidget)) {
                        if (registry.getHelperFor(widget).canHandleCommand(project, widget, hardwareMessage.deviceId, hardwareMessage.pinType,
                                hardwareMessage.pinIndex, hardwareMessage.pinValue)) {
                            widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex,
                                    hardwareMessage.pinValue, true);

                            SyncValueResponse valueResponse = new SyncValueResponse(serverMessage.getMessageId(), project.getId(),
                                    widget.getId(), hardwareMessage.pinValue);
                            valueResponse.setPinType(hardwareMessage.pinType);
                            valueResponse.setPinIndex(hardwareMessage.pinIndex);

                            response.add(valueResponse);
                        }
                    }
                }
            }
        } else {
            // Outside action id 25 the widget class is not filtered: every widget on the pin whose
            // helper accepts the value is updated and reported.
            List<Widget> widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId, hardwareMessage.pinType,
                    hardwareMessage.pinIndex, true);
            for (Widget widget : widgets) {
                if (registry.getHelperFor(widget).canHandleCommand(project, widget, hardwareMessage.deviceId, hardwareMessage.pinType,
                        hardwareMessage.pinIndex, hardwareMessage.pinValue)) {
                    widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex,
                            hardwareMessage.pinValue, true);

                    SyncValueResponse valueResponse = new SyncValueResponse(serverMessage.getMessageId(), project.getId(),
                            widget.getId(), hardwareMessage.pinValue);
                    valueResponse.setPinType(hardwareMessage.pinType);
                    valueResponse.setPinIndex(hardwareMessage.pinIndex);

                    response.add(valueResponse);
                }
            }
        }

        return response;
    }

}
