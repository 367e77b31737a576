/*
 * Device selector binding that runs the parent binding, recolours the icon, and then fills the
 * value text with the selected device or the hint. In any-device mode the selected id must exist
 * in the project and in the selector's device list. Otherwise the project must have a connected
 * device, and the id must also be among the connected ones.
 */
package cc.zenbefen.export.widgets;

import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.EntityUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.controls.DeviceSelectorWidget;

public class DeviceSelectorBinder extends DeviceSelectorWidget {

    /**
     * Fixed at construction; chooses which of the two selection rules onWidgetBound applies.
     */
    private final boolean anyDevice;

    public DeviceSelectorBinder(boolean anyDevice) {
        this.anyDevice = anyDevice;
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);

        DeviceSelector deviceSelector = (DeviceSelector) widget;
        updateIconColor(view, deviceSelector);

        TextView textView = view.findViewById(AppResources.IdResources.value);
        if (anyDevice) {
            // A value that can't be parsed becomes -1 and shows the hint. For example, value "7"
            // with device 7 in both the project and the selector list shows device 7's text.
            int deviceId = NumberParser.parseInt(deviceSelector.getValue(), -1);
            if (deviceId != -1 && project.containsDevice(deviceId) && deviceSelector.getDeviceIds().contains(deviceId)) {
                setDeviceText(textView, project.getDevice(deviceId), deviceSelector);
            } else {
                setHintText(textView, deviceSelector.getHint(), deviceSelector);
            }
        } else if (EntityUtils.hasConnectedDevice(project, false)) {
            // The fallback here is 0, not -1. Any id outside the connected set is turned into -1,
            // so "abc" parses to 0 and shows the hint unless 0 is a connected device id.
            int currentDeviceId = NumberParser.parseInt(deviceSelector.getValue(), 0);
            if (!EntityUtils.getConnectedDeviceIds(project, false).contains(currentDeviceId)) {
                currentDeviceId = -1;
            }

            if (currentDeviceId != -1 && project.containsDevice(currentDeviceId) && deviceSelector.getDeviceIds().contains(currentDeviceId)) {
                setDeviceText(textView, project.getDevice(currentDeviceId), deviceSelector);
            } else {
                setHintText(textView, deviceSelector.getHint(), deviceSelector);
            }
        } else {
            // With no connected device in the project, the hint is shown whatever the stored value
            // is.
            setHintText(textView, deviceSelector.getHint(), deviceSelector);
        }
    }

}
