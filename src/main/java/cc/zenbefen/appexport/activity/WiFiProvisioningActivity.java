/*
 * Fills in the parent Wi-Fi provisioning flow from resources: contact URI, device SSID, indicator
 * text and colour, and whether board verification is on. It adds an optional vendor check to board
 * verification. When configuration finishes during the add-tile flow and no template was chosen
 * yet, it looks up the board's template id among the project's device tile templates. If a match
 * is found, it stores that template for the device through the cloud service's device preferences.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.activity.BaseProvisioningActivity;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

public class WiFiProvisioningActivity extends BaseProvisioningActivity {

    @Override
    protected String getContactUri() {
        return getString(R.string.contact_uri);
    }

    @Override
    protected void loadState(Bundle savedInstanceState) {
    }

    @Override
    protected String getDeviceSsid() {
        return getString(R.string.device_ssid);
    }

    @Override
    protected String getDeviceIndicatorDescription() {
        return getString(R.string.device_indicator_decription);
    }

    @Override
    protected int getDeviceIndicatorColor() {
        return ContextCompat.getColor(this, R.color.device_indicator_color);
    }

    @Override
    protected boolean isBoardVerificationEnabled() {
        return getResources().getBoolean(R.bool.verify_board);
    }

    @Override
    protected boolean isAnyDeviceAllowed() {
        // Any-device mode needs two things: board verification is enabled and the launch action is
        // exactly "cc.zenbefen.appexport.ANY_DEVICE". A missing intent or a different action gives
        // false.
        if (!isBoardVerificationEnabled()) {
            return false;
        }
        Intent intent = getIntent();
        if (intent == null) return false;
        return TextUtils.equals(intent.getAction(), "cc.zenbefen.appexport.ANY_DEVICE");
    }

    @Override
    protected boolean verifyBoardInfo(BoardInfo boardInfo) {
        // When company verification is on, the board's vendor must equal company_name, ignoring
        // case, or verification fails before the parent's checks run. A null vendor also fails,
        // because equalsIgnoreCase returns false for null.
        if (getResources().getBoolean(R.bool.verify_company_info)) {
            if (!getString(R.string.company_name).equalsIgnoreCase(boardInfo.getVendor())) {
                log.debug("verifyBoardInfo: vendor verification FAILED");
                return false;
            }
        }
        return super.verifyBoardInfo(boardInfo);
    }

    @Override
    protected void onConfigDone() {
        // The parent's completion runs first. The template mapping below only adds a device
        // setting on top of it.
        super.onConfigDone();

        //add tiles flow, need mapping by template_id
        if (isAddTileFlow() && templateId == null) {
            String boardTemplateId = boardInfo.getTemplateId();
            // A board without a template id leaves the device with no stored template.
            if (TextUtils.isEmpty(boardTemplateId)) {
                return;
            }

            ZenbefenApplication app = getZenbefenApplication();
            Project project = app.getProject(projectId);
            // Each missing piece (project, device tiles widget, or matching template) quietly ends
            // the mapping with nothing stored.
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget != null) {
                    DeviceTiles tiles = (DeviceTiles) widget;
                    TileTemplate template = tiles.getTemplateByID(boardTemplateId);
                    if (template != null) {
                        // The cloud service is cast to App.DevicePreferences, and the template is
                        // stored under the device id being provisioned.
                        App.DevicePreferences devicePreferences = (App.DevicePreferences) app.cloudService;
                        devicePreferences.setDeviceSetting(deviceId, template.getId());
                    }
                }
            }
        }

    }
}
