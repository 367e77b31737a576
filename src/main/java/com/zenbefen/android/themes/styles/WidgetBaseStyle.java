/*
 * Holds the theme values shared by all dashboard widgets, filled by Gson from one JSON object.
 * Flat keys give the common frame, shadow, highlight and label values, and each capitalized key
 * holds one widget kind's nested style. The common values are private and read through getters,
 * while the per-kind styles are public fields read directly. A nested style whose key is missing
 * stays null, so readers must check it before use, while a missing scalar keeps its field default.
 * Some kinds share a class: LabeledValue and ValueDisplay both use ValueDisplayStyle, Mail and
 * Twitter use IconStyle, and TextInput reuses the settings InputField.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.IconStyle;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;

/**
 * Common look of dashboard widgets plus one nested style per widget kind (capitalized JSON keys).
 */
public class WidgetBaseStyle {
    private int backgroundColor;
    /**
     * Defaults to 1.0 when the key is absent, because Gson runs the no-argument constructor and
     * keeps initializer values for missing keys; the other scalars here default to 0 or null.
     */
    private float backgroundAlpha = 1.0F;
    private int borderStrokeColor;
    private int borderStrokeWidth;
    private int cornerRadius;
    private int shadowColor;
    /**
     * Shadow and highlight alphas default to 0, not 1.0 like the background alpha, so a theme that
     * sets only their colors leaves these at 0.
     */
    private float shadowAlpha;
    private int highlightColor;
    private float highlightAlpha;
    /**
     * Label text styles are plain strings that this class does not resolve; each is null when the
     * theme omits it.
     */
    private String nameLabelTextStyle;
    private String pinLabelTextStyle;
    /**
     * Each annotation fixes the JSON key to the capitalized widget name, so renaming the Java
     * field leaves the theme format unchanged, while changing the annotation value changes which
     * key is read.
     */
    @SerializedName("Bluetooth")
    public BluetoothStyle bluetooth;
    @SerializedName("Button")
    public ButtonStyle button;
    @SerializedName("DeviceTiles")
    public DeviceTilesStyle deviceTiles;
    @SerializedName("Gauge")
    public GaugeStyle gauge;
    @SerializedName("GPS")
    public GPSStyle gps;
    @SerializedName("Graph")
    public GraphStyle graph;
    @SerializedName("HistoryGraph")
    public HistoryGraphStyle historyGraph;
    @SerializedName("Joystick")
    public JoystickStyle joystick;
    /**
     * LabeledValue and ValueDisplay deserialize into the same class but as separate objects, so a
     * theme sets each one independently.
     */
    @SerializedName("LabeledValue")
    public ValueDisplayStyle labeledValue;
    @SerializedName("LCD")
    public LCDStyle lcd;
    /**
     * Mail and Twitter share IconStyle, which carries only a color.
     */
    @SerializedName("Mail")
    public IconStyle mail;
    @SerializedName("Map")
    public MapStyle map;
    @SerializedName("NumberInput")
    public NumberInputStyle numberInput;
    @SerializedName("Player")
    public PlayerStyle player;
    @SerializedName("ReportingWidget")
    public ReportingWidgetStyle reportingWidget;
    @SerializedName("RGB")
    public RGBStyle rgb;
    @SerializedName("Slider")
    public SliderStyle slider;
    @SerializedName("StyledButton")
    public StyledButtonStyle styledButton;
    @SerializedName("SuperGraph")
    public SuperGraphStyle superGraph;
    @SerializedName("Table")
    public TableStyle table;
    @SerializedName("Tabs")
    public TabsStyle tabs;
    @SerializedName("Terminal")
    public TerminalStyle terminal;
    /**
     * TextInput reuses the settings InputField type, so its -1 defaults for background color and
     * corner radius percent apply here too.
     */
    @SerializedName("TextInput")
    public InputField textInput;
    @SerializedName("TimeInput")
    public TimeInputStyle timeInput;
    @SerializedName("Twitter")
    public IconStyle twitter;
    @SerializedName("ValueDisplay")
    public ValueDisplayStyle valueDisplay;
    @SerializedName("Video")
    public VideoStyle video;

    /**
     * Getters return the stored value unchanged; no color parsing or fallback happens in this
     * class.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBorderStrokeColor() {
        return borderStrokeColor;
    }

    public int getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public String getNameLabelTextStyle() {
        return nameLabelTextStyle;
    }

    public String getPinLabelTextStyle() {
        return pinLabelTextStyle;
    }
}
