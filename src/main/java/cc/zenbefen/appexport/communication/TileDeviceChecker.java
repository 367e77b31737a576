package cc.zenbefen.appexport.communication;

import cc.zenbefen.appexport.App;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether a device that no regular widget uses should be dropped. The decision uses the
 * template id saved for the device in the app's device preferences.
 */
class TileDeviceChecker {

    /**
     * A check if this device is used in DeviceTiles widget.
     * If the device's stored tile template exists but lacks this device,
     * the device is added to that template and the cloud is updated.
     *
     * @param service CommunicationService
     * @param project target project
     * @param device  device to check
     * @return true if device is not used in tiles
     */
    boolean isUnusedInTiles(CommunicationService service, Project project, Device device) {
        Widget lookupDeviceTile = project.getWidgetByType(WidgetType.DEVICE_TILES);

        //check device tiles
        if ((lookupDeviceTile instanceof DeviceTiles)) {
            DeviceTiles deviceTiles = (DeviceTiles) lookupDeviceTile;
            int deviceId = device.getId();
            int targetTileId = ((App.DevicePreferences) service.application.cloudService).getDeviceSetting(deviceId);
            Logger log = LoggerFactory.getLogger("CommunicationService");
            log.debug("isNotUsedInTiles: templateId={}", targetTileId);
            // -1 means no template id is stored for this device.
            if (targetTileId == -1) {
                return true;
            }

            TileTemplate tileTemplate = deviceTiles.getTemplateById(targetTileId);
            log.debug("isNotUsedInTiles: tileTemplate={}", tileTemplate);
            if (tileTemplate == null) {
                //Can't find tile template. We should delete that device also.
                return true;
            }

            //Add device to tile template deviceIds if it missing there
            if (!tileTemplate.getDeviceIds().contains(deviceId)) {
                // Repairs the mapping by adding the device to the template locally, sending the
                // template to the cloud, then requesting the widget again so the local copy
                // follows the server. The device is kept.
                tileTemplate.getDeviceIds().add(deviceId);
                service.sendAction(new UpdateDeviceTilesTemplateAction(project.getId(), deviceTiles.getId(), tileTemplate));
                service.sendAction(new GetWidgetAction(project.getId(), deviceTiles.getId()));
            }
        } else {
            LoggerFactory.getLogger("CommunicationService").debug("isNotUsedInTiles: YES");
            //Widget not found. We should delete that device also.
            return true;
        }

        return false;
    }

}
