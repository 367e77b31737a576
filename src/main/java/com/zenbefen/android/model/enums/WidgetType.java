/*
 * Acts as a table of per-type facts for dashboard widgets. find turns a type string into a
 * constant, and each instance method then answers one question about that constant through its own
 * switch. The factory methods createWidget, createHelper, createAdapter and createFilter build a
 * fresh object on each call, while the other methods return resource ids, flags, numbers, lists or
 * Size values. No state is held, so the methods can be called in any order. getEmptyTitleResId
 * falls back to getTitleResId and getMinSize falls back to getSize, but every other switch stands
 * alone and must be kept consistent by hand.
 */
package com.zenbefen.android.model.enums;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.communication.handlers.widget.WidgetHandler;
import com.zenbefen.android.communication.handlers.widget.tiles.TileDefaultHandler;
import com.zenbefen.android.communication.handlers.widget.tiles.TileSortHandler;
import com.zenbefen.android.communication.action.widget.handler.GraphBaseHandler;
import com.zenbefen.android.communication.action.widget.handler.GraphDefaultHandler;
import com.zenbefen.android.communication.action.widget.handler.GraphHandler;
import com.zenbefen.android.communication.action.widget.handler.GraphLegendHandler;
import com.zenbefen.android.communication.action.widget.handler.HistoryGraphHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickPadHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickResetHandler;
import com.zenbefen.android.communication.action.widget.handler.NoOpWidgetHandler;
import com.zenbefen.android.communication.action.widget.handler.SuperGraphDataHandler;
import com.zenbefen.android.communication.action.widget.handler.TerminalClearHandler;
import com.zenbefen.android.communication.handlers.widget.displays.ValueDisplayHandler;
import com.zenbefen.android.communication.action.widget.handler.VideoWidgetHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeDisplayHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeHandlerBase;
import com.zenbefen.android.communication.handlers.widget.time.TimeInputHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeRangeHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeScheduleHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeSyncHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeTriggerHandler;
import com.zenbefen.android.communication.handlers.widget.time.TimeZoneHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickOrientationHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickPadVariantHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickPressHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickSliderHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickSliderVariantHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickStateHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickTouchHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.JoystickValueHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.StepHandler;
import com.zenbefen.android.communication.handlers.widget.joystick.StyledButtonHandler;
import com.zenbefen.android.communication.handlers.widget.mail.MailAttachmentHandler;
import com.zenbefen.android.communication.handlers.widget.mail.MailHandler;
import com.zenbefen.android.communication.handlers.widget.mail.MailSubjectHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcAlarmHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcBaseHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcBaseSyncHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcDisplayHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcFormatHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcHandlerBase;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcSyncHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcTimeZoneHandler;
import com.zenbefen.android.communication.handlers.widget.rtc.RtcTimerHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.AccelerometerHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.BarometerHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.GpsStreamHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.GpsTriggerHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.GravitySensorHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.HumiditySensorHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.LightSensorHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.ProximitySensorHandler;
import com.zenbefen.android.communication.handlers.widget.sensor.TemperatureSensorHandler;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.filter.AnalogAndVirtualPinFilter;
import com.zenbefen.android.model.filter.AnyPinFilter;
import com.zenbefen.android.model.filter.PinFilter;
import com.zenbefen.android.model.filter.VirtualAndPwmPinFilter;
import com.zenbefen.android.model.filter.VirtualPinFilter;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.model.widget.controllers.VerticalSlider;
import com.zenbefen.android.model.widget.controllers.VerticalStep;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.VerticalLevelDisplay;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.Bridge;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.webhook.WebHook;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.AccelerometerWidget;
import com.zenbefen.android.widget.dashboard.controls.BarometerWidget;
import com.zenbefen.android.widget.dashboard.controls.BluetoothSerialWidget;
import com.zenbefen.android.widget.dashboard.controls.BluetoothWidget;
import com.zenbefen.android.widget.dashboard.controls.BridgeWidget;
import com.zenbefen.android.widget.dashboard.controls.ButtonWidget;
import com.zenbefen.android.widget.dashboard.controls.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.controls.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.controls.DigitDisplayWidget;
import com.zenbefen.android.widget.dashboard.controls.EmailWidget;
import com.zenbefen.android.widget.dashboard.controls.EventorWidget;
import com.zenbefen.android.widget.dashboard.controls.GaugeWidget;
import com.zenbefen.android.widget.dashboard.controls.GpsStreamWidget;
import com.zenbefen.android.widget.dashboard.controls.GpsTriggerWidget;
import com.zenbefen.android.widget.dashboard.controls.GraphWidget;
import com.zenbefen.android.widget.dashboard.controls.GravityWidget;
import com.zenbefen.android.widget.dashboard.controls.HistoryGraphWidget;
import com.zenbefen.android.widget.dashboard.controls.HumidityWidget;
import com.zenbefen.android.widget.dashboard.controls.ImageWidget;
import com.zenbefen.android.widget.dashboard.controls.JoystickWidget;
import com.zenbefen.android.widget.dashboard.controls.TwoAxisJoystickWidget;
import com.zenbefen.android.widget.dashboard.controls.LabeledValueWidget;
import com.zenbefen.android.widget.dashboard.controls.LcdWidget;
import com.zenbefen.android.widget.dashboard.controls.LedWidget;
import com.zenbefen.android.widget.dashboard.controls.LevelWidget;
import com.zenbefen.android.widget.dashboard.controls.LightWidget;
import com.zenbefen.android.widget.dashboard.controls.MapWidget;
import com.zenbefen.android.widget.dashboard.controls.MenuWidget;
import com.zenbefen.android.widget.dashboard.controls.NotSupportedWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.NotificationWidget;
import com.zenbefen.android.widget.dashboard.controls.NumberInputWidget;
import com.zenbefen.android.widget.dashboard.controls.PlayerWidget;
import com.zenbefen.android.widget.dashboard.controls.ProximityWidget;
import com.zenbefen.android.widget.dashboard.controls.RGBWidget;
import com.zenbefen.android.widget.dashboard.controls.ReportsWidget;
import com.zenbefen.android.widget.dashboard.controls.RtcWidget;
import com.zenbefen.android.widget.dashboard.controls.SegmentedControlWidget;
import com.zenbefen.android.widget.dashboard.controls.SliderController;
import com.zenbefen.android.widget.dashboard.controls.StepController;
import com.zenbefen.android.widget.dashboard.controls.StyledButtonController;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;
import com.zenbefen.android.widget.dashboard.controls.TableControl;
import com.zenbefen.android.widget.dashboard.controls.TabsControl;
import com.zenbefen.android.widget.dashboard.controls.TemperatureControl;
import com.zenbefen.android.widget.dashboard.controls.TerminalWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TextInputWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TimeInputWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TimerWidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TwitterWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalLevelWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalSliderWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalStepWidget;
import com.zenbefen.android.widget.dashboard.controls.VideoWidget;
import com.zenbefen.android.widget.dashboard.controls.WebhookWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Constant names are also the string form. find() matches on toString(), which this enum does not
 * override, and getDocFileName() builds fallback file names from it, so renaming a constant
 * changes which strings resolve and which file is looked up. A new constant that is not added to
 * the switches below silently takes each default: a NotSupportedWidget model, INTERFACE group,
 * app_name title, webhook icon, OUT pin mode, AnyPinFilter, energy cost 200, size (2, 2), no
 * resizing, a plain WidgetHandler and a NotSupportedWidgetAdapter.
 */
public enum WidgetType {

