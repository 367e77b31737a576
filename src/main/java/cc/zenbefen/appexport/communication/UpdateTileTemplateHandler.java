/*
 * Answers a tile template update message with an OK response that forwards the message body
 * unchanged. For an UpdateDeviceTilesTemplateAction, it also tags the response with the project
 * id, then looks up the project, the DeviceTiles widget and the template by their ids. It then
 * clears the stored setting of each device in that template in App.DevicePreferences.
 * TileDeviceChecker reads the same kind of per-device setting to find a device's tile template.
 */
package cc.zenbefen.appexport.communication;

import cc.zenbefen.appexport.App;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.HandlerRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

public class UpdateTileTemplateHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction action, CommunicationService appService) {
        // The status is OK whatever the action type, and whether or not any lookup below succeeds.
        ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK);

        // Forward body
        response.setBody(message.getBody());

        if (action instanceof UpdateDeviceTilesTemplateAction) {
            UpdateDeviceTilesTemplateAction updateDeviceTilesTemplateAction = (UpdateDeviceTilesTemplateAction) action;
            int projectId = updateDeviceTilesTemplateAction.getProjectId();
            response.setProjectId(projectId);

            int widgetId = updateDeviceTilesTemplateAction.getWidgetId();
            int tileTemplateId = updateDeviceTilesTemplateAction.getTileTemplateId();
            // A missing project, a widget that is not DeviceTiles, or an unknown template id ends
            // the work quietly, and the same response is returned.
            Project project = appService.application.getProject(projectId);
            if (project != null) {
                Widget widget = project.getWidget(widgetId);
                if (widget instanceof DeviceTiles) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;
                    TileTemplate tileTemplate = deviceTiles.getTemplateById(tileTemplateId);
                    if (tileTemplate != null) {
                        //clear the stored settings of the template's devices
                        App.DevicePreferences devicePreferences = (App.DevicePreferences) appService.application.appPreferences;
                        // Each device id listed in the template has its setting removed, including
                        // devices already listed before this update.
                        for (Integer deviceId : tileTemplate.getDeviceIds()) {
                            devicePreferences.removeDeviceSetting(deviceId);
                        }
                    }
                }
            }
        }

        return response;
    }

}
