/*
 * Process-wide holder for the loaded board models, created eagerly as a single instance. load
 * replaces the model list from assets and rebuilds a parallel list of names used by hasModel;
 * until load runs, both lists are empty. The widget lookups resolve a widget to its model:
 * children of a device tiles widget use their tile template's board type, and other widgets go
 * through a target id that stands for a device, a tag or a device selector.
 */
package com.zenbefen.android.model.boards;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

public final class HardwareModelsManager {

    private static HardwareModelsManager INSTANCE = new HardwareModelsManager();
    private List<HardwareModel> models;

    /**
     * Mirrors the model names for hasModel, which matches exactly and case-sensitively, unlike
     * find, which ignores case.
     */
    private ArrayList<String> boardNames;

    private HardwareModelsManager() {
        models = new ArrayList<>();
        boardNames = new ArrayList<>();
    }

    public static HardwareModelsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finds provided name in models.
     *
     * @param boardName mode name to look for.
     * @return null if not found, otherwise - model.
     */
    public HardwareModel find(String boardName) {
        for (HardwareModel model : models) {
            if (model.getName().equalsIgnoreCase(boardName)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Falls back to the first loaded model when no name matches exactly; with no models loaded,
     * models.get(0) throws IndexOutOfBoundsException, so call this only after load has returned
     * models.
     */
    public HardwareModel pickFirst(String boardName) {
        for (HardwareModel model : models) {
            if (boardName.equals(model.getName())) {
                return model;
            }
        }
        return models.get(0);
    }

    public List<HardwareModel> load(ZenbefenApplication application) {
        models = BoardsLoader.loadModels(application.getAssets(), application.isDebug());
        // The names are rebuilt together with the model list so that hasModel and find agree on
        // which boards exist.
        boardNames.clear();
        for (HardwareModel model : models) {
            boardNames.add(model.getName());
        }
        return models;
    }

    public List<HardwareModel> getModels() {
        return models;
    }

    public boolean hasModels() {
        return models != null && !models.isEmpty();
    }

    public boolean hasModel(String boardName) {
        return boardNames.contains(boardName);
    }

    public Pin getPinByWidget(Project project, OnePinWidget pinWidget) {
        // A negative index or missing type means no pin is assigned, so null is returned before
        // any model lookup.
        if (pinWidget.getPinIndex() < 0 || pinWidget.getPinType() == null)
            return null;

        HardwareModel model = getModelByWidget(project, pinWidget);
        if (model == null) return null;

        return model.getPin(pinWidget);
    }

    public HardwareModel getModelByWidget(Project project, Widget widget) {
        // A tile template's board type takes precedence; a child widget found in no template falls
        // through to the target-id lookup below.
        if (project.isChildWidget(widget)) {
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (deviceTiles != null) {
                for (TileTemplate template : deviceTiles.getTemplates()) {
                    if (template.getWidgets().contains(widget)) {
                        String boardType = template.getBoardType();
                        return HardwareModelsManager.getInstance().find(boardType);
                    }
                }
            }
        }

        if (widget instanceof TargetWidget) {
            return getModelByTargetId(project, ((TargetWidget) widget).getTargetId());
        } else if (widget instanceof MultiTargetWidget) {
            return getModelByTargetId(project, ((MultiTargetWidget) widget).getTargetId());
        }

        return null;
    }

    public HardwareModel getModelByTargetId(Project project, int targetId) {
        // The id range picks the case: 200000 and above is a device selector widget id, 100000 to
        // 199999 a tag id, and lower ids are device ids. E.g. targetId 100005 searches the tags
        // for id 100005.
        if (targetId >= 200000) { //Dynamic Device Selector
            Widget widget = project.getWidget(targetId);
            if (widget instanceof DeviceSelector) {
                String deviceId = ((DeviceSelector) widget).getValue();
                // An unparsable selector value becomes 0 and then matches only a device whose id
                // is 0.
                int id = NumberParser.parseInt(deviceId, 0);
                List<Device> devices = project.getDevices();
                for (Device device : devices) {
                    if (device.getId() == id) {
                        return find(device.getBoardType());
                    }
                }
            }
        } else if (targetId >= 100000) { //Dynamic Tag
            List<Tag> tags = project.getTags();
            for (Tag tag : tags) {
                if (tag.getId() == targetId) {
                    ArrayList<Integer> deviceIds = tag.getDeviceIds();
                    // Only the tag's first device decides the model, so a tag that groups devices
                    // with different boards resolves to that first device's board.
                    if (!deviceIds.isEmpty()) {
                        int deviceId = deviceIds.get(0);
                        List<Device> devices = project.getDevices();
                        for (Device device : devices) {
                            if (device.getId() == deviceId) {
                                return find(device.getBoardType());
                            }
                        }
                    }
                    // Stops after the matching tag even when its device was not found, so the
                    // method returns null.
                    break;
                }
            }
        } else { //Device
            List<Device> devices = project.getDevices();
            for (Device device : devices) {
                if (device.getId() == targetId) {
                    return find(device.getBoardType());
                }
            }
        }
        // Reached when the target, tag or selector cannot be resolved to a device.
        return null;
    }
}
