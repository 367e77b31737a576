/*
 * Drives a one-axis joystick control. It sizes the handle's travel from the widget's min/max
 * range, places the handle at the stored value, and turns handle movement into values that are
 * stored on the widget and sent as write actions through a callback. A JoystickListener made in
 * applyWidgetData is kept on the JoystickView as its move listener. setViewListener later finds it
 * there to attach the WidgetCallback, and recycle clears its project, widget and header
 * references. Each move becomes a value around the range midpoint and is shown in the header with
 * an axis letter or pin name; moves that give an unchanged value are skipped.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OrientationObserver;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.joystick.OnJoystickMoveListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

public class JoystickWidget extends WidgetAdapter {

    public JoystickWidget() {
        super(R.layout.control_joystick, WidgetType.ONE_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    // Half of the value range, slightly enlarged so the handle can reach both range ends.
    private static int computeStep(float min, float max, int measuredWidth) {
        // Worked example for min 0 and max 255: the range is 255 and base is round(127.5) = 128.
        // With size 0 the result stays 128. With width 100, which is less than the range, it is
        // 128 + round(6.4) = 134. With width 500 it is 128 + round(12.8) = 141. For min 0 and max
        // 10 at width 500, base 5 is at most 10, so it gets just one more, giving 6.
        float range = Math.abs(max - min);

        int base = Math.round(range / 2.0f);

        // A zero range or a view not yet measured (size 0) skips the enlargement, and base is
        // returned as is.
        if (Float.compare(range, 0.0f) != 0) {
            if (measuredWidth != 0) {
                if (measuredWidth < range) {
                    return base + Math.round(base * 0.05f);
                } else if (base <= 10) {
                    return base + 1;
                } else {
                    return base + Math.round(base * 0.1f);
                }
            }
        }

        return base;
    }

    private static String buildValueText(Project project, OneAxisJoystick joystick, float value) {
        StringBuilder sb = new StringBuilder();

        // The lookup can return null; below, the label then becomes an empty name and the
        // formatter receives null.
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, joystick);

        // An axis letter replaces the pin name when no pin is assigned (negative index) or the
        // project is active; otherwise the pin's name is used, followed by ": " and the formatted
        // value.
        if (joystick.getPinIndex() < 0 || project.isActive()) {
            if (joystick.isHorizontal()) {
                sb.append('X');
            } else {
                sb.append('Y');
            }
        } else {
            sb.append(pin == null ? "" : pin.getName());
        }
        sb.append(':').append(' ');
        sb.append(ValueFormatter.formatFloat(pin, value));

        return sb.toString();
    }

    @Override
    protected void applyWidgetData(Context context, View itemView, Project project, Widget widget) {
        WidgetHeaderView headerView = itemView.findViewById(R.id.header);

        JoystickView joystickView = itemView.findViewById(R.id.joystick);
        joystickView.setYAxisInverted(false);

        // A new listener is made on each call and holds this project, widget and header.
        // setViewListener and recycle reach it again only through the view's move listener.
        JoystickListener jostickListener = new JoystickListener(project, (OneAxisJoystick) widget, headerView);
        joystickView.setOnJostickMovedListener(jostickListener);
    }

    @Override
    public void setViewListener(View itemView, WidgetCallback widgetCallback) {
        // The callback reaches the listener only if applyWidgetData has already installed one on
        // this view; the instanceof check skips a missing or foreign listener.
        super.setViewListener(itemView, widgetCallback);
        JoystickView joystickView = itemView.findViewById(R.id.joystick);
        if (joystickView != null) {
            OnJoystickMoveListener listener = joystickView.getOnJostickMoveListener();
            if (listener instanceof JoystickListener) {
                ((JoystickListener) listener).setCallback(widgetCallback);
            }
        }
    }

    @Override
    public void onWidgetBound(View itemView, Project project, Widget widget) {
        OneAxisJoystick joystickWidget = (OneAxisJoystick) widget;

        JoystickView joystick = itemView.findViewById(R.id.joystick);
        WidgetHeaderView headerView = itemView.findViewById(R.id.header);

        setTitle(headerView, widget.getLabel());

        // Travel is measured along the joystick's own axis: width when horizontal, height when
        // vertical. Before layout this can be 0, which makes computeStep return the plain half
        // range.
        int measuredWidth;
        if (joystickWidget.isHorizontal()) {
            joystick.setOrientation(1);
            measuredWidth = joystick.getMeasuredWidth();
        } else {
            joystick.setOrientation(2);
            measuredWidth = joystick.getMeasuredHeight();
        }

        int step = computeStep(joystickWidget.getMin(), joystickWidget.getMax(), measuredWidth);
        // Both axes get the same travel, although onMove reads only x for a horizontal widget and
        // only y for a vertical one.
        joystick.setMovementRangeX(step);
        joystick.setMovementRangeY(step);

        joystick.setScreenOrientation(OrientationObserver.Orientation.PORTRAIT);
        joystick.setXAxisInverted(false);
        joystick.setYAxisInverted(false);
        joystick.setAutoReturnToCenter(joystickWidget.isAutoReturn());
        // The colour is only set when it differs from the current handle colour.
        if (joystick.getHandleColor() != joystickWidget.getColor()) {
            joystick.setHandleColor(joystickWidget.getColor());
        }

        int curStringValue;
        // Midpoint of the range, used as the handle's centre. For min 0 and max 255 it is
        // round(127.5) = 128, so a stored value of 200 places the handle at offset 72.
        int zeroValue = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.0f);
        String curValueStr = joystickWidget.getValue();

        if (curValueStr != null && !TextUtils.isEmpty(curValueStr)) {
            // Unparsable text becomes 0. With range mapping on, ValueConverter converts the parsed
            // value before it is used as a handle position.
            curStringValue = NumberParser.parseInt(curValueStr, 0);

            if (joystickWidget.isRangeMappingOn()) {
                curStringValue = ValueConverter.mapIntFromRange(project, joystickWidget, curStringValue);
            }

            if (joystickWidget.isHorizontal()) {
                joystick.setHandlePosition(curStringValue - zeroValue, 0);
            } else {
                joystick.setHandlePosition(0, curStringValue - zeroValue);
            }
        } else {
            // Without a stored value the handle is centred and the header shows the midpoint, 128
            // in the 0 to 255 example.
            curStringValue = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.0f);
            joystick.returnHandleToCenter();
        }

        headerView.setValueText(buildValueText(project, joystickWidget, curStringValue));
    }

    @Override
    public void recycle(View itemView) {
        // Clearing the listener's references makes any later move on this recycled view return
        // early in onMove, so the reused view writes nothing into the widget it showed before.
        JoystickView joystickView = itemView.findViewById(R.id.joystick);
        if (joystickView != null) {
            OnJoystickMoveListener listener = joystickView.getOnJostickMoveListener();
            if (listener instanceof JoystickListener) {
                ((JoystickListener) listener).clear();
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View itemView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        JoystickView joystick = itemView.findViewById(R.id.joystick);
        OneAxisJoystick joystickWidget = (OneAxisJoystick) widget;

        // The widget's own handle colour is applied after the theme style, and only when it
        // differs from the current one.
        joystick.applyTheme(appTheme, appTheme.widget.joystick);

        if (joystick.getHandleColor() != joystickWidget.getColor()) {
            joystick.setHandleColor(joystickWidget.getColor());
        }
    }

    private static class JoystickListener implements OnJoystickMoveListener {
        /**
         * Last value shown and written. It starts at Float.MIN_VALUE, the smallest positive float,
         * as the first mark for the comparison in onMove.
         */
        float lastValue = Float.MIN_VALUE;
        private Project project;
        private OneAxisJoystick joystick;
        private WidgetHeaderView header;
        private WidgetCallback callback;

        JoystickListener(Project project, OneAxisJoystick joystick, WidgetHeaderView header) {
            this.project = project;
            this.joystick = joystick;
            this.header = header;
        }

        public void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        public void clear() {
            this.project = null;
            this.joystick = null;
            this.header = null;
        }

        @Override
        public void onMove(JoystickView jostickView, int x, int y) {
            // clear() sets these to null when the view is recycled, and moves after that are
            // ignored.
            if (project == null || joystick == null) {
                return;
            }

            // Values clamped to the range ends are sent immediately, values in between are not.
            boolean sendImmediately = true;
            float valueInRange;

            // Half of max minus min: the offset at which the handle counts as fully at one end. It
            // is negative when max is below min. For min 0 and max 255 it is 128; for min 255 and
            // max 0 it is Math.round(-127.5) = -127.
            int zeroValue = Math.round((joystick.getMax() - joystick.getMin()) / 2.0f);
            if (joystick.isHorizontal()) {
                // For min 0 and max 255, an x of -128 or less gives 0 and an x of 128 or more
                // gives 255, and both are sent immediately. x = 10 gives the midpoint 128 + 10 =
                // 138, sent as not immediate.
                if (zeroValue >= 0) {
                    if (x <= -zeroValue) {
                        valueInRange = joystick.getMin();
                    } else if (x >= zeroValue) {
                        valueInRange = joystick.getMax();
                    } else {
                        sendImmediately = false;
                        valueInRange = Math.round((joystick.getMax() + joystick.getMin()) / 2.0f) + x;
                    }
                } else {
                    // With an inverted range (min 255, max 0, half -127), an x of 127 or more
                    // gives max 0 and an x of -127 or less gives min 255. In between the offset is
                    // subtracted, so x = 10 gives 128 - 10 = 118, and moving right still heads
                    // toward max.
                    if (x >= -zeroValue) {
                        valueInRange = joystick.getMax();
                    } else if (x <= zeroValue) {
                        valueInRange = joystick.getMin();
                    } else {
                        sendImmediately = false;
                        valueInRange = Math.round((joystick.getMax() + joystick.getMin()) / 2.0f) - x;
                    }
                }
            } else {
                // The vertical axis repeats the horizontal rules with y in place of x.
                if (zeroValue >= 0) {
                    if (y <= -zeroValue) {
                        valueInRange = joystick.getMin();
                    } else if (y >= zeroValue) {
                        valueInRange = joystick.getMax();
                    } else {
                        sendImmediately = false;
                        valueInRange = Math.round((joystick.getMax() + joystick.getMin()) / 2.0f) + y;
                    }
                } else {
                    if (y >= -zeroValue) {
                        valueInRange = joystick.getMax();
                    } else if (y <= zeroValue) {
                        valueInRange = joystick.getMin();
                    } else {
                        sendImmediately = false;
                        valueInRange = Math.round((joystick.getMax() + joystick.getMin()) / 2.0f) - y;
                    }
                }
            }

            // An unchanged value is dropped before the header is touched or anything is sent, so
            // repeated move events at one position cause no writes.
            if (lastValue == valueInRange) {
                return;
            }

            lastValue = valueInRange;
            // The header shows the unmapped value; only the stored and sent value goes through
            // range mapping below.
            if (header != null) header.setValueText(buildValueText(project, joystick, valueInRange));

            float value = valueInRange;
            if (joystick.isRangeMappingOn()) {
                value = ValueConverter.mapFloatToRange(project, joystick, value);
            }

            // Stored as the float's string form, for example "138.0".
            joystick.setValue(String.valueOf(value));

            // A write action is sent only when a pin is set and a callback has been attached
            // through setViewListener; the widget value is updated either way.
            if (joystick.isPinNotEmpty()) {
                WriteValueAction writeValueAction = new WriteValueAction(joystick, project.getId());
                writeValueAction.setImmediate(sendImmediately);
                if (callback != null) {
                    callback.sendAction(writeValueAction);
                }
            }
        }

        /**
         * Press and release trigger nothing; values come only from movement.
         */
        @Override
        public void onPressed(JoystickView jostickView) {

        }

        @Override
        public void onReleased(JoystickView jostickView) {

        }
    }

}
