/*
 * Shows an LCD widget's pin values on an LCDView. In normal mode, two line templates have the
 * first match of valuePattern replaced by pin 0's value and of textPattern by pin 1's. The first
 * line is padded or cut to 16 characters and both lines are printed as one string at position 0,0.
 * In advanced mode, pin 0's value is read as a command: an empty value or "clr" clears the
 * display, and a four-part message starting with "p" prints the widget's text. applyWidgetTheme
 * sets the logo and stores light and dark text colours that later bindings read.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Widget for draw LCD.
 * Widget can be in advanced mode (user defines commands which should be set to widgets tokens) and normal mode user defines text for formatting
 * on each line and pins for values getting.
 */
public class LcdWidget extends WidgetAdapter {

    /**
     * valuePattern is filled with pin 0's value and textPattern with pin 1's, each replacing only
     * its first match in a line.
     */
    private final Pattern valuePattern;
    private final Pattern textPattern;
    /**
     * Default to white and black until applyWidgetTheme stores theme colours; isTextLight picks
     * between them.
     */
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;

    public LcdWidget() {
        super(AppResources.LayoutResources.control_lcd);
        this.valuePattern = PinPatterns.pinZeroPattern();
        this.textPattern = PinPatterns.pinOnePattern();
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);

        LCD lcdWidget = (LCD) widget;

        LCDView lcdView = (LCDView) view.findViewById(AppResources.IdResources.lcd);
        lcdView.setTextColor(lcdWidget.isTextLight() ? lightColor : darkColor);
        // setColor is called only when the widget colour differs from the view's current colour.
        if (lcdView.getColor() != lcdWidget.getColor()) {
            lcdView.setColor(lcdWidget.getColor());
        }

        if (lcdWidget.isAdvancedMode()) {
            String value = lcdWidget.getValue(0);
            // An unassigned pin 0 or an empty value clears the display.
            if (lcdWidget.isPinEmpty(0) || TextUtils.isEmpty(value)) {
                lcdView.clear();
                return;
            }

            if ("clr".equals(value)) {
                lcdView.clear();
                return;
            }

            //p/x/y/text
            String[] args = HardwareMessage.split(value);
            // Any message that does not split into exactly four parts with "p" first leaves the
            // display unchanged.
            if (args.length != 4 || !"p".equals(args[0])) {
                return;
            }

            lcdView.print(0, 0, lcdWidget.getText());
        } else {
            String line1 = lcdWidget.getTextFormatLine1();
            String line2 = lcdWidget.getTextFormatLine2();

            // When both templates are empty, default templates for pin 0 and pin 1 are used.
            if (TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
                line1 = "/pin0/";
                line2 = "/pin1/";
            }

            StringBuilder builder = new StringBuilder();
            int parse = renderLine(project, lcdWidget, line1, builder, 0);

            if (builder.length() >= 16) {
                builder.delete(16, builder.length());
            } else {
                for (int i = builder.length(); i < 16; i++) {
                    builder.append(' ');
                }
            }

            renderLine(project, lcdWidget, line2, builder, parse);

            // Clearing first makes the print start from an empty display.
            lcdView.clear();
            lcdView.print(0, 0, builder.toString());
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        LCDStyle style = appTheme.widget.lcd;

        // The logo view is optional; a null image id or an unknown drawable name falls back to the
        // default logo.
        ImageView logo = (ImageView) view.findViewById(AppResources.IdResources.logo);
        if (logo != null) {
            String imageId = style.getLogoImage();
            if (imageId == null) {
                logo.setImageResource(AppResources.DrawableResources.wdgt_lcd_china_logo);
            } else {
                int resId = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
                if (resId == 0) {
                    logo.setImageResource(AppResources.DrawableResources.wdgt_lcd_china_logo);
                } else {
                    logo.setImageResource(resId);
                }
            }
        }

        // The colours are kept in fields for later onWidgetBound calls and applied to this view
        // right away.
        lightColor = appTheme.parseColor(style.getLightColor());
        darkColor = appTheme.parseColor(style.getDarkColor());

        LCDView lcdView = (LCDView) view.findViewById(AppResources.IdResources.lcd);
        lcdView.setTextColor((((LCD) widget).isTextLight() ? lightColor : darkColor));
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        //do nothing
    }

    /**
     * Substitutes pin 0 and pin 1 values into one template and appends the result, returning the
     * updated parse state. An empty template appends nothing and returns the state unchanged.
     */
    private int renderLine(Project project, LCD lcdWidget, String lineTmp, StringBuilder builder, int parseState) {
        if (!TextUtils.isEmpty(lineTmp)) {
            if (parseState == 0 || parseState == 1) {
                String value = lcdWidget.getValue(0);
                // A missing value becomes "", so the placeholder is removed rather than left in
                // the text.
                if (value == null) {
                    value = "";
                }

                Matcher matcher1 = valuePattern.matcher(lineTmp);
                if (matcher1.find()) {
                    // Values are formatted only when the pin is assigned and the value is
                    // non-empty, using a precision pattern derived from the matched placeholder
                    // text.
                    if (lcdWidget.isPinNotEmpty(0) && !TextUtils.isEmpty(value)) {
                        String newStr = ValueFormatter.getPrecisionPattern(matcher1.group());
                        value = ValueConverter.formatValue(
                                project,
                                lcdWidget.getTargetId(), lcdWidget.getPin(0),
                                new Value(lcdWidget.getValue(0), lcdWidget.getPinType(0)), newStr
                        );
                    }
                    // quoteReplacement keeps any $ or \ in the value literal instead of treating
                    // it as a group reference.
                    lineTmp = matcher1.replaceFirst(Matcher.quoteReplacement(value));
                    parseState = parseState == 0 ? 2 : 0;
                }
            }

            if (parseState == 0 || parseState == 2) {
                String value = lcdWidget.getValue(1);
                if (value == null) {
                    value = "";
                }

                Matcher matcher2 = textPattern.matcher(lineTmp);
                if (matcher2.find()) {
                    if (lcdWidget.isPinNotEmpty(1) && !TextUtils.isEmpty(value)) {
                        String pinPrecisionPattern = ValueFormatter.getPrecisionPattern(matcher2.group());
                        value = ValueConverter.formatValue(
                                project,
                                lcdWidget.getTargetId(), lcdWidget.getPin(1),
                                new Value(lcdWidget.getValue(1), lcdWidget.getPinType(1)), pinPrecisionPattern
                        );
                    }
                    lineTmp = matcher2.replaceFirst(Matcher.quoteReplacement(value));
                    // Fills pin 1 in the same way as pin 0; the state moves from 0 to 1, or from 2
                    // back to 0.
                    parseState = parseState == 0 ? 1 : 0;
                }
            }

            if (lineTmp != null) {
                builder.append(lineTmp);
            }
        }

        return parseState;
    }

    @Override
    public void recycle(View root) {
        //do nothing
    }

}