    /**
     * find scans values() in this declaration order and stops at the first match. The names are
     * unique, so the order never changes which constant find returns, but it does fix each
     * constant's ordinal() and the order in which values() yields them to any caller.
     */
    BUTTON,
    SLIDER,
    VERTICAL_SLIDER,
    RGB,
    ONE_AXIS_JOYSTICK,
    TWO_AXIS_JOYSTICK,
    STEP,
    VERTICAL_STEP,
    STYLED_BUTTON,
    LED,
    DIGIT4_DISPLAY,
    GAUGE,
    LCD,
    GRAPH,
    LABELED_VALUE_DISPLAY,
    ENHANCED_GRAPH,
    LEVEL_DISPLAY,
    VERTICAL_LEVEL_DISPLAY,
    TERMINAL,
    TWITTER,
    EMAIL,
    NOTIFICATION,
    VIDEO,
    EVENTOR,
    RTC,
    TIMER,
    BRIDGE,
    LOGGER,
    TABS,
    WEBHOOK,
    IMAGE,
    BLUETOOTH,
    BLUETOOTH_SERIAL,
    GPS_TRIGGER,
    GPS_STREAMING,
    LIGHT,

    TEMPERATURE,
    PROXIMITY,
    ACCELEROMETER,
    GRAVITY,
    BAROMETER,
    HUMIDITY,
    /**
     * PRESSURE is named only in getWidgetGroup (SENSORS) and getSize (2, 1), and every other
     * switch gives it its default branch. For example, createWidget returns a NotSupportedWidget,
     * getDocFileName returns pressure.md and getTitleResId returns app_name, while isSupported
     * returns true.
     */
    PRESSURE,
    MENU,
    DEVICE_SELECTOR,
    TEXT_INPUT,
    NUMBER_INPUT,
    SEGMENTED_CONTROL,
    MAP,
    TABLE,
    TIME_INPUT,
    PLAYER,
    DEVICE_TILES,
    REPORT,
    /**
     * find returns this constant when nothing matches. Several switches list it next to default,
     * which gives it the same answer as an unlisted constant; isSupported marks it false
     * explicitly.
     */
    NOT_SUPPORTED;

    /**
     * Resolves a type name with a linear pass over values(). The match is exact and case-sensitive
     * with no trimming, so BUTTON resolves but button, or BUTTON with a trailing space, gives
     * NOT_SUPPORTED. A null argument is accepted: String.equals(null) is false for every constant,
     * so the loop ends without a match. The result is therefore never null, and a caller cannot
     * tell an unknown name from the literal string NOT_SUPPORTED.
     */
    public static WidgetType find(String type) {
        // unknown type names map to NOT_SUPPORTED instead of null
        WidgetType widgetType = WidgetType.NOT_SUPPORTED;
        for (WidgetType value : values()) {
            if (value.toString().equals(type)) {
                widgetType = value;
                // Leaving at the first match is only an early exit, because no two constants share
                // a string form.
                break;
            }
        }
        return widgetType;
    }

    /**
     * Builds a new default model object on every call, so no instance is shared between callers.
     * This mapping is separate from getWidgetClass, createHelper and createAdapter, so changing a
     * type's model class means updating those switches as well. The model classes do not always
     * follow the constant names: LOGGER yields a HistoryGraph, DIGIT4_DISPLAY a ValueDisplay and
     * ENHANCED_GRAPH a SuperGraph.
     */
    public Widget createWidget() {
        switch (this) {
            case BUTTON:
                return new Button();
            case SLIDER:
                return new Slider();
            case VERTICAL_SLIDER:
                return new VerticalSlider();
            case TIMER:
                return new Timer();
            case TWO_AXIS_JOYSTICK:
                return new TwoAxisJoystick();
            case RGB:
                return new RGB();
            case DIGIT4_DISPLAY:
                return new ValueDisplay();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueDisplay();
            case LED:
                return new Led();
            case GAUGE:
                return new Gauge();
            case LCD:
                return new LCD();
            case GRAPH:
                return new Graph();
            case LOGGER:
                return new HistoryGraph();
            case TERMINAL:
                return new Terminal();
            case VIDEO:
                return new Video();
            case TWITTER:
                return new Twitter();
            case NOTIFICATION:
                return new Notification();
            case EMAIL:
                return new Mail();
            case BRIDGE:
                return new Bridge();
            case RTC:
                return new RTC();
            case BLUETOOTH:
                return new Bluetooth();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerial();
            case EVENTOR:
                return new Eventor();
            case PLAYER:
                return new Player();
            case WEBHOOK:
                return new WebHook();
            case IMAGE:
                return new Image();
            case GPS_STREAMING:
                return new GPSStream();
            case GPS_TRIGGER:
                return new GPSTrigger();
            case LIGHT:
                return new LightSensor();
            case PROXIMITY:
                return new ProximitySensor();
            case TEMPERATURE:
                return new TemperatureSensor();
            case BAROMETER:
                return new BarometerSensor();
            case ACCELEROMETER:
                return new AccelerometerSensor();
            case GRAVITY:
                return new GravitySensor();
            case HUMIDITY:
                return new HumiditySensor();
            case TABS:
                return new Tabs();
            case MENU:
                return new Menu();
            case TABLE:
                return new Table();
            case TIME_INPUT:
                return new TimeInput();
            case MAP:
                return new Map();
            case DEVICE_SELECTOR:
                return new DeviceSelector();
            case LEVEL_DISPLAY:
                return new LevelDisplay();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelDisplay();
            case STEP:
                return new Step();
            case VERTICAL_STEP:
                return new VerticalStep();
            case ENHANCED_GRAPH:
                return new SuperGraph();
            case DEVICE_TILES:
                return new DeviceTiles();
            case STYLED_BUTTON:
                return new StyledButton();
            case TEXT_INPUT:
                return new TextInput();
            case NUMBER_INPUT:
                return new NumberInput();
            case SEGMENTED_CONTROL:
                return new SegmentedControl();
            case REPORT:
                return new ReportingWidget();

            // ONE_AXIS_JOYSTICK takes the same NotSupportedWidget branch as NOT_SUPPORTED and any
            // constant missing above, such as PRESSURE.
            case ONE_AXIS_JOYSTICK:
            case NOT_SUPPORTED:
            default:
                return new NotSupportedWidget();
        }
    }

    /**
     * Marks four constants as unsupported and every other constant, PRESSURE included, as
     * supported. This answer does not depend on the factories: GRAPH and LOGGER return false here
     * yet still get their own models, helpers and adapters from createWidget, createHelper and
     * createAdapter.
     */
    public boolean isSupported() {
        switch (this) {
            case ONE_AXIS_JOYSTICK:
            case NOT_SUPPORTED:
            case LOGGER:
            case GRAPH:
                return false;

            // Any constant added later reports true unless it is added to the list above.
            default:
                return true;
        }
    }

