/*
 * Groups the nested styles of the settings screens; Gson fills each public field from the
 * capitalized key in its annotation, and any key missing from the JSON leaves that field null.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.themes.styles.settings.TimerStyle;
import com.zenbefen.android.themes.styles.settings.TwitterStyle;

/**
 * Styles of the settings screens (editors, pickers, inputs). Nested objects use capitalized JSON
 * keys.
 */
public class WidgetSettings {
    @SerializedName("Body")
    public Body body;
    /**
     * This is the settings ButtonStyle, not the widget ButtonStyle used by WidgetBaseStyle.
     */
    @SerializedName("Button")
    public ButtonStyle button;
    @SerializedName("InputField")
    public InputField inputField;
    /**
     * Shares the InputField class with inputField but is read from its own key, so a range field
     * never takes values from the plain input field.
     */
    @SerializedName("InputRangeField")
    public InputField inputRangeField;
    @SerializedName("InputPinField")
    public InputPinField inputPinField;
    @SerializedName("Picker")
    public Picker picker;
    @SerializedName("Timer")
    public TimerStyle timer;
    @SerializedName("Twitter")
    public TwitterStyle twitter;
}
