/*
 * Widget adapter registry that supplies this app's own adapters for eleven widget types. The two
 * switch statements must list the same types: a type that hasCustomAdapter reports as true but
 * that createCustomAdapter doesn't handle would get a null adapter.
 */
package cc.zenbefen.appexport.widget;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.widget.video.BluetoothSerialView;
import cc.zenbefen.appexport.widget.video.BluetoothView;
import cc.zenbefen.appexport.widget.video.GraphView;
import cc.zenbefen.appexport.widget.video.LevelDisplayView;
import cc.zenbefen.appexport.widget.video.SliderView;
import cc.zenbefen.appexport.widget.video.StepView;
import cc.zenbefen.appexport.widget.video.VerticalLevelDisplayView;
import cc.zenbefen.appexport.widget.video.VerticalSliderView;
import cc.zenbefen.appexport.widget.video.VerticalStepView;
import cc.zenbefen.appexport.custom.widget.VideoWidget;
import cc.zenbefen.export.widgets.DeviceTilesBinder;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapterRegistry;

public class DashboardWidgetFactory extends WidgetAdapterRegistry {

    /**
     * Returns a new registry on each call; the app argument is not used.
     */
    public static DashboardWidgetFactory create(App app) {
        return new DashboardWidgetFactory();
    }

    @Override
    protected boolean hasCustomAdapter(WidgetType widgetType) {
        // Every type outside this list returns false.
        switch (widgetType) {
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case GRAPH:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case SLIDER:
            case VERTICAL_SLIDER:
            case STEP:
            case VERTICAL_STEP:
            case VIDEO:
            case DEVICE_TILES:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected WidgetAdapter createCustomAdapter(WidgetType widgetType) {
        // Builds a fresh adapter on each call. VERTICAL_STEP gets VerticalStepView, which shares
        // StepView's logic but uses the vertical layout and arrow icons.
        switch (widgetType) {
            case BLUETOOTH:
                return new BluetoothView();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerialView();
            case GRAPH:
                return new GraphView();
            case LEVEL_DISPLAY:
                return new LevelDisplayView();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelDisplayView();
            case SLIDER:
                return new SliderView();
            case VERTICAL_SLIDER:
                return new VerticalSliderView();
            case STEP:
                return new StepView();
            case VERTICAL_STEP:
                return new VerticalStepView();
            case VIDEO:
                return new VideoWidget();
            case DEVICE_TILES:
                return new DeviceTilesBinder();
            default:
                // Reached only for types that hasCustomAdapter rejects.
                return null;
        }
    }

}
