/*
 * Binds an RGB color-picker widget model to its view. applyWidgetData installs a change listener
 * on the picker and stores a ColorMapper as the picker's tag. onWidgetBound then configures that
 * mapper from the model's three pins, parses the stored channel values into one color and
 * refreshes the header. Drags and releases go through RGBChangeListener, which stores the color on
 * the model, converts each channel through the mapper, writes formatted values back to the model
 * and sends write actions through the callback given by setViewListener. applyWidgetData must run
 * before onWidgetBound or any color event, because both cast the picker's tag to ColorMapper.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.adapters.slider.SplitPinAdapter;
import com.zenbefen.android.widget.dashboard.slider.SplitPinScale;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBWidgetHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RGBWidget extends WidgetAdapter {

    /**
     * Static, so one formatter is shared by every instance and by both the header and the values
     * written to the model.
     */
    private final static DecimalFormat decimalFormat = ValueFormatter.createIntegerFormat();

    public RGBWidget() {
        super(AppResources.LayoutResources.control_rgb, WidgetType.RGB.getEmptyTitleResId());
    }

    /**
     * Shows the three channels of color in the header after mapping each 0–255 component through
     * colorMap. In split mode the title is hidden and each channel may carry its own pin name. In
     * non-split mode the title shows pin 0's name, and all three values are formatted against that
     * pin.
     */
    private static void updateHeader(Project project, RGB rgb, int color, RGBWidgetHeader header,
                                     ColorMapper colorMap) {
        // Color.red, Color.green and Color.blue give 0–255 components, which are then mapped to
        // the range configure set up for that channel.
        float red = colorMap.mapRed(Color.red(color));
        float green = colorMap.mapGreen(Color.green(color));
        float blue = colorMap.mapBlue(Color.blue(color));

        if (rgb.isSplit()) {
            header.setShowTitle(false);

            // Pin names are shown only while the project is not active.
            boolean isForEdit = !project.isActive();

            HardwareModelsManager manager = HardwareModelsManager.getInstance();
            HardwareModel model = manager.getModelByWidget(project, rgb);

            // The label takes the "pin : value" form only when the model is found, the channel's
            // pin is set, the project is not active and the model resolves the pin; in every other
            // case the bare value is shown.
            if (model != null && rgb.isPinNotEmpty(0) && isForEdit) {
                Pin pin = model.getPin(rgb, 0);
                if (pin != null) {
                    header.setRed(formatPinLabel(pin.getName(), decimalFormat.format(red)));
                } else {
                    header.setRed(decimalFormat.format(red));
                }
            } else {
                header.setRed(decimalFormat.format(red));
            }

            if (model != null && rgb.isPinNotEmpty(1) && isForEdit) {
                Pin pin = model.getPin(rgb, 1);
                if (pin != null) {
                    header.setGreen(formatPinLabel(pin.getName(), decimalFormat.format(green)));
                } else {
                    header.setGreen(decimalFormat.format(green));
                }
            } else {
                header.setGreen(decimalFormat.format(green));
            }

            if (model != null && rgb.isPinNotEmpty(2) && isForEdit) {
                Pin pin = model.getPin(rgb, 2);
                if (pin != null) {
                    header.setBlue(formatPinLabel(pin.getName(), decimalFormat.format(blue)));
                } else {
                    header.setBlue(decimalFormat.format(blue));
                }
            } else {
                header.setBlue(decimalFormat.format(blue));
            }
        } else {
            header.setShowTitle(true);

            HardwareModelsManager manager = HardwareModelsManager.getInstance();
            HardwareModel model = manager.getModelByWidget(project, rgb);
            // A null model leaves pin null, so the title is cleared and ValueFormatter receives a
            // null pin.
            Pin pin = model == null ? null : model.getPin(rgb, 0);

            if (pin != null && !project.isActive()) {
                header.setTitle(pin.getName());
            } else {
                header.setTitle("");
            }

            header.setRed(ValueFormatter.formatFloat(pin, red));
            header.setGreen(ValueFormatter.formatFloat(pin, green));
            header.setBlue(ValueFormatter.formatFloat(pin, blue));
        }
    }

    /**
     * For example, pin name "V1" and value "128" give "V1 : 128".
     */
    private static String formatPinLabel(String pinName, String value) {
        return String.format("%s : %s", pinName, value);
    }

    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(view, project, widget, enabled);

        // The picker is both disabled and made non-clickable, so it ignores touches while
        // disabled.
        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);
        rgbView.setEnabled(enabled);
        rgbView.setClickable(enabled);
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        RGB rgb = (RGB) widget;

        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);

        RGBWidgetHeader header = (RGBWidgetHeader) view.findViewById(AppResources.IdResources.rgb_header);
        // A new listener is created each time. It keeps project, rgb and header until recycle
        // calls release.
        RGBChangeListener listener = new RGBChangeListener(project, rgb, header);

        rgbView.setOnColorChangedListener(listener);

        // The mapper travels as the picker's tag so that onWidgetBound and
        // RGBChangeListener.sendColor can fetch it by cast; putting anything else in this tag
        // breaks both casts.
        rgbView.setTag(new ColorMapper());
    }

    @Override
    public void setViewListener(View view, WidgetCallback actionListener) {
        super.setViewListener(view, actionListener);

        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);
        if (rgbView != null) {
            // The callback reaches only the listener installed by applyWidgetData; if another
            // listener or none is present, the callback is not stored.
            RGBView.OnColorChangedListener listener = rgbView.getOnColorChangedListener();
            if (listener instanceof RGBChangeListener) {
                ((RGBChangeListener) listener).setActionCallback(actionListener);
            }
        }
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        RGB rgb = (RGB) widget;

        setTitle(view, rgb.getLabel());

        RGBWidgetHeader header = (RGBWidgetHeader) view.findViewById(AppResources.IdResources.rgb_header);

        int color = rgb.getColor();

        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);

        ColorMapper colorMap = (ColorMapper) rgbView.getTag();
        // The mapper must be configured before the values below are converted and before
        // updateHeader reads it.
        colorMap.configure(project, rgb);

        String valueRedStr = rgb.getValue(0);
        String valueGreenStr = rgb.getValue(1);
        String valueBlueStr = rgb.getValue(2);

        int red = 0, green = 0, blue = 0;
        boolean fallback = false;

        // All three values must be present; otherwise color keeps the model's stored color.
        if (valueRedStr != null && valueBlueStr != null && valueGreenStr != null) {
            // A red value containing a null character carries all three channels in one string,
            // which HardwareMessage.split breaks apart.
            if (valueRedStr.contains("\0")) {
                String[] values = HardwareMessage.split(valueRedStr);
                if (values.length == 3) {
                    // Unparsable channel text becomes 0 through the default argument.
                    red = NumberParser.parseFloatAsInt(values[0], 0);
                    green = NumberParser.parseFloatAsInt(values[1], 0);
                    blue = NumberParser.parseFloatAsInt(values[2], 0);
                } else {
                    //fall back to the default color when the value does not hold three channels
                    color = -14367602;
                    // With fallback set, range mapping and the rebuild of the color below are
                    // skipped, so the constant color is kept as is.
                    fallback = true;
                }
            } else {
                red = NumberParser.parseFloatAsInt(valueRedStr, 0);
                green = NumberParser.parseFloatAsInt(valueGreenStr, 0);
                blue = NumberParser.parseFloatAsInt(valueBlueStr, 0);
            }

            // toPinScale example: for a pin with min 0 and max 1023, a value of 512 gives
            // 512*255/1023 ≈ 127.6, which the int cast truncates to 127.
            if (!fallback) {
                //If pin is mapped - so we must process data as mapped pin value
                if (rgb.isRangeMappingOn(0)) {
                    // Only channels with range mapping on go through mapIntFromRange, using the
                    // widget's target id and that channel's pin.
                    red = ValueConverter.mapIntFromRange(project, rgb.getTargetId(), rgb.getPin(0), red);
                }
                if (rgb.isRangeMappingOn(1)) {
                    green = ValueConverter.mapIntFromRange(project, rgb.getTargetId(), rgb.getPin(1), green);
                }
                if (rgb.isRangeMappingOn(2)) {
                    blue = ValueConverter.mapIntFromRange(project, rgb.getTargetId(), rgb.getPin(2), blue);
                }

                //Here we're converting from pin value scale to color value scale
                color = Color.rgb(
                        (int) colorMap.toPinScale(red, rgb.getPin(0)),
                        (int) colorMap.toPinScale(green, rgb.getPin(1)),
                        (int) colorMap.toPinScale(blue, rgb.getPin(2))
                );
            }
        }

        // The model is given the same color as the picker, including the fallback constant, so
        // both stay in step.
        rgb.setColor(color);

        rgbView.setColor(color);

        updateHeader(project, rgb, color, header, colorMap);

        // The root view records the widget id and split flag under these tag ids.
        view.setTag(AppResources.IdResources.tag_control_id, widget.getId());
        view.setTag(AppResources.IdResources.tag_rgb_split, rgb.isSplit());
    }

    @Override
    public void recycle(View view) {
        // Only the listener is released; the picker keeps its ColorMapper tag.
        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);
        if (rgbView != null) {
            RGBView.OnColorChangedListener listener = rgbView.getOnColorChangedListener();
            if (listener instanceof RGBChangeListener) {
                ((RGBChangeListener) listener).release();
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view,
                                    ThemeManager themeManager, AppTheme theme, Widget widget) {
        RGBStyle style = theme.widget.rgb;

        RGBWidgetHeader header = (RGBWidgetHeader) view.findViewById(AppResources.IdResources.rgb_header);
        header.applyTheme(theme);

        RGBView rgbView = (RGBView) view.findViewById(AppResources.IdResources.select_color);
        // The handle stroke width in the style is in dp and is converted to pixels for the picker.
        rgbView.setStrokeWidth((int) ThemeHelper.dpToPx(style.getHandleStrokeWidth(), rgbView.getContext()));
        rgbView.setStrokeColor(theme.parseColor(style.getHandleStrokeColor()));
    }

    /**
     * Three-channel SplitPinAdapter. Every channel uses channelConverter, and configure must run
     * before the map and unmap methods are used.
     */
    private static class ColorMapper extends SplitPinAdapter {

        private final SplitPinScale.ValueMapper channelConverter = new SplitPinScale.ValueMapper() {
            @Override
            public float map(int channel, float target_min, float target_max) {
                // Linear map from 0–255 onto [target_min, target_max]; for example, channel 128
                // with a target of 0..100 gives 128*100/255 + 0 ≈ 50.2.
                return channel * (target_max - target_min) / 255f + target_min;
            }
        };

        ColorMapper() {
            super(3);

            setChannelMapper(0, channelConverter);
            setChannelMapper(1, channelConverter);
            setChannelMapper(2, channelConverter);
        }

        /**
         * Converts a pin-range value to the 0–255 color scale as (color - min) * 255 / (max -
         * min). It returns 0 when the pin's min equals its max, instead of dividing by zero.
         */
        float toPinScale(int color, SplitPin pin) {
            float out = 0;

            if (pin.getMax() == pin.getMin()) {
                return out;
            }

            out += ((color - pin.getMin()) * 255f) / (pin.getMax() - pin.getMin());

            return out;
        }

        /**
         * Each channel is computed from its pin and the widget's target id, with a fixed min of 0
         * and max of 255.
         */
        public void configure(Project project, RGB rgb) {
            int deviceId = rgb.getTargetId();
            final int min = 0, max = 255;
            computeChannel(project, 0, deviceId, rgb.getPin(0), min, max);
            computeChannel(project, 1, deviceId, rgb.getPin(1), min, max);
            computeChannel(project, 2, deviceId, rgb.getPin(2), min, max);
        }

        /**
         * The map methods go through normalizeChannel and the unmap methods through
         * denormalizeChannel for the matching channel index; sendColor picks between them by each
         * pin's range-mapping flag.
         */
        float mapRed(int red) {
            return normalizeChannel(0, red);
        }

        float mapGreen(int green) {
            return normalizeChannel(1, green);
        }

        float mapBlue(int blue) {
            return normalizeChannel(2, blue);
        }

        float unmapRed(int red) {
            return denormalizeChannel(0, red);
        }

        float unmapGreen(int green) {
            return denormalizeChannel(1, green);
        }

        float unmapBlue(int blue) {
            return denormalizeChannel(2, blue);
        }

    }

    /**
     * Turns picker events into model updates and write actions. After release clears the model,
     * project and header, every event is ignored.
     */
    private static class RGBChangeListener implements RGBView.OnColorChangedListener {

        /**
         * Starts at the same constant used as the fallback color in onWidgetBound, so a first
         * event with that color and no send is skipped.
         */
        private int lastColor = -14367602;
        private Project project;
        private RGB rgb;
        private RGBWidgetHeader header;

        private WidgetCallback actionCallback;

        RGBChangeListener(Project project, RGB rgb, RGBWidgetHeader header) {
            this.rgb = rgb;
            this.project = project;
            this.header = header;
        }

        public void setActionCallback(WidgetCallback actionCallback) {
            this.actionCallback = actionCallback;
        }

        public void release() {
            rgb = null;
            project = null;
            header = null;
        }

        @Override
        public void onColorChanged(RGBView view, int color) {
            if (rgb == null || project == null) {
                return;
            }

            // Changes during the drag send only when isSendOnReleaseOn() is false, and those writes
            // are marked immediate.
            sendColor(view, color, !rgb.isSendOnReleaseOn(), true);
        }

        @Override
        public void onColorReleased(RGBView view, int color) {
            if (rgb == null || project == null) {
                return;
            }

            // On release, values are sent only when isSendOnReleaseOn() is true, and the writes
            // are not immediate.
            sendColor(view, color, rgb.isSendOnReleaseOn(), false);
        }

        /**
         * Always stores color on the model first. The rest runs only when the color differs from
         * lastColor or a send is required; the header is refreshed, and only when needSend is true
         * the channels are converted, stored and sent.
         */
        private void sendColor(RGBView view, int color, boolean needSend, boolean immediate) {
            rgb.setColor(color);
            // For example, while dragging with send-on-release on, needSend is false, so a repeat
            // of the same color skips the header refresh.
            if (lastColor == color && !needSend) {
                return;
            }

            ColorMapper colorMap = (ColorMapper) view.getTag();
            updateHeader(project, rgb, color, header, colorMap);

            if (needSend) {
                int redd = Color.red(color);

                float red;

                // The pin of each channel is dereferenced here, so all three pins must be set.
                // With range mapping on the channel is denormalized; otherwise it is normalized.
                if (rgb.getPin(0).isRangeMappingOn()) {
                    red = colorMap.unmapRed(redd);
                } else {
                    red = colorMap.mapRed(redd);
                }

                // Each value is stored on the model as formatted text before any write action is
                // created from the model.
                rgb.setValue(0, decimalFormat.format(red));

                int greend = Color.green(color);
                float green;
                if (rgb.getPin(1).isRangeMappingOn()) {
                    green = colorMap.unmapGreen(greend);
                } else {
                    green = colorMap.mapGreen(greend);
                }
                rgb.setValue(1, decimalFormat.format(green));

                int blued = Color.blue(color);
                float blue;
                if (rgb.getPin(2).isRangeMappingOn()) {
                    blue = colorMap.unmapBlue(blued);
                } else {
                    blue = colorMap.mapBlue(blued);
                }

                rgb.setValue(2, decimalFormat.format(blue));

                // Split widgets get one action per channel whose pin index is non-negative.
                // Non-split widgets get one action for the whole widget, and only when pin 0 is
                // set.
                if (rgb.isSplit()) {
                    ArrayList<ServerAction> actions = new ArrayList<>();

                    if (rgb.getPinIndex(0) >= 0) {
                        WriteValueAction r = new WriteValueAction(rgb, 0, project.getId());
                        r.setImmediate(immediate);
                        actions.add(r);
                    }
                    if (rgb.getPinIndex(1) >= 0) {
                        WriteValueAction g = new WriteValueAction(rgb, 1, project.getId());
                        g.setImmediate(immediate);
                        actions.add(g);
                    }
                    if (rgb.getPinIndex(2) >= 0) {
                        WriteValueAction b = new WriteValueAction(rgb, 2, project.getId());
                        b.setImmediate(immediate);
                        actions.add(b);
                    }

                    // Without a callback the actions are built but dropped.
                    if (!actions.isEmpty() && actionCallback != null) {
                        for (ServerAction action : actions) {
                            actionCallback.sendAction(action);
                        }
                    }
                } else if (rgb.isPinNotEmpty(0)) {
                    WriteValueAction action = new WriteValueAction(rgb, project.getId());
                    action.setImmediate(immediate);

                    if (actionCallback != null) {
                        actionCallback.sendAction(action);
                    }
                }
            }

            // Reached only when the early return above was not taken, so lastColor tracks the last
            // color that was processed.
            lastColor = color;
        }

    }

}
