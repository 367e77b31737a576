package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OrientationObserver;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.slider.SplitPinScale;
import com.zenbefen.android.widget.dashboard.adapters.split.SplitPinScaleBase;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;
import com.zenbefen.android.widget.dashboard.views.joystick.OnJoystickMoveListener;

public class TwoAxisJoystickWidget extends WidgetAdapter {

    private OrientationObserver.Orientation screenOrientation = OrientationObserver.Orientation.PORTRAIT;

    public TwoAxisJoystickWidget() {
        super(R.layout.control_joystick, WidgetType.TWO_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    public void setScreenOrientation(OrientationObserver.Orientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    private static int computeMovementRange(float min, float max, int viewSize) {
        float range = Math.abs(max - min);
        int movementRange = Math.round(range / 2);
        if (Float.compare(range, 0) != 0 && viewSize != 0) {
            if (viewSize < range) {
                movementRange += Math.round(movementRange * 0.05f);
            } else {
                if (movementRange <= 10) {
                    movementRange += 1;
                } else {
                    movementRange += Math.round(movementRange * 0.1f);
                }
            }
        }
        return movementRange;
    }

    private static String buildValueText(Project project, TwoAxisJoystick joystick, float x, float y) {
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, joystick);
        Pin pinX = hardwareModel == null ? null : hardwareModel.getPin(joystick, 0);
        Pin pinY = hardwareModel == null ? null : hardwareModel.getPin(joystick, 1);

        StringBuilder valueText = new StringBuilder();
        if (pinX != null  && !project.isActive()) {
            valueText.append(pinX.getName()).append(':').append(' ');
        }
        valueText.append(ValueFormatter.formatFloat(pinX, x)).append('\n');
        if (pinY != null && !project.isActive()) {
            valueText.append(pinY.getName()).append(':').append(' ');
        }
        valueText.append(ValueFormatter.formatFloat(pinY, y));

        return valueText.toString();
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        JoystickView joystickView = (JoystickView) view.findViewById(R.id.joystick);
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);

        JoystickPinMapper pinMapper = new JoystickPinMapper();
        joystickView.setTag(pinMapper);
        joystickView.setOrientation(0);
        joystickView.setScreenOrientation(OrientationObserver.Orientation.PORTRAIT);
        joystickView.setMoveResolution(0.5f);
        joystickView.setOnJostickMovedListener(new JoystickMoveListener(pinMapper, (TwoAxisJoystick) widget, project, headerView));
    }

    @Override
    public void setViewListener(View view, WidgetCallback listener) {
        super.setViewListener(view, listener);

        JoystickView joystickView = (JoystickView) view.findViewById(R.id.joystick);

        if (joystickView != null
                && joystickView.getOnJostickMoveListener() instanceof JoystickMoveListener) {
            JoystickMoveListener moveListener = (JoystickMoveListener) joystickView.getOnJostickMoveListener();
            moveListener.setActionListener(listener);
        }
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        JoystickView joystickView = (JoystickView) view.findViewById(R.id.joystick);
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
        setHeaderTitle(headerView, widget.getLabel());

        TwoAxisJoystick joystick = (TwoAxisJoystick) widget;
        JoystickPinMapper pinMapper = (JoystickPinMapper) joystickView.getTag();

        SplitPin xAxisPin = joystick.getPin(0);
        SplitPin yAxisPin = joystick.getPin(1);

        if (joystick.isPortraitLocked()) {
            joystickView.setScreenOrientation(OrientationObserver.Orientation.PORTRAIT);
            joystickView.setXAxisInverted(false);
            joystickView.setYAxisInverted(false);
            joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth()));
            joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight()));
            pinMapper.applyMovement(project, joystick.getTargetId(), xAxisPin, yAxisPin,
                    (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
        } else {
            joystickView.setScreenOrientation(screenOrientation);
            switch (screenOrientation) {
                case LANDSCAPE: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1),
                            joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0),
                            joystickView.getMeasuredHeight()));
                    pinMapper.applyMovement(project, joystick.getTargetId(), yAxisPin, xAxisPin,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(true);
                }
                break;
                case REVERSED_LANDSCAPE: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1),
                            joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0),
                            joystickView.getMeasuredHeight()));
                    pinMapper.applyMovement(project, joystick.getTargetId(), yAxisPin, xAxisPin,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(false);
                }
                break;
                case REVERSED_PORTRAIT: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0),
                            joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1),
                            joystickView.getMeasuredHeight()));
                    pinMapper.applyMovement(project, joystick.getTargetId(), xAxisPin, yAxisPin,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(true);
                }
                break;
                default: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0),
                            joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1),
                            joystickView.getMeasuredHeight()));
                    pinMapper.applyMovement(project, joystick.getTargetId(), xAxisPin, yAxisPin,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(false);
                }
            }
        }

        joystickView.setAutoReturnToCenter(joystick.isAutoReturnOn());

        int centerX = Math.round((joystick.getPinMax(0) + joystick.getPinMin(0)) / 2f);
        int centerY = Math.round((joystick.getPinMax(1) + joystick.getPinMin(1)) / 2f);

        String valueX = joystick.getValue(0);
        String valueY = joystick.getValue(1);

        int x;
        int y;

        // both axes may hold the same combined value, separated by a null character
        if (valueX != null && valueY != null) {
            if (valueX.equals(valueY) && valueX.contains("\u0000")) {
                String[] values = HardwareMessage.split(valueX);
                if (values.length == 2) {
                    x = NumberParser.parseInt(values[0], centerX);
                    y = NumberParser.parseInt(values[1], centerY);
                } else {
                    x = centerX;
                    y = centerY;
                }
            } else {
                x = NumberParser.parseInt(valueX, centerX);
                y = NumberParser.parseInt(valueY, centerY);
            }

            if (x == centerX && y == centerY) {
                joystickView.reset();
            } else {
                if (xAxisPin.isRangeMappingOn()) {
                    x = ValueConverter.mapIntFromRange(project, joystick.getTargetId(), xAxisPin, x);
                }
                if (yAxisPin.isRangeMappingOn()) {
                    y = ValueConverter.mapIntFromRange(project, joystick.getTargetId(), yAxisPin, y);
                }
                x = (int) clampPinValue(joystick, 0, x);
                y = (int) clampPinValue(joystick, 1, y);

                int moveX = xAxisPin.getMax() < xAxisPin.getMin() ? centerX - x : x - centerX;
                int moveY = yAxisPin.getMax() < yAxisPin.getMin() ? centerY - y : y - centerY;

                joystickView.moveHandle(moveX, moveY);
            }
        } else {
            joystickView.reset();
            x = centerX;
            y = centerY;
        }

        headerView.setValueText(buildValueText(project, joystick, x, y));

        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    private float clampPinValue(TwoAxisJoystick joystick, int pinIndex, int value) {
        SplitPin pin = joystick.getPin(pinIndex);

        if (pin.getMin() < pin.getMax()) {
            if (value < pin.getMin()) {
                return pin.getMin();
            } else if (value > pin.getMax()) {
                return pin.getMax();
            }
        } else {
            if (value > pin.getMin()) {
                return pin.getMin();
            } else if (value < pin.getMax()) {
                return pin.getMax();
            }
        }

        return value;
    }

    @Override
    public void recycle(View view) {
        JoystickView joystickView = (JoystickView) view.findViewById(R.id.joystick);
        if (joystickView != null
                && joystickView.getOnJostickMoveListener() instanceof JoystickMoveListener) {
            JoystickMoveListener moveListener = (JoystickMoveListener) joystickView.getOnJostickMoveListener();
            moveListener.reset();
        }
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        JoystickView joystickView = (JoystickView) view.findViewById(R.id.joystick);
        TwoAxisJoystick joystick = (TwoAxisJoystick) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
        int[] pinColors = appTheme.widgetSettings.inputPinField.getPinColors();
        if (pinColors.length >= 2) {
            headerView.setLineColor(0, appTheme.parseColor(pinColors[0]));
            headerView.setLineColor(1, appTheme.parseColor(pinColors[1]));
        }

        joystickView.applyTheme(appTheme, appTheme.widget.joystick);
        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    private static class JoystickMoveListener implements OnJoystickMoveListener {

        private TwoAxisJoystick joystick;
        private Project project;
        private WidgetHeaderView header;
        private WidgetCallback actionListener;
        private JoystickPinMapper pinMapper;

        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;

        JoystickMoveListener(JoystickPinMapper pinMapper, TwoAxisJoystick joystick, Project project, WidgetHeaderView header) {
            this.pinMapper = pinMapper;
            this.joystick = joystick;
            this.project = project;
            this.header = header;
        }

        public void setActionListener(WidgetCallback actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onPressed(JoystickView view) {
        }

        public void reset() {
            this.project = null;
            this.joystick = null;
            this.pinMapper = null;
        }

        @Override
        public void onMove(JoystickView view, int x, int y) {
            if (this.joystick == null) {
                return;
            }

            if (x == lastX && y == lastY) {
                return;
            }

            this.lastX = x;
            this.lastY = y;

            if (this.pinMapper == null) {
                return;
            }

            boolean isLandscape = isLandscape(view, this.joystick);

            float valueX;
            float valueY;

            if (isLandscape) {
                valueX = pinMapper.mapPinY(y);
                valueY = pinMapper.mapPinX(x);
            } else {
                valueX = pinMapper.mapPinX(x);
                valueY = pinMapper.mapPinY(y);
            }

            if (header != null) {
                header.setValueText(buildValueText(project, this.joystick, valueX, valueY));
            }

            if (joystick.isRangeMappingOn(0)) {
                if (isLandscape) {
                    valueX = pinMapper.mapPinYInverse(y);
                } else {
                    valueX = pinMapper.mapPinXInverse(x);
                }
            }

            if (joystick.isRangeMappingOn(1)) {
                if (isLandscape) {
                    valueY = pinMapper.mapPinXInverse(x);
                } else {
                    valueY = pinMapper.mapPinYInverse(y);
                }
            }

            String valueXtext = (joystick.getPinType(0) == PinType.VIRTUAL
                    && !ValueFormatter.isWholeNumber(valueX)) ? String.valueOf(valueX) : String.valueOf((int) valueX);
            String valueYtext = (joystick.getPinType(1) == PinType.VIRTUAL
                    && !ValueFormatter.isWholeNumber(valueY)) ? String.valueOf(valueY) : String.valueOf((int) valueY);

            joystick.getPin(0).setValue(valueXtext);
            joystick.getPin(1).setValue(valueYtext);

            if (joystick.isSplit()) {
                if (joystick.getPinIndex(0) >= 0 && actionListener != null) {
                    actionListener.sendAction(new WriteValueAction(joystick, 0, project.getId()));
                }
                if (joystick.getPinIndex(1) >= 0 && actionListener != null) {
                    actionListener.sendAction(new WriteValueAction(joystick, 1, project.getId()));
                }
            } else if (joystick.getPinIndex(0) >= 0) {
                WriteValueAction action = new WriteValueAction(joystick, project.getId());
                if (actionListener != null) {
                    actionListener.sendAction(action);
                }
            }
        }

        private boolean isLandscape(JoystickView view, TwoAxisJoystick joystick) {
            OrientationObserver.Orientation screenOrientation = view.getScreenOrientation();
            return !joystick.isPortraitLocked()
                    && (screenOrientation == OrientationObserver.Orientation.LANDSCAPE
                    || screenOrientation == OrientationObserver.Orientation.REVERSED_LANDSCAPE);
        }

        @Override
        public void onReleased(JoystickView view) {
        }
    }

    private static class JoystickPinMapper extends SplitPinScaleBase {

        private final SplitPinScale.ValueMapper mapper = new SplitPinScale.ValueMapper() {

            @Override
            public float map(int progress, float min, float max) {
                int duration = Math.round((max + min) / 2f);
                if (min < max) {
                    float newProgress = progress + duration;
                    if (newProgress >= min) {
                        if (newProgress > max) {
                            return max;
                        }
                        return newProgress;
                    }
                    return min;
                } else {
                    float newProgress = duration - progress;
                    if (newProgress <= min) {
                        if (newProgress < max) {
                            return max;
                        }
                        return newProgress;
                    }
                    return min;
                }
            }
        };

        JoystickPinMapper() {
            super(2);  // x and y
            setMapper(0, mapper);
            setMapper(1, mapper);
        }

        public void applyMovement(Project project, int widgetId, SplitPin xAxisPin, SplitPin yAxisPin,
                                  int movementRangeX, int movementRangeY) {

            movementRangeX = Math.abs(movementRangeX);
            movementRangeY = Math.abs(movementRangeY);

            computeScaledValues(project, 0, widgetId, xAxisPin, -movementRangeX, movementRangeX);
            computeScaledValues(project, 1, widgetId, yAxisPin, -movementRangeY, movementRangeY);
        }

        float mapPinX(int progress) {
            return scaleValue(0, progress);
        }

        float mapPinY(int progress) {
            return scaleValue(1, progress);
        }

        float mapPinXInverse(int progress) {
            return inverseScaleValue(0, progress);
        }

        float mapPinYInverse(int progress) {
            return inverseScaleValue(1, progress);
        }
    }
}
