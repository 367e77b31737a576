/*
 * Models a one-pin button whose on and off states each have their own text, icon, text color and
 * background color. It also holds font size, edge shape, fill style, a size lock, push mode and a
 * low-to-high value range. initTheme fills both states' colors from an AppTheme. changeTheme maps
 * each of the four colors from the old theme to the new one and queues a server action for each
 * color that changes. updateProperty reads labels and colors for the two states from text and
 * forces colors to be opaque. isChanged reports whether any field differs from its default.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyledButton extends OnePinWidget implements ThemableWidget {

    private FontSize fontSize = FontSize.MEDIUM;

    private Edge edge = Edge.ROUNDED;

    private ButtonStyle buttonStyle = ButtonStyle.SOLID;

    private boolean lockSize = false;

    /**
     * The JSON names are min and max. updateProperty here does not accept these names, unlike
     * Button.
     */
    @SerializedName("min") private float low = 0f;
    @SerializedName("max") private float high = 1f;

    private boolean pushMode = true;

    /**
     * Each widget starts with its own two states. copy writes into these existing objects, while
     * the setters replace them.
     */
    private ButtonState onButtonState = new ButtonState();
    private ButtonState offButtonState = new ButtonState();

    public StyledButton() {
        super(WidgetType.STYLED_BUTTON);

        // Replaces the size that comes from the STYLED_BUTTON type.
        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof StyledButton) {
            StyledButton srcStyledButton = (StyledButton) src;
            // Copies the source states into this widget's own ButtonState objects instead of
            // taking the source's references.
            onButtonState.copy(srcStyledButton.onButtonState);
            offButtonState.copy(srcStyledButton.offButtonState);

            this.fontSize = srcStyledButton.fontSize;
            this.edge = srcStyledButton.edge;
            this.buttonStyle = srcStyledButton.buttonStyle;

            this.lockSize = srcStyledButton.lockSize;
            this.pushMode = srcStyledButton.pushMode;

            this.low = srcStyledButton.low;
            this.high = srcStyledButton.high;
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Both states get the theme's default background. The on state's text is dark on a light
        // theme and light otherwise, and the off state gets the opposite text color.
        int defaultColor = theme.getDefaultColor(WidgetType.STYLED_BUTTON);

        this.onButtonState.setBackgroundColor(defaultColor);
        this.onButtonState.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());

        this.offButtonState.setBackgroundColor(defaultColor);
        this.offButtonState.setTextColor(theme.isLight() ? theme.getLightColor() : theme.getDarkColor());
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isThemeAppliesToColors, List<ServerAction> serverActions, int dashId) {
        // Returns whether any color changed. When the theme does not apply to colors, nothing is
        // touched and false is returned.
        boolean changed = false;
        if (isThemeAppliesToColors) {
            final int widgetId = getId();

            int color;

            //on button
            color = ThemableWidget.getColor(this.onButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (color != this.onButtonState.getBackgroundColor()) {
                this.onButtonState.setBackgroundColor(color);
                // Actions are added in a fixed order: on background, on text, off background, off
                // text.
                serverActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onBackColor", color));
                changed = true;
            }
            color = ThemableWidget.getColor(this.onButtonState.getTextColor(), oldTheme, newTheme);
            if (color != this.onButtonState.getTextColor()) {
                this.onButtonState.setTextColor(color);
                serverActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onColor", color));
                changed = true;
            }

            //off button
            color = ThemableWidget.getColor(this.offButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (color != this.offButtonState.getBackgroundColor()) {
                this.offButtonState.setBackgroundColor(color);
                serverActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offBackColor", color));
                changed = true;
            }
            color = ThemableWidget.getColor(this.offButtonState.getTextColor(), oldTheme, newTheme);
            if (color != this.offButtonState.getTextColor()) {
                this.offButtonState.setTextColor(color);
                serverActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offColor", color));
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean isChanged(Project project) {
        // The defaults are push mode, no size lock, medium font, rounded edge, solid style, low 0,
        // high 1, and on and off states without text or icon.
        if (!pushMode) {
            return true;
        }

        if (lockSize) {
            return true;
        }

        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        if (edge != Edge.ROUNDED) {
            return true;
        }

        if (buttonStyle != ButtonStyle.SOLID) {
            return true;
        }

        if (Float.compare(low, 0f) != 0 || Float.compare(high, 1f) != 0) {
            return true;
        }

        // The states count as changed only through their text or icon; their colors are not part
        // of this check.
        if (onButtonState.isChanged() || offButtonState.isChanged()) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        // The base class applies label and color first. Switching on a String needs a non-null
        // property name, or it throws NullPointerException.
        super.updateProperty(property, value);

        switch (property) {
            case "onLabel": {
                this.onButtonState.setText(value);
                break;
            }
            case "onColor": {
                // Starts from the current color, so text that parseColor rejects skips the alpha
                // step and stores the old color again. A parsed #80000000 is stored as the opaque
                // 0xFF000000.
                int color = this.onButtonState.textColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) { //turned off widget transparency
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException iar) {
                        //do nothing
                    }
                } catch (IllegalArgumentException iae) {
                    //do nothing
                }
                this.onButtonState.textColor.set(color);
                break;
            }
            case "onBackColor": {
                // Follows the same parse-and-make-opaque steps as onColor, applied to the on
                // state's background.
                int color = this.onButtonState.backgroundColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) { //turned off widget transparency
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException iar) {
                        //do nothing
                    }
                } catch (IllegalArgumentException iae) {
                    //do nothing
                }
                this.onButtonState.backgroundColor.set(color);
                break;
            }
            case "offLabel": {
                // Sets the off state's text. The base class has already checked the name against
                // label.
                this.offButtonState.setText(value);
                break;
            }
            case "offColor": {
                // Follows the same parse-and-make-opaque steps as onColor, applied to the off
                // state's text color.
                int color = this.offButtonState.textColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) { //turned off widget transparency
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException iar) {
                        //do nothing
                    }
                } catch (IllegalArgumentException iae) {
                    //do nothing
                }
                this.offButtonState.textColor.set(color);
                break;
            }
            case "offBackColor": {
                // Follows the same parse-and-make-opaque steps as onColor, applied to the off
                // state's background.
                int color = this.offButtonState.backgroundColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) { //turned off widget transparency
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException iar) {
                        //do nothing
                    }
                } catch (IllegalArgumentException iae) {
                    //do nothing
                }
                this.offButtonState.backgroundColor.set(color);
                break;
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Writes low back as text; with low 0 the value becomes "0.0".
        setValue(String.valueOf(low));
    }

    public enum ButtonStyle {
        SOLID,
        OUTLINE
    }

    public enum Edge {
        ROUNDED, SHARP, PILL
    }

    /**
     * Holds the display data for one state. Its two Color objects belong to the state and are
     * changed in place through set.
     */
    public static final class ButtonState {
        private String text;
        private com.zenbefen.android.model.additional.Color textColor = new com.zenbefen.android.model.additional.Color();
        private com.zenbefen.android.model.additional.Color backgroundColor = new com.zenbefen.android.model.additional.Color();
        private String iconName;

        public ButtonState() {
        }

        public ButtonState(ButtonState src) {
            copy(src);
        }

        /**
         * Assigns text and icon name, and passes the colors through set on this state's own Color
         * fields.
         */
        public void copy(ButtonState src) {
            this.text = src.text;
            this.iconName = src.iconName;

            this.textColor.set(src.textColor);
            this.backgroundColor.set(src.backgroundColor);
        }

        private boolean isChanged() {
            // A state counts as changed when it has an icon name or non-empty text.
            return iconName != null || !TextUtils.isEmpty(text);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTextColor() {
            return textColor.getInt();
        }

        public void setTextColor(int textColor) {
            this.textColor.set(textColor);
        }

        public int getBackgroundColor() {
            return backgroundColor.getInt();
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor.set(backgroundColor);
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ButtonState{");
            sb.append("text='").append(text).append('\'');
            sb.append(", textColor=").append(textColor);
            sb.append(", backgroundColor=").append(backgroundColor);
            sb.append(", iconName='").append(iconName).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static boolean isButtonHigh(StyledButton button) {
        // The value is parsed with low as the fallback and truncated to int before it is compared
        // with high. With low 0 and high 1, the value "1.4" counts as high and "0.6" does not.
        return Float.compare((int) NumberParser.parseFloat(button.getValue(), button.getLow()), button.getHigh()) == 0;
    }

    // ------------------------
    // Getters/Setters section
    // ------------------------

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public ButtonState getOnButtonState() {
        return onButtonState;
    }

    public void setOnButtonState(ButtonState onButtonState) {
        // Stores the given object itself, so the caller and this widget hold the same state
        // afterwards, unlike copy.
        this.onButtonState = onButtonState;
    }

    public ButtonState getOffButtonState() {
        return offButtonState;
    }

    public void setOffButtonState(ButtonState offButtonState) {
        // Stores the given object itself, in the same way as setOnButtonState.
        this.offButtonState = offButtonState;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public Edge getEdge() {
        return edge;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }
}