    /**
     * Sorts each type into a WidgetGroup. Several case blocks return the same value (DISPLAYS
     * twice, OTHER three times), so moving a constant between those blocks changes nothing; only
     * the returned value matters. TABS, MENU, TEXT_INPUT, NUMBER_INPUT, SEGMENTED_CONTROL, MAP,
     * TABLE, TIME_INPUT and NOT_SUPPORTED have no case and land in INTERFACE through the default.
     */
    public WidgetGroup getWidgetGroup() {
        switch (this) {
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case SLIDER:
            case VERTICAL_SLIDER:
            case STEP:
            case VERTICAL_STEP:
            case STYLED_BUTTON:
            case BUTTON:
            case TIMER:
                return WidgetGroup.CONTROLLERS;


            case LABELED_VALUE_DISPLAY:
            case ENHANCED_GRAPH:
            case LOGGER:
            case LED:
            case DIGIT4_DISPLAY:
            case GAUGE:
            case LCD:
            case GRAPH:
            case TERMINAL:
            case VIDEO:
                return WidgetGroup.DISPLAYS;

            // Gives the same DISPLAYS result as the block above; keeping the two blocks apart has
            // no effect on the answer.
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return WidgetGroup.DISPLAYS;

            case RTC:
            case PLAYER:
            case WEBHOOK:
            case EVENTOR:
            case IMAGE:
                return WidgetGroup.OTHER;

            case TWITTER:
            case EMAIL:
            case NOTIFICATION:
                return WidgetGroup.NOTIFICATIONS;

            // These three share OTHER with RTC, PLAYER, WEBHOOK, EVENTOR and IMAGE above and with
            // REPORT below.
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case BRIDGE:
                return WidgetGroup.OTHER;

            case ACCELEROMETER:
            case BAROMETER:
            case GRAVITY:
            case TEMPERATURE:
            case PROXIMITY:
            case LIGHT:
            case HUMIDITY:
            case PRESSURE:
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return WidgetGroup.SENSORS;

            case DEVICE_TILES:
            case DEVICE_SELECTOR:
                return WidgetGroup.DEVICE_MANAGEMENT;

            case REPORT:
                return WidgetGroup.OTHER;

            default:
                return WidgetGroup.INTERFACE;
        }
    }

    /**
     * Title shown while the widget has no data; falls back to the regular title.
     */
    public int getEmptyTitleResId() {
        // GPS_STREAMING and GPS_TRIGGER share one empty title, as do the two level displays and
        // the two step types. BUTTON has no case here, so it gets widget_button_title through the
        // regular title. ONE_AXIS_JOYSTICK, PRESSURE and NOT_SUPPORTED pass through both switches
        // and end at app_name.
        switch (this) {
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return AppResources.StringResources.title_empty_gps;

            case LIGHT:
                return AppResources.StringResources.title_empty_light_sensor;

            case PROXIMITY:
                return AppResources.StringResources.title_empty_proximity_sensor;

            case TEMPERATURE:
                return AppResources.StringResources.title_empty_temp_sensor;

            case BAROMETER:
                return AppResources.StringResources.title_empty_barometer_sensor;

            case ACCELEROMETER:
                return AppResources.StringResources.title_empty_accelerometer_sensor;

            case HUMIDITY:
                return AppResources.StringResources.title_empty_humidity_sensor;

            case GRAVITY:
                return AppResources.StringResources.title_empty_gravity_sensor;

            case LABELED_VALUE_DISPLAY:
                return AppResources.StringResources.title_empty_labeled_display;

            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return AppResources.StringResources.title_empty_level_display;

            case DIGIT4_DISPLAY:
                return AppResources.StringResources.title_empty_display;

            case DEVICE_SELECTOR:
                return AppResources.StringResources.title_empty_device_selector;

            case STEP:
            case VERTICAL_STEP:
                return AppResources.StringResources.title_empty_step;

            // Delegating keeps getTitleResId as the single source for every type without a special
            // empty title. Changing an id there therefore also changes the empty title of those
            // types.
            default:
                return getTitleResId();
        }
    }

    /**
     * Maps each type to an int id from AppResources.StringResources. getEmptyTitleResId calls this
     * for the types it does not list, so an id returned here can serve as both the regular and the
     * empty title.
     */
    public int getTitleResId() {
        switch (this) {
            case BUTTON:
                return AppResources.StringResources.widget_button_title;
            case SLIDER:
                return AppResources.StringResources.widget_slider_title;
            case VERTICAL_SLIDER:
                return AppResources.StringResources.widget_vertical_slider_title;
            case TIMER:
                return AppResources.StringResources.widget_timer_title;
            case TWO_AXIS_JOYSTICK:
                return AppResources.StringResources.widget_twoaxisjoystick_title;
            case RGB:
                return AppResources.StringResources.widget_rgb_title;
            case DIGIT4_DISPLAY:
                return AppResources.StringResources.widget_display_title;
            case LABELED_VALUE_DISPLAY:
                return AppResources.StringResources.widget_labeled_display_title;
            case LED:
                return AppResources.StringResources.widget_led_title;
            case GAUGE:
                return AppResources.StringResources.widget_gauge_title;
            case LCD:
                return AppResources.StringResources.widget_lcd_title;
            case GRAPH:
                return AppResources.StringResources.widget_graph_title;
            case LOGGER:
                return AppResources.StringResources.widget_logger_title;
            case TERMINAL:
                return AppResources.StringResources.widget_terminal_title;
            case VIDEO:
                return AppResources.StringResources.widget_video_title;
            case TWITTER:
                return AppResources.StringResources.widget_twitter_title;
            case NOTIFICATION:
                return AppResources.StringResources.widget_notification_title;
            case EMAIL:
                return AppResources.StringResources.widget_mail_title;
            case BRIDGE:
                return AppResources.StringResources.widget_bridge_title;
            case RTC:
                return AppResources.StringResources.widget_rtc_title;
            case BLUETOOTH:
                return AppResources.StringResources.widget_bluetooth_title;
            case BLUETOOTH_SERIAL:
                return AppResources.StringResources.widget_bluetooth_serial_title;
            case EVENTOR:
                return AppResources.StringResources.widget_eventor_title;
            case PLAYER:
                return AppResources.StringResources.widget_player_title;
            case WEBHOOK:
                return AppResources.StringResources.widget_webhook_title;
            case IMAGE:
                return AppResources.StringResources.widget_image_title;
            case GPS_STREAMING:
                return AppResources.StringResources.widget_gps_stream_title;
            case GPS_TRIGGER:
                return AppResources.StringResources.widget_gps_trigger_title;
            case LIGHT:
                return AppResources.StringResources.widget_light_sensor_title;
            case PROXIMITY:
                return AppResources.StringResources.widget_proximity_sensor_title;
            case TEMPERATURE:
                return AppResources.StringResources.widget_temp_sensor_title;
            case BAROMETER:
                return AppResources.StringResources.widget_barometer_sensor_title;
            case ACCELEROMETER:
                return AppResources.StringResources.widget_accelerometer_sensor_title;
            case GRAVITY:
                return AppResources.StringResources.widget_gravity_sensor_title;
            case HUMIDITY:
                return AppResources.StringResources.widget_humidity_sensor_title;
            case TABS:
                return AppResources.StringResources.widget_tabs_title;
            case MENU:
                return AppResources.StringResources.widget_menu_title;
            case TABLE:
                return AppResources.StringResources.widget_table_title;
            case TIME_INPUT:
                return AppResources.StringResources.widget_time_input_title;
            case MAP:
                return AppResources.StringResources.widget_map_title;
            case DEVICE_SELECTOR:
                return AppResources.StringResources.widget_device_selector_title;
            case LEVEL_DISPLAY:
                return AppResources.StringResources.widget_level_display_title;
            case VERTICAL_LEVEL_DISPLAY:
                return AppResources.StringResources.widget_vertical_level_display_title;
            case STEP:
                return AppResources.StringResources.widget_step_title;
            case VERTICAL_STEP:
                return AppResources.StringResources.widget_vertical_step_title;
            case ENHANCED_GRAPH:
                return AppResources.StringResources.widget_supergraph_title;
            case DEVICE_TILES:
                return AppResources.StringResources.widget_device_tiles_title;
            case STYLED_BUTTON:
                return AppResources.StringResources.widget_styled_button_title;
            case TEXT_INPUT:
                return AppResources.StringResources.widget_text_input_title;
            case NUMBER_INPUT:
                return AppResources.StringResources.widget_number_input_title;
            case SEGMENTED_CONTROL:
                return AppResources.StringResources.widget_segmented_control_title;

            case REPORT:
                return AppResources.StringResources.widget_reports_title;

            // ONE_AXIS_JOYSTICK, PRESSURE, NOT_SUPPORTED and any constant added without a case
            // here get app_name as their title, and through getEmptyTitleResId as their empty
            // title too.
            case ONE_AXIS_JOYSTICK:
            default:
                return AppResources.StringResources.app_name;
        }
    }

