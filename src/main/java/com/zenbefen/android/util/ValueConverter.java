/*
 * Converts pin values between a device's raw range and the min/max range set on a widget or split
 * pin, and turns the results into display strings. Each mapping path looks up the HardwareModel
 * for the target through HardwareModelsManager; if the pin is empty, no model is found or range
 * mapping is off, the value passes through. Otherwise scaleFromRange maps from raw to user range
 * and scaleToRange maps back, using the model's analog-read range for ANALOG pins, its PWM range
 * in PWM mode and -9999..9999 for VIRTUAL pins; any other pin type passes through. Float, long and
 * int overloads keep the caller's type, truncating for integers.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.RangedOnePinWidget;

import java.text.DecimalFormat;

/**
 * Mapper class for getting value from range.
 */
public final class ValueConverter {

    /**
     * Long values are checked first and shown as whole numbers; floats are mapped and then
     * formatted; any other value is returned as its own text.
     */
    public static String formatValue(Project project, RangedOnePinWidget widget, Value value, String format) {
        if (value.isLong()) {
            long wValue = mapLongFromRange(project, widget, value);
            return String.valueOf(wValue);
        } else if (value.isFloat()) {
            float wValue = mapValueFromRange(project, widget, value);
            // With mapping on, the fallback text is the mapped number; with mapping off, the raw
            // body is kept, so the device's own digits are shown when no format is given.
            return formatFloat(wValue,
                    widget.isRangeMappingOn() ? String.valueOf(wValue) : value.getBody(),
                    format);
        }

        return value.toString();
    }

    /**
     * Same flow as the widget overload, but the range settings come from the split pin and the
     * hardware model is found by targetId.
     */
    public static String formatValue(Project project, int targetId, SplitPin splitPin, Value value, String format) {
        if (value.isLong()) {
            long wValue = mapLongFromRange(project, targetId, splitPin, value.getLong());
            return String.valueOf(wValue);
        } else if (value.isFloat()) {
            float wValue = mapValueFromRange(project, targetId, splitPin, value);

            return formatFloat(wValue,
                    splitPin.isRangeMappingOn() ? String.valueOf(wValue) : value.getBody(),
                    format);
        }

        return value.toString();
    }

    public static String formatValue(Project project, int targetId, SplitPin splitPin, Value value, DecimalFormat format) {
        if (value.isLong()) {
            long wValue = mapLongFromRange(project, targetId, splitPin, value.getLong());
            // A null DecimalFormat prints the mapped long as plain digits.
            if (format == null) {
                return String.valueOf(wValue);
            } else {
                return format.format(wValue);
            }
        } else if (value.isFloat()) {
            float wValue = mapValueFromRange(project, targetId, splitPin, value);

            return formatFloat(wValue,
                    splitPin.isRangeMappingOn() ? String.valueOf(wValue) : value.getBody(),
                    format);
        }

        return value.toString();
    }

    /**
     * Chooses the output by format: null keeps the fallback text, "#." rounds to a whole number,
     * and anything else sets both the minimum and maximum fraction digits to the number of
     * characters after the '.'.
     */
    private static String formatFloat(float wValue, String defaultValue, String format) {
        if (format == null) {
            // Commas become dots, so text from a comma-decimal source reads as "1.5" instead of
            // "1,5".
            return defaultValue.contains(",") ? defaultValue.replaceAll(",", ".") : defaultValue;
        } else if ("#.".equals(format)) {
            // Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
            return String.valueOf(Math.round(wValue));
        } else {
            DecimalFormat decimalFormat = ValueFormatter.createDefaultFormat();
            // Example: "#.##" has length 4 and its '.' at index 1, giving 4 - 1 - 1 = 2 digits;
            // with no '.', indexOf returns -1, so "##" also gives 2 digits.
            int floatPrecision = format.length() - format.indexOf('.') - 1;
            decimalFormat.setMinimumFractionDigits(floatPrecision);
            decimalFormat.setMaximumFractionDigits(floatPrecision);

            return decimalFormat.format(wValue);
        }
    }

    public static String formatFloat(float wValue, String value, DecimalFormat format) {
        if (format == null) {
            return value.contains(",") ? value.replaceAll(",", ".") : value;
        }

        return format.format(wValue);
    }

    public static float mapValueFromRange(Project project, RangedOnePinWidget widget, Value value) {
        float wValue;
        if (value.isFloat() || value.isLong()) {
            wValue = mapFloatFromRange(project, widget, value.getFloat());
        } else {
            // A non-numeric value falls back to the widget's minimum, whether or not mapping is
            // on.
            wValue = widget.getMin();
        }
        return wValue;
    }

    public static float mapFloatFromRange(Project project, RangedOnePinWidget widget, float value) {
        float result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, widget.getTargetId());

