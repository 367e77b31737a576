/*
 * Shared preparation step run after a project arrives from the server. It registers the push
 * token, restores per-project widget state kept by the push helper, and starts the Bluetooth links
 * the project needs. Subclasses such as GetSharedProjectHandler call prepareProject once the
 * project has its final id and is stored in the application, because the push-helper lookups below
 * are keyed by that id. The widget loop, the Bluetooth block and the serial block run in that
 * order, and each is independent of the others.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ble.BaseBleTransport;
import com.zenbefen.android.communication.transport.impl.bluetooth.BluetoothSerialTransport;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.util.SystemHelper;

import java.util.List;

abstract class ProjectSyncHandler extends HandlerRegistry.BaseHandler {

    protected void prepareProject(CommunicationService cs, Project project) {
        cs.registerPushToken(project);

        final ZenbefenApplication app = cs.application;
        int projectId = project.getId();
        app.pushHelper.setProjectName(projectId, project.getName());
        // Each widget is matched on its type. Types without a case here are left untouched.
        List<Widget> widgets = project.getAllWidgets();
        for (Widget widget : widgets) {

            WidgetType type = widget.getType();
            switch (type) {
                case TABS: {
                    int value = app.pushHelper.getTab(projectId);
                    // A negative stored tab is ignored and the widget keeps its own value. A value
                    // such as 2 is written to the widget as the string "2".
                    if (value >= 0) {
                        Tabs tabs = ((Tabs) widget);
                        tabs.setValue(String.valueOf(value));
                    }
                    break;
                }
                case ENHANCED_GRAPH: {
                    SuperGraph graph = (SuperGraph) widget;
                    GraphPeriod period = app.pushHelper.getSuperGraphPeriod(projectId,
                            widget.getId());
                    // The saved period is applied only when the graph reports it as selected
                    // through isPeriodSelected; otherwise the graph keeps its current period.
                    if (period != null) {
                        if (graph.isPeriodSelected(period)) graph.setPeriod(period);
                    }
                    break;
                }
                case LOGGER: {
                    GraphPeriod period = app.pushHelper.getHistoryPeriod(projectId,
                            widget.getId());
                    // Unlike the enhanced graph, a history graph takes any non-null stored period
                    // without a further check.
                    if (period != null) {
                        HistoryGraph graph = (HistoryGraph) widget;
                        graph.setPeriod(period);
                    }

                    break;
                }
                case NOTIFICATION: {
                    Notification notification = ((Notification) widget);
                    String soundUri = notification.getSoundUri();
                    // Each notification widget found causes one showNotification call with its
                    // sound URI, so a project with two such widgets calls it twice.
                    app.showNotification(projectId, soundUri);
                    break;
                }
            }
        }

        // Only the widget returned by getWidgetByType is used. connect is skipped when
        // isBluetoothConnected is true, so repeated syncs don't reconnect.
        if (project.containsWidgetType(WidgetType.BLUETOOTH)) {
            if (SystemHelper.hasBleFeature(app)) {
                Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(
                        WidgetType.BLUETOOTH);
                if (bluetooth != null) {
                    BaseBleTransport transport = cs.getBleTransport(project);

                    if (transport != null) {
                        if (!transport.isBluetoothConnected()) {
                            transport.connect(project, bluetooth.getName(), bluetooth.getTargetId());
                        }
                    }
                }
            }
        }

        // Serial activation needs the project to be active as well as the BLE feature. A transport
        // that is already active gets no second ActivateAction, and a null transport or a missing
        // widget skips the step.
        if (project.isActive() && project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL) && SystemHelper.hasBleFeature(app) ) {
            BluetoothSerial bluetoothSerial = (BluetoothSerial) project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
            if (bluetoothSerial != null) {
                BluetoothSerialTransport transport = cs.getBluetoothSerialTransport(project);
                if (transport != null) {
                    if (!transport.isActive()) {
                        transport.sendAction(new ActivateAction(project.getId()));
                    }
                }
            }
        }
    }
}