    /**
     * Returns true only for MENU, DEVICE_SELECTOR, DIGIT4_DISPLAY, LABELED_VALUE_DISPLAY,
     * STYLED_BUTTON, TEXT_INPUT and NUMBER_INPUT. Every other constant, unknown and unsupported
     * ones included, returns false.
     */
    public boolean isTitleOptional() {
        switch (this) {
            case MENU:
            case DEVICE_SELECTOR:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case STYLED_BUTTON:
            case TEXT_INPUT:
            case NUMBER_INPUT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a .md file name for the type. Paired constants share a file: SLIDER and
     * VERTICAL_SLIDER both give slider.md, the two level displays give level_display.md and the
     * two step types give step.md. Some constants have no case here and reach the generated name
     * below; for example, IMAGE gives image.md and HUMIDITY gives humidity.md.
     */
    public String getDocFileName() {
        switch (this) {
            case BUTTON:
                return "button.md";
            case SLIDER:
            case VERTICAL_SLIDER:
                return "slider.md";
            case TIMER:
                return "timer.md";
            case TWO_AXIS_JOYSTICK:
                return "joystick.md";
            case RGB:
                return "rgb.md";
            case DIGIT4_DISPLAY:
                return "value_display.md";
            case LABELED_VALUE_DISPLAY:
                return "labeled_value.md";
            case LED:
                return "led.md";
            case GAUGE:
                return "gauge.md";
            case LCD:
                return "lcd.md";
            case GRAPH:
                return "graph.md";
            case LOGGER:
                return "history_graph.md";
            case TERMINAL:
                return "terminal.md";
            case VIDEO:
                return "video.md";
            case TWITTER:
                return "twitter.md";
            case NOTIFICATION:
                return "notification.md";
            case EMAIL:
                return "email.md";
            case BRIDGE:
                return "bridge.md";
            case RTC:
                return "rtc.md";
            case BLUETOOTH:
                return "ble.md";
            case BLUETOOTH_SERIAL:
                return "bluetooth.md";
            case EVENTOR:
                return "eventor.md";
            case PLAYER:
                return "music_player.md";
            case WEBHOOK:
                return "webhook.md";
            case GPS_STREAMING:
                return "gps_streaming.md";
            case GPS_TRIGGER:
                return "gps_trigger.md";
            case LIGHT:
                return "light.md";
            case PROXIMITY:
                return "proximity.md";
            case TEMPERATURE:
                return "temperature.md";
            case BAROMETER:
                return "barometer.md";
            case ACCELEROMETER:
                return "accelerometer.md";
            case GRAVITY:
                return "gravity.md";
            case TABS:
                return "tabs.md";
            case MENU:
                return "menu.md";
            case TABLE:
                return "table.md";
            case TIME_INPUT:
                return "timeinput.md";
            case MAP:
                return "map.md";
            case DEVICE_SELECTOR:
                return "device_selector.md";

            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return "level_display.md";

            case STEP:
            case VERTICAL_STEP:
                return "step.md";
            case ENHANCED_GRAPH:
                return "super_chart.md";
            case DEVICE_TILES:
                return "device_tiles.md";
            case STYLED_BUTTON:
                return "styled_button.md";
            case TEXT_INPUT:
                return "text_input.md";
            case NUMBER_INPUT:
                return "number_input.md";
            case SEGMENTED_CONTROL:
                return "segmented_control.md";

            case REPORT:
            case ONE_AXIS_JOYSTICK:
            case NOT_SUPPORTED:
            default:
                return toString().toLowerCase(Locale.ROOT) + ".md";
        }
    }

    /**
     * Maps each type to an int id from AppResources.DrawableResources. Some ids are shared:
     * BLUETOOTH and BLUETOOTH_SERIAL use one icon, ENHANCED_GRAPH reuses the GRAPH icon, and IMAGE
     * returns the same webhook icon as WEBHOOK and the default branch. An icon id alone therefore
     * does not identify a type.
     */
    public int getIconResId() {
        switch (this) {
            case BUTTON:
                return AppResources.DrawableResources.ic_widget_button;
            case SLIDER:
                return AppResources.DrawableResources.ic_widget_slider_h;
            case VERTICAL_SLIDER:
                return AppResources.DrawableResources.ic_widget_slider_v;
            case TIMER:
                return AppResources.DrawableResources.ic_widget_timer;
            case TWO_AXIS_JOYSTICK:
                return AppResources.DrawableResources.ic_widget_joystick;
            case RGB:
                return AppResources.DrawableResources.ic_widget_zergba;
            case DIGIT4_DISPLAY:
                return AppResources.DrawableResources.ic_widget_value_display;
            case LABELED_VALUE_DISPLAY:
                return AppResources.DrawableResources.ic_widget_labeled_display;
            case LED:
                return AppResources.DrawableResources.ic_widget_led;
            case GAUGE:
                return AppResources.DrawableResources.ic_widget_gauge;
            case LCD:
                return AppResources.DrawableResources.ic_widget_lcd;
            case GRAPH:
                return AppResources.DrawableResources.ic_widget_graph;
            case LOGGER:
                return AppResources.DrawableResources.ic_widget_history;
            case TERMINAL:
                return AppResources.DrawableResources.ic_widget_terminal;
            case VIDEO:
                return AppResources.DrawableResources.ic_widget_video;
            case TWITTER:
                return AppResources.DrawableResources.ic_widget_twitter;
            case NOTIFICATION:
                return AppResources.DrawableResources.ic_widget_push_notifications;
            case EMAIL:
                return AppResources.DrawableResources.ic_widget_email;
            case BRIDGE:
                return AppResources.DrawableResources.ic_widget_bridge;
            case RTC:
                return AppResources.DrawableResources.ic_widget_rtc;
            case BLUETOOTH:
                return AppResources.DrawableResources.ic_widget_bluetooth;
            case BLUETOOTH_SERIAL:
                return AppResources.DrawableResources.ic_widget_bluetooth;
            case EVENTOR:
                return AppResources.DrawableResources.ic_widget_eventor;
            case PLAYER:
                return AppResources.DrawableResources.ic_widget_player;
            case WEBHOOK:
                return AppResources.DrawableResources.ic_widget_webhook;
            case IMAGE:
                return AppResources.DrawableResources.ic_widget_webhook;
            case GPS_STREAMING:
                return AppResources.DrawableResources.ic_widget_gps;
            case GPS_TRIGGER:
                return AppResources.DrawableResources.ic_widget_gps_trigger;
            case LIGHT:
                return AppResources.DrawableResources.ic_widget_light_sensor;
            case PROXIMITY:
                return AppResources.DrawableResources.ic_widget_proximity_sensor;
            case TEMPERATURE:
                return AppResources.DrawableResources.ic_widget_temperature_sensor;
            case BAROMETER:
                return AppResources.DrawableResources.ic_widget_barometer_sensor;
            case ACCELEROMETER:
                return AppResources.DrawableResources.ic_widget_accelerometer_sensor;
            case GRAVITY:
                return AppResources.DrawableResources.ic_widget_gravity_sensor;
            case HUMIDITY:
                return AppResources.DrawableResources.ic_widget_humidity_sensor;
            case TABS:
                return AppResources.DrawableResources.ic_widget_tabs;
            case MENU:
                return AppResources.DrawableResources.ic_widget_menu;
            case TABLE:
                return AppResources.DrawableResources.ic_widget_table;
            case TIME_INPUT:
                return AppResources.DrawableResources.ic_widget_timeinput;
            case MAP:
                return AppResources.DrawableResources.ic_widget_map;
            case DEVICE_SELECTOR:
                return AppResources.DrawableResources.ic_widget_device_selector;
            case LEVEL_DISPLAY:
                return AppResources.DrawableResources.ic_widget_level_h;
            case VERTICAL_LEVEL_DISPLAY:
                return AppResources.DrawableResources.ic_widget_level_v;
            case STEP:
                return AppResources.DrawableResources.ic_widget_step_h;
            case VERTICAL_STEP:
                return AppResources.DrawableResources.ic_widget_step_v;
            case ENHANCED_GRAPH:
                return AppResources.DrawableResources.ic_widget_graph;
            case DEVICE_TILES:
                return AppResources.DrawableResources.ic_widget_devicetiles;
            case STYLED_BUTTON:
                return AppResources.DrawableResources.ic_widget_styled_button;
            case TEXT_INPUT:
                return AppResources.DrawableResources.ic_widget_text_input;
            case NUMBER_INPUT:
                return AppResources.DrawableResources.ic_widget_numeric_input;
            case SEGMENTED_CONTROL:
                return AppResources.DrawableResources.ic_widget_segmented_control;

            case REPORT:
                return AppResources.DrawableResources.ic_widget_report;
            case ONE_AXIS_JOYSTICK:
            case NOT_SUPPORTED:
            default:
                return AppResources.DrawableResources.ic_widget_webhook;
        }
    }

    /**
     * Returns the types listed as not supported together with this one. BLUETOOTH and
     * BLUETOOTH_SERIAL name each other, both name DEVICE_TILES, and DEVICE_TILES names both back.
     * Each list is stored per type, though. DEVICE_TILES lists DEVICE_SELECTOR, EVENTOR and the
     * sensor types, but those types fall to default and list nothing, so a pair such as
     * DEVICE_SELECTOR with DEVICE_TILES shows up only in the list of DEVICE_TILES.
     */
    public List<WidgetType> getNotSupportedWithList() {
        switch (this) {
            case BLUETOOTH:
                // Arrays.asList returns a fixed-size list, so add or remove on these three results
                // throws UnsupportedOperationException, while the default branch returns a
                // growable ArrayList. A caller that modifies the result has to copy it first.
                return Arrays.asList(WidgetType.BLUETOOTH_SERIAL, BRIDGE, RTC, DEVICE_TILES, REPORT);
            case BLUETOOTH_SERIAL:
                return Arrays.asList(WidgetType.BLUETOOTH, BRIDGE, RTC, DEVICE_TILES, REPORT);
            case DEVICE_TILES:
                // This list includes DEVICE_TILES itself, so by this list a second DEVICE_TILES
                // counts as not supported next to the first. REPORT appears in all three lists.
                return Arrays.asList(WidgetType.DEVICE_SELECTOR, DEVICE_TILES, EVENTOR, REPORT,
                        TWITTER, NOTIFICATION, EMAIL, BRIDGE, RTC, BLUETOOTH, BLUETOOTH_SERIAL,
                        GPS_TRIGGER, GPS_STREAMING, LIGHT, TEMPERATURE, PROXIMITY, ACCELEROMETER,
                        GRAVITY, BAROMETER, HUMIDITY);
            default:
                // A new ArrayList is made on each call, so a caller that adds to it never changes
                // the answer given to another call.
                return new ArrayList<>();
        }
    }

    /**
     * Returns false only for WEBHOOK, EVENTOR and DEVICE_TILES. Every other constant, PRESSURE and
     * NOT_SUPPORTED included, returns true.
     */
    public boolean isSelectorSelectionSupported() {
        switch (this) {
            case WEBHOOK:
            case EVENTOR:
            case DEVICE_TILES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Works as an opt-in list: only the fourteen constants named here return true, among them
     * ONE_AXIS_JOYSTICK, ENHANCED_GRAPH, TIME_INPUT and MAP. A newly added constant returns false
     * until it is listed.
     */
    public boolean isTagSelectionSupported() {
        switch (this) {
            case MENU:
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case VERTICAL_STEP:
            case STEP:
            case STYLED_BUTTON:
            case ONE_AXIS_JOYSTICK:
            case ENHANCED_GRAPH:
            case TIME_INPUT:
            case MAP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true for LIGHT through HUMIDITY, GPS_STREAMING, the three notification types, both
     * Bluetooth types, BRIDGE, RTC, EVENTOR, TABS, MAP, DEVICE_TILES and REPORT. GPS_TRIGGER and
     * PRESSURE are not listed, so both return false.
     */
    public boolean isSingleSupported() {
        switch (this) {
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case ACCELEROMETER:
            case GRAVITY:
            case HUMIDITY:
            case GPS_STREAMING:
            case TWITTER:
            case EMAIL:
            case NOTIFICATION:
            case BLUETOOTH_SERIAL:
            case BLUETOOTH:
            case BRIDGE:
            case RTC:
            case EVENTOR:
            case TABS:
            case MAP:
            case DEVICE_TILES:
            case REPORT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only BUTTON, TIMER and STYLED_BUTTON return true. isDigitalPWMAsAnalogSupported below shares
     * BUTTON and STYLED_BUTTON but drops TIMER and adds the sliders, joysticks, RGB and step
     * types.
     */
    public boolean isAnalogAsDigitalSupported() {
        switch (this) {
            case BUTTON:
            case TIMER:
            case STYLED_BUTTON:
                return true;
            default:
                return false;
        }
    }

    /**
     * TIMER is the only type that returns true in isAnalogAsDigitalSupported and false here.
     */
    public boolean isDigitalPWMAsAnalogSupported() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case STYLED_BUTTON:
                return true;
            default:
                return false;
        }
    }

    /**
     * All three case blocks return IN, so the split into blocks has no effect on the result. The
     * value displays, the graphs, TERMINAL, LED, the level displays, TABLE, MAP and DEVICE_TILES
     * all read as IN. Everything else is OUT, including the controllers, the sensor types, VIDEO,
     * the notification types and the input widgets.
     */
    public PinMode getPinMode() {
        switch (this) {
            case LABELED_VALUE_DISPLAY:
            case LOGGER:
            case TERMINAL:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case LED:
            case LCD:
            case DIGIT4_DISPLAY:
            case GAUGE:
            case GRAPH:
                return PinMode.IN;

            case TABLE:
            case MAP:
                return PinMode.IN;

            case ENHANCED_GRAPH:
            case DEVICE_TILES:
                return PinMode.IN;

            default:
                return PinMode.OUT;
        }
    }

    /**
     * Returns the model class without creating an instance. This table is maintained separately
     * from createWidget. ONE_AXIS_JOYSTICK maps to OneAxisJoystick.class here, and PRESSURE
     * reaches NotSupportedWidget.class through default.
     */
    public Class<? extends Widget> getWidgetClass() {
        switch (this) {
            case BUTTON:
                return Button.class;
            case STYLED_BUTTON:
                return StyledButton.class;
            case SLIDER:
                return Slider.class;
            case VERTICAL_SLIDER:
                return VerticalSlider.class;
            case STEP:
                return Step.class;
            case VERTICAL_STEP:
                return VerticalStep.class;
            case ONE_AXIS_JOYSTICK:
                return OneAxisJoystick.class;
            case TWO_AXIS_JOYSTICK:
                return TwoAxisJoystick.class;
            case RGB:
                return RGB.class;
            case DIGIT4_DISPLAY:
                return ValueDisplay.class;
            case LABELED_VALUE_DISPLAY:
                return LabeledValueDisplay.class;
            case LED:
                return Led.class;
            case GAUGE:
                return Gauge.class;
            case LCD:
                return LCD.class;
            case GRAPH:
                return Graph.class;
            case LOGGER:
                return HistoryGraph.class;
            case TERMINAL:
                return Terminal.class;
            case VIDEO:
                return Video.class;
            case TIMER:
                return Timer.class;
            case TWITTER:
                return Twitter.class;
            case NOTIFICATION:
                return Notification.class;
            case EMAIL:
                return Mail.class;
            case BRIDGE:
                return Bridge.class;
            case RTC:
                return RTC.class;
            case BLUETOOTH:
                return Bluetooth.class;
            case BLUETOOTH_SERIAL:
                return BluetoothSerial.class;
            case EVENTOR:
                return Eventor.class;
            case PLAYER:
                return Player.class;
            case WEBHOOK:
                return WebHook.class;
            case IMAGE:
                return Image.class;
            case GPS_STREAMING:
                return GPSStream.class;
            case GPS_TRIGGER:
                return GPSTrigger.class;
            case LIGHT:
                return LightSensor.class;
            case PROXIMITY:
                return ProximitySensor.class;
            case TEMPERATURE:
                return TemperatureSensor.class;
            case BAROMETER:
                return BarometerSensor.class;
            case ACCELEROMETER:
                return AccelerometerSensor.class;
            case GRAVITY:
                return GravitySensor.class;
            case HUMIDITY:
                return HumiditySensor.class;
            case TABS:
                return Tabs.class;
            case MENU:
                return Menu.class;
            case TABLE:
                return Table.class;
            case TIME_INPUT:
                return TimeInput.class;
            case MAP:
                return Map.class;
            case DEVICE_SELECTOR:
                return DeviceSelector.class;
            case LEVEL_DISPLAY:
                return LevelDisplay.class;
            case VERTICAL_LEVEL_DISPLAY:
                return VerticalLevelDisplay.class;
            case ENHANCED_GRAPH:
                return SuperGraph.class;
            case DEVICE_TILES:
                return DeviceTiles.class;
            case TEXT_INPUT:
                return TextInput.class;
            case NUMBER_INPUT:
                return NumberInput.class;
            case SEGMENTED_CONTROL:
                return SegmentedControl.class;

            case REPORT:
                return ReportingWidget.class;

            case NOT_SUPPORTED:
            default:
                return NotSupportedWidget.class;
        }
    }

    /**
     * Builds a new WidgetHelper on each call. Every constant except PRESSURE and NOT_SUPPORTED has
     * its own case with its own handler class. The handler class names do not follow the constant
     * names (MAP gets TimeHandlerBase, BUTTON gets JoystickStateHandler), so read each pairing
     * here rather than inferring it from a name.
     */
    public WidgetHelper createHelper() {
        switch (this) {
            case BUTTON:
                return new JoystickStateHandler();
            case SLIDER:
                return new JoystickSliderHandler();
            case VERTICAL_SLIDER:
                return new JoystickSliderVariantHandler();
            case TIMER:
                return new JoystickTouchHandler();
            case TWO_AXIS_JOYSTICK:
                return new JoystickOrientationHandler();
            case RGB:
                return new JoystickPressHandler();
            case LABELED_VALUE_DISPLAY:
                return new JoystickPadHandler();
            case STEP:
                return new StepHandler();
            case VERTICAL_STEP:
                return new JoystickPadVariantHandler();
            case LED:
                return new JoystickResetHandler();
            case STYLED_BUTTON:
                return new StyledButtonHandler();
            case DIGIT4_DISPLAY:
                return new ValueDisplayHandler();
            case GPS_STREAMING:
                return new GpsStreamHandler();
            case GPS_TRIGGER:
                return new GpsTriggerHandler();
            case LIGHT:
                return new LightSensorHandler();
            case PROXIMITY:
                return new ProximitySensorHandler();
            case TEMPERATURE:
                return new TemperatureSensorHandler();
            case BAROMETER:
                return new BarometerHandler();
            case ACCELEROMETER:
                return new AccelerometerHandler();
            case GRAVITY:
                return new GravitySensorHandler();
            case HUMIDITY:
                return new HumiditySensorHandler();
            case TERMINAL:
                return new TerminalClearHandler();
            case LOGGER:
                return new HistoryGraphHandler();
            case GRAPH:
                return new GraphHandler();
            case GAUGE:
                return new GraphDefaultHandler();
            case LCD:
                return new GraphLegendHandler();

            case TABS:
                return new TimeZoneHandler();
            case MENU:
                return new TimeRangeHandler();
            case TIME_INPUT:
                return new TimeInputHandler();
            case SEGMENTED_CONTROL:
                return new TimeTriggerHandler();
            case TABLE:
                return new TimeSyncHandler();
            case TEXT_INPUT:
                return new TimeDisplayHandler();
            case NUMBER_INPUT:
                return new TimeScheduleHandler();
            case MAP:
                return new TimeHandlerBase();
            case BLUETOOTH:
                return new RtcBaseHandler();
            case BLUETOOTH_SERIAL:
                return new RtcSyncHandler();
            case EVENTOR:
                return new RtcAlarmHandler();
            case WEBHOOK:
                return new RtcFormatHandler();
            case IMAGE:
                return new RtcTimerHandler();
            case BRIDGE:
                return new RtcDisplayHandler();
            case EMAIL:
                return new MailHandler();
            case NOTIFICATION:
                return new MailAttachmentHandler();
            case TWITTER:
                return new MailSubjectHandler();
            case PLAYER:
                return new RtcBaseSyncHandler();
            case VIDEO:
                return new VideoWidgetHandler();
            case RTC:
                return new RtcTimeZoneHandler();
            case LEVEL_DISPLAY:
                return new GraphBaseHandler();
            case VERTICAL_LEVEL_DISPLAY:
                return new NoOpWidgetHandler();
            case DEVICE_SELECTOR:
                return new TileDefaultHandler();
            case DEVICE_TILES:
                return new TileSortHandler();
            case REPORT:
                return new RtcHandlerBase();
            case ENHANCED_GRAPH:
                return new SuperGraphDataHandler();
            case ONE_AXIS_JOYSTICK:
                return new JoystickValueHandler();
            // Among the current constants, only PRESSURE and NOT_SUPPORTED reach this branch.
            default:
                return new WidgetHandler();
        }
    }

    /**
     * Each call returns a new adapter. NOT_SUPPORTED and any unlisted type, such as PRESSURE, get
     * NotSupportedWidgetAdapter.
     */
    public WidgetAdapter createAdapter() {
        // The same set of constants has a case here as in createHelper, so both factories answer
        // specifically for the same types and fall back together for the rest.
        switch (this) {
            case BUTTON:
                return new ButtonWidget();
            case SLIDER:
                return new SliderController();
            case VERTICAL_SLIDER:
                return new VerticalSliderWidget();
            case STEP:
                return new StepController();
            case VERTICAL_STEP:
                return new VerticalStepWidget();
            case ONE_AXIS_JOYSTICK:
                return new JoystickWidget();
            case TWO_AXIS_JOYSTICK:
                return new TwoAxisJoystickWidget();
            case RGB:
                return new RGBWidget();
            case STYLED_BUTTON:
                return new StyledButtonController();
            case DIGIT4_DISPLAY:
                return new DigitDisplayWidget();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueWidget();
            case LED:
                return new LedWidget();
            case GAUGE:
                return new GaugeWidget();
            case LCD:
                return new LcdWidget();
            case GRAPH:
                return new GraphWidget();
            case ENHANCED_GRAPH:
                return new SuperGraphWidget();
            case LOGGER:
                return new HistoryGraphWidget();
            case TERMINAL:
                return new TerminalWidgetAdapter();
            case VIDEO:
                return new VideoWidget();
            case TIMER:
                return new TimerWidgetAdapter();
            case TWITTER:
                return new TwitterWidget();
            case NOTIFICATION:
                return new NotificationWidget();
            case EMAIL:
                return new EmailWidget();
            case BRIDGE:
                return new BridgeWidget();
            case RTC:
                return new RtcWidget();
            case BLUETOOTH:
                return new BluetoothWidget();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerialWidget();
            case EVENTOR:
                return new EventorWidget();
            case PLAYER:
                return new PlayerWidget();
            case WEBHOOK:
                return new WebhookWidget();
            case IMAGE:
                return new ImageWidget();
            case GPS_STREAMING:
                return new GpsStreamWidget();
            case GPS_TRIGGER:
                return new GpsTriggerWidget();
            case LIGHT:
                return new LightWidget();
            case PROXIMITY:
                return new ProximityWidget();
            case TEMPERATURE:
                return new TemperatureControl();
            case BAROMETER:
                return new BarometerWidget();
            case ACCELEROMETER:
                return new AccelerometerWidget();
            case GRAVITY:
                return new GravityWidget();
            case HUMIDITY:
                return new HumidityWidget();
            case TABS:
                return new TabsControl();
            case MENU:
                return new MenuWidget();
            case TABLE:
                return new TableControl();
            case TIME_INPUT:
                return new TimeInputWidgetAdapter();
            case MAP:
                return new MapWidget();
            case DEVICE_SELECTOR:
                return new DeviceSelectorWidget();
            case LEVEL_DISPLAY:
                return new LevelWidget();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelWidget();
            case TEXT_INPUT:
                return new TextInputWidgetAdapter();
            case NUMBER_INPUT:
                return new NumberInputWidget();
            case SEGMENTED_CONTROL:
                return new SegmentedControlWidget();
            case DEVICE_TILES:
                return new DeviceTilesWidget();
            case REPORT:
                return new ReportsWidget();
            case NOT_SUPPORTED:
            default:
                return new NotSupportedWidgetAdapter();
        }
    }

    /**
     * Returns a fixed integer per type, drawn from the values 0, 100, 200, 300, 400, 500, 600,
     * 800, 900, 1900 and 2900. TABS, BLUETOOTH, BLUETOOTH_SERIAL, TWITTER and REPORT return 0, and
     * DEVICE_TILES returns the highest value, 2900. The default returns 200, the same as the
     * explicit BUTTON group.
     */
    public int getEnergyCost() {
        switch (this) {
            case TABS:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case TWITTER:
            case REPORT:
                return 0;

            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case IMAGE:
            case DIGIT4_DISPLAY:
            case TERMINAL:
                return 200;

            // LOGGER and ENHANCED_GRAPH share 900; only DEVICE_SELECTOR at 1900 and DEVICE_TILES
            // at 2900 return more.
            case LOGGER:
            case ENHANCED_GRAPH:
                return 900;
            case LED:
            case EMAIL:
            case BRIDGE:
            case RTC:
                return 100;

            case STEP:
            case VERTICAL_STEP:
            case VIDEO:
            case EVENTOR:
            case WEBHOOK:
            case GPS_TRIGGER:
            case GPS_STREAMING:
                return 500;

            case GAUGE:
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case GRAVITY:
            case HUMIDITY:
            case STYLED_BUTTON:
                return 300;

            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
            case MENU:
            case PLAYER:
            case TWO_AXIS_JOYSTICK:
            case ACCELEROMETER:
            case RGB:
            case LABELED_VALUE_DISPLAY:
            case LCD:
            case GRAPH:
            case NOTIFICATION:
            case ONE_AXIS_JOYSTICK:
                return 400;

            case MAP:
                return 600;

            case TABLE:
                return 800;

            case DEVICE_SELECTOR:
                return 1900;

            case DEVICE_TILES:
                return 2900;

            // LEVEL_DISPLAY, VERTICAL_LEVEL_DISPLAY, TIME_INPUT, PRESSURE and NOT_SUPPORTED have
            // no case above and get 200 here.
            default:
                return 200;
        }
    }

    /**
     * Picks one of four PinFilter classes and builds a new instance on each call. The sensor types
     * are split three ways. LIGHT, TEMPERATURE and BAROMETER get AnalogAndVirtualPinFilter, and
     * ACCELEROMETER and GRAVITY get VirtualPinFilter. PROXIMITY and HUMIDITY are unlisted and get
     * AnyPinFilter, together with BUTTON, TIMER, STYLED_BUTTON, DIGIT4_DISPLAY,
     * LABELED_VALUE_DISPLAY, LOGGER, ENHANCED_GRAPH, GPS_TRIGGER and others.
     */
    public PinFilter createFilter() {
        switch (this) {
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case SLIDER:
            case VERTICAL_SLIDER:
                return new VirtualAndPwmPinFilter();
            case LIGHT:
            case TEMPERATURE:
            case BAROMETER:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case GAUGE:
            case LCD:
            case GRAPH:
                // The level displays, GAUGE, LCD and GRAPH share this filter with the three
                // sensors, while LOGGER, ENHANCED_GRAPH and the value displays are not listed and
                // fall to AnyPinFilter.
                return new AnalogAndVirtualPinFilter();
            case MENU:
            case TIME_INPUT:
            case WEBHOOK:
            case TABLE:
            case MAP:
            case PLAYER:
            case EVENTOR:
            case ACCELEROMETER:
            case GRAVITY:
            case VIDEO:
            case RTC:
            case GPS_STREAMING:
            case TERMINAL:
            case LED:
            case DEVICE_TILES:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
                // This is the largest group. It covers the input widgets, MAP, TABLE, PLAYER,
                // VIDEO, RTC, EVENTOR, WEBHOOK, ACCELEROMETER, GRAVITY, GPS_STREAMING, TERMINAL,
                // LED and DEVICE_TILES.
                return new VirtualPinFilter();
            default:
                return new AnyPinFilter();
        }
    }

    /**
     * Returns the lower end of a type's default value range. A null model returns 0 before the
     * switch, so no case ever calls a method on null. The sliders, joysticks, RGB, the step types
     * and DEVICE_TILES take getPwmMin; the level displays, ENHANCED_GRAPH, the value displays,
     * GAUGE, LCD, GRAPH and LOGGER take getArMin; every other type gets 0 whatever the model.
     */
    public int getDefaultMinValue(HardwareModel hardwareModel) {
        if (hardwareModel == null) {
            return 0;
        }
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
                // The slider, joystick-and-RGB and step blocks all return getPwmMin; splitting
                // them into separate blocks does not change the result.
                return hardwareModel.getPwmMin();

            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
                return hardwareModel.getPwmMin();

            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMin();

            // No return stands between these three labels and the next block, so LEVEL_DISPLAY,
            // VERTICAL_LEVEL_DISPLAY and ENHANCED_GRAPH fall through to getArMin with the displays
            // below. Adding a return here would split them off from that group.
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case ENHANCED_GRAPH:

            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case GAUGE:
            case LCD:
            case GRAPH:
            case LOGGER:
                return hardwareModel.getArMin();

            default:
                return 0;
        }
    }

    /**
     * Works like getDefaultMinValue but returns upper ends. The null fallback of 255 equals the
     * default branch, so an unlisted type gets 255 with or without a model, while a listed type
     * gets 255 only when the model is null. Example: with no model, SLIDER gets the range 0 to
     * 255; with a model, it gets getPwmMin() to getPwmMax().
     */
    public int getDefaultMaxValue(HardwareModel hardwareModel) {
        if (hardwareModel == null) {
            return 255;
        }
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
                return hardwareModel.getPwmMax();

            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
                return hardwareModel.getPwmMax();

            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMax();

            // These three fall through to getArMax with the group below, exactly as in
            // getDefaultMinValue.
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case ENHANCED_GRAPH:

            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case GAUGE:
            case LCD:
            case GRAPH:
            case LOGGER:
                return hardwareModel.getArMax();

            default:
                return 255;
        }
    }

    /**
     * Returns the axes along which a type may be resized. BOTH comes from four separate blocks and
     * HORIZONTAL from two, with no difference between the blocks. NONE covers LED, STEP,
     * VERTICAL_STEP, TABS, SEGMENTED_CONTROL, TIME_INPUT, the sensor types and the notification
     * types, among others. The result is not derived from getMinSize or getMaxSize: TIMER is
     * HORIZONTAL with minimum (3, 1) and maximum (4, 1), while LED is NONE yet still has a maximum
     * of (8, 9).
     */
    public ResizeSupport getResizeSupport() {
        switch (this) {
            case STYLED_BUTTON:
            case ONE_AXIS_JOYSTICK:
            case VIDEO:
            case TERMINAL:
            case TWO_AXIS_JOYSTICK:
            case RGB:
                return ResizeSupport.BOTH;

            case VERTICAL_SLIDER:
            case DEVICE_TILES:
            case ENHANCED_GRAPH:
            case GRAPH:
            case LOGGER:
                return ResizeSupport.VERTICAL;

            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return ResizeSupport.BOTH;

            case MAP:
            case TABLE:
            case IMAGE:
            case NUMBER_INPUT:
                return ResizeSupport.BOTH;

            case GAUGE:
                return ResizeSupport.BOTH;

            // SLIDER resizes horizontally while VERTICAL_SLIDER resizes vertically, and their
            // default sizes (4, 1) and (1, 3) are likewise swapped.
            case SLIDER:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case BUTTON:
            case TIMER:
            case MENU:
            case TEXT_INPUT:
                return ResizeSupport.HORIZONTAL;

            case DEVICE_SELECTOR:
            case REPORT:
                return ResizeSupport.HORIZONTAL;

            default:
                return ResizeSupport.NONE;
        }
    }

    /**
     * Returns the default size as a new Size on each call, so no instance is shared between
     * callers. Every constant except NOT_SUPPORTED has an explicit case here, PRESSURE included.
     * BUTTON is listed with (2, 2), the same value the default would give.
     */
    public Size getSize() {
        switch (this) {
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
                return new Size(5, 4);
            case GRAPH:
                return new Size(8, 2);
            case ENHANCED_GRAPH:
                return new Size(8, 3);
            case DEVICE_TILES:
                return new Size(8, 6);
            case LOGGER:
                return new Size(8, 3);
            case TERMINAL:
                return new Size(8, 3);
            case MAP:
                return new Size(8, 3);
            case VIDEO:
                return new Size(6, 3);
            case TABS:
                return new Size(8, 1);
            case TABLE:
                return new Size(8, 3);
            case SEGMENTED_CONTROL:
                return new Size(8, 1);

            case STEP:
                return new Size(4, 1);
            case LABELED_VALUE_DISPLAY:
                return new Size(4, 1);
            case LCD:
                return new Size(8, 2);
            case PLAYER:
                return new Size(8, 2);
            case SLIDER:
                return new Size(4, 1);
            case TIMER:
                return new Size(3, 1);
            case TIME_INPUT:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case MENU:
            case REPORT:
                return new Size(4, 1);
            case DEVICE_SELECTOR:
                return new Size(4, 1);

            case RGB:
                return new Size(4, 3);
            case GAUGE:
                return new Size(4, 3);
            case IMAGE:
                return new Size(4, 3);
            case DIGIT4_DISPLAY:
                return new Size(2, 1);
            case WEBHOOK:
                return new Size(2, 1);
            case EVENTOR:
                return new Size(2, 1);
            case NOTIFICATION:
                return new Size(2, 1);
            case EMAIL:
                return new Size(2, 1);
            case TWITTER:
                return new Size(2, 1);
            case BLUETOOTH:
                return new Size(2, 1);
            case BLUETOOTH_SERIAL:
                return new Size(2, 1);

            case RTC:
                return new Size(2, 1);

            case BRIDGE:
                return new Size(2, 1);

            case STYLED_BUTTON:
                return new Size(4, 1);
            case BUTTON:
                return new Size(2, 2);
            case LED:
                return new Size(1, 1);
            case VERTICAL_STEP:
                return new Size(2, 2);
            case VERTICAL_LEVEL_DISPLAY:
                return new Size(1, 3);
            case VERTICAL_SLIDER:
                return new Size(1, 3);

            case GPS_STREAMING:
            case GPS_TRIGGER:
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case ACCELEROMETER:
            case GRAVITY:
            case HUMIDITY:
            case PRESSURE:
                // All the sensor types and both GPS types, PRESSURE included, share (2, 1).
                return new Size(2, 1);
            case LEVEL_DISPLAY:
                return new Size(3, 1);
            // Among the current constants, only NOT_SUPPORTED reaches this branch.
            default:
                return new Size(2, 2);
        }
    }

    /**
     * Only LABELED_VALUE_DISPLAY, IMAGE, TABLE, MAP, VERTICAL_LEVEL_DISPLAY, STYLED_BUTTON,
     * TERMINAL and VIDEO set their own minimum. For example, VIDEO starts at (6, 3) with minimum
     * (4, 3), TERMINAL starts at (8, 3) with minimum (4, 2), and IMAGE starts at (4, 3) with
     * minimum (1, 1).
     */
    public Size getMinSize() {
        switch (this) {
            case LABELED_VALUE_DISPLAY:
                return new Size(2, 1);
            case IMAGE:
                return new Size(1, 1);
            case TABLE:
                return new Size(3, 3);
            case MAP:
                return new Size(3, 3);
            case VERTICAL_LEVEL_DISPLAY:
                return new Size(1, 2);
            case STYLED_BUTTON:
                return new Size(2, 1);
            case TERMINAL:
                return new Size(4, 2);
            case VIDEO:
                return new Size(4, 3);
            default:
                // For every other type the minimum is the default size from getSize. Changing a
                // default size there therefore also changes that type's minimum.
                return getSize();
        }
    }

    /**
     * Returns (8, 9) for every type except TIMER. Every default size in getSize fits within (8,
     * 9): the largest first component used there is 8 and the largest second is 6 (DEVICE_TILES).
     * TIMER's default (3, 1) also fits its own cap of (4, 1).
     */
    public Size getMaxSize() {
        switch (this) {
            case TIMER:
                return new Size(4, 1);
            default:
                return new Size(8, 9);
        }
    }
}