        // Passes through when there is nothing to scale against: no pin, no hardware model for the
        // target, or mapping switched off.
        if (widget.isPinEmpty() || hardwareModel == null || !widget.isRangeMappingOn()) {
            result = value;
        } else {
            result = scaleFromRange(widget.getPinType(),
                    widget.isPwmMode(),
                    hardwareModel,
                    value,
                    widget.getMin(), widget.getMax());
        }

        return result;
    }

    public static float mapValueFromRange(Project project, int targetId, SplitPin splitPin, Value value) {
        float result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, targetId);

        // Unlike the widget path, this overload checks the Value itself: numeric values pass
        // through as floats and anything else becomes the split pin's minimum.
        if (SplitPin.isEmpty(splitPin) || hardwareModel == null || !splitPin.isRangeMappingOn()) {
            if (value.isFloat() || value.isLong()) {
                result = value.getFloat();
            } else {
                result = splitPin.getMin();
            }
        } else {
            if (value.isFloat() || value.isLong()) {
                result = scaleFromRange(splitPin.getPinType(),
                        splitPin.isPwmMode(),
                        hardwareModel,
                        value.getFloat(),
                        splitPin.getMin(), splitPin.getMax());
            } else {
                result = splitPin.getMin();
            }
        }

        return result;
    }

    private static float scaleFromRange(PinType pinType, boolean isPwmMode, HardwareModel model,
                                        float in, float resMin, float resMax) {
        // ANALOG is tested before PWM mode in the ternaries, so an ANALOG pin uses the analog-read
        // range even in PWM mode, and any other pin in PWM mode uses the PWM range.
        boolean isAnalog = pinType == PinType.ANALOG;
        if (isPwmMode || isAnalog) {
            long min = isAnalog ? model.getArMin() : model.getPwmMin();
            long max = isAnalog ? model.getArMax() : model.getPwmMax();

            // Raw to user range: with a PWM range of 0..255 and a widget range of 0..100, an input
            // of 127.5 gives 100 * 127.5 / 255 = 50.
            return interpolate(in,
                    min, max,
                    resMin, resMax);
        }

        if (pinType == PinType.VIRTUAL) {
            return interpolate(in,
                    // Real range of virtual pin value.
                    -9999L, 9999L,
                    // Set by user.
                    resMin, resMax);
        }

        // Any other pin type without PWM mode is returned unchanged.
        return in;
    }

    public static float mapFloatToRange(Project project, RangedOnePinWidget widget, float value) {
        float result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, widget.getTargetId());
        if (widget.isPinEmpty() || hardwareModel == null || !widget.isRangeMappingOn()) {
            result = value;
        } else {
            // User to raw range, the inverse of scaleFromRange: with a widget range of 0..100 and
            // a PWM range of 0..255, an input of 50 gives 50 * 255 / 100 = 127.5.
            result = scaleToRange(widget.getPinType(),
                    widget.isPwmMode(),
                    hardwareModel,
                    value,
                    widget.getMin(), widget.getMax());

        }

        return result;
    }

    public static float mapFloatToRange(Project project, int targetId, SplitPin splitPin, float value) {
        float result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, targetId);

        // Same pass-through rules as the widget version.
        if (SplitPin.isEmpty(splitPin) || hardwareModel == null || !splitPin.isRangeMappingOn()) {
            result = value;
        } else {
            result = scaleToRange(splitPin.getPinType(),
                    splitPin.isPwmMode(),
                    hardwareModel,
                    value,
                    splitPin.getMin(), splitPin.getMax());
        }

        return result;
    }

    private static float scaleToRange(PinType pinType, boolean isPwmMode, HardwareModel model,
                                      float in, float resMin, float resMax) {
        boolean isAnalog = pinType == PinType.ANALOG;
        if (isPwmMode || isAnalog) {
            // The int locals, and the int literals in the VIRTUAL call below, select the
            // interpolate overload that maps from [resMin, resMax] into [min, max]; the long ones
            // in the float scaleFromRange select the overload that maps the other way.
            int min = isAnalog ? model.getArMin() : model.getPwmMin();
            int max = isAnalog ? model.getArMax() : model.getPwmMax();

            return interpolate(in,
                    // model configured range
                    min, max,
                    // dashboard provided range
                    resMin, resMax);
        }

        if (pinType == PinType.VIRTUAL) {
            return interpolate(in,
                    // Real range of virtual pin value.
                    -9999, 9999,
                    // Set by user.
                    resMin, resMax);
        }

        return in;
    }

    public static long mapLongFromRange(Project project, RangedOnePinWidget widget, Value value) {
        long result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, widget.getTargetId());

        if (widget.isPinEmpty() || hardwareModel == null || !widget.isRangeMappingOn()) {
            // When no scaling applies, a non-long value yields the widget minimum truncated to a
            // long.
            result = value.isLong() ? value.getLong() : (long) widget.getMin();
        } else {
            if (value.isLong()) {
                // value.getLong() is a long, so the long overload of scaleFromRange runs and its
                // result is truncated, not rounded.
                result = scaleFromRange(widget.getPinType(),
                        widget.isPwmMode(),
                        hardwareModel,
                        value.getLong(),
                        widget.getMin(), widget.getMax());

            } else {
                result = (long) widget.getMin();
            }
        }

        return result;
    }

    public static long mapLongFromRange(Project project, int targetId, SplitPin splitPin, long value) {
        long result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, targetId);

        if (SplitPin.isEmpty(splitPin) || hardwareModel == null || !splitPin.isRangeMappingOn()) {
            result = value;
        } else {
            result = scaleFromRange(splitPin.getPinType(),
                    splitPin.isPwmMode(),
                    hardwareModel,
                    value,
                    splitPin.getMin(), splitPin.getMax());
        }

        return result;
    }

    private static long scaleFromRange(PinType pinType, boolean isPwmMode, HardwareModel model,
                                       long in, float resMin, float resMax) {
        boolean isAnalog = pinType == PinType.ANALOG;
        if (isPwmMode || isAnalog) {
            long min = isAnalog ? model.getArMin() : model.getPwmMin();
            long max = isAnalog ? model.getArMax() : model.getPwmMax();

            // Example: a PWM range of 0..255, a user range of 0..100 and an input of 128 give 100
            // * 128 / 255 = 50.196..., cast to 50; the arithmetic is done in float before the
            // cast.
            return interpolate(in,
                    // Real range of analog or pwm pin value.
                    min, max,
                    // Set by user.
                    resMin, resMax);
        }

        if (pinType == PinType.VIRTUAL) {
            return interpolate(in,
                    // Real range of virtual pin value.
                    -9999L, 9999L,
                    // Set by user.
                    resMin, resMax);
        }

        return in;
    }

    public static int mapIntFromRange(Project project, RangedOnePinWidget widget, int value) {
        int result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, widget.getTargetId());
        if (widget.isPinEmpty() || hardwareModel == null || !widget.isRangeMappingOn()) {
            result = value;
        } else {
            // An int input resolves to the int overload of scaleFromRange, so the scaled result is
            // truncated to an int.
            result = scaleFromRange(widget.getPinType(),
                    widget.isPwmMode(),
                    hardwareModel,
                    value,
                    widget.getMin(), widget.getMax());
        }

        return result;
    }

    public static int mapIntFromRange(Project project, int targetId, SplitPin splitPin, int value) {
        int result;

        HardwareModel hardwareModel = HardwareModelsManager.getInstance()
                .getModelByTargetId(project, targetId);
        if (SplitPin.isEmpty(splitPin) || hardwareModel == null || !splitPin.isRangeMappingOn()) {
            result = value;
        } else {
            result = scaleFromRange(splitPin.getPinType(),
                    splitPin.isPwmMode(),
                    hardwareModel,
                    value,
                    splitPin.getMin(), splitPin.getMax());
        }

        return result;
    }

    private static int scaleFromRange(PinType pinType, boolean isPwmMode, HardwareModel model,
                                      int in, float resMin, float resMax) {
        boolean isAnalog = pinType == PinType.ANALOG;
        if (isPwmMode || isAnalog) {
            int min = isAnalog ? model.getArMin() : model.getPwmMin();
            int max = isAnalog ? model.getArMax() : model.getPwmMax();

            return interpolate(in,
                    min, max,
                    resMin, resMax);
        }

        if (pinType == PinType.VIRTUAL) {
            return interpolate(in,
                    // Real range of virtual pin value.
                    -9999, 9999,
                    // Set by user.
                    resMin, resMax);
        }

        return in;
    }

    // Maps x from [y1, y2] back into [x1, x2].
    private static float interpolate(float x, int x1, int x2, float y1, float y2) {
        // When the user range is flat (y1 equals y2), the division would be by zero, so the low
        // end of the raw range is returned instead. Example: x = 25 with a user range of 0..100
        // and a raw range of 0..1023 gives 25 * 1023 / 100 = 255.75.
        return (y2 == y1) ? x1 : (x - y1) * (x2 - x1) / (y2 - y1) + x1;
    }

    private static float interpolate(float x, long x1, long x2, float y1, float y2) {
        // Maps x from [x1, x2] into [y1, y2]; a zero-width source range returns y1 to avoid
        // dividing by zero.
        return (x2 == x1) ? y1 : (y2 - y1) * (x - x1) / (x2 - x1) + y1;
    }

    private static int interpolate(int x, int x1, int x2, float y1, float y2) {
        // The result is computed in float and then cast, which truncates toward zero: mapping 5
        // from -9999..9999 into 0..100 gives 50.025..., so 50.
        return (x2 == x1) ? (int) y1 : (int) ((y2 - y1) * (x - x1) / (x2 - x1) + y1);
    }

    private static long interpolate(long x, long x1, long x2, float y1, float y2) {
        // Same formula and truncation as the int version; the product and quotient are float
        // values until the final cast to long.
        return (x2 == x1) ? (long) y1 : (long) ((y2 - y1) * (x - x1) / (x2 - x1) + y1);
    }
}
