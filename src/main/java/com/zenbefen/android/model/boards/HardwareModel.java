/*
 * Holds one board description: its name, pins, PWM and analog ranges, and the operations allowed
 * per pin type. The constructor copies these from a Gson-parsed Board, using a PWM range of 0..255
 * when the mapping has none. The instance getPin overloads search this model's pins by index and
 * type, and the static overloads run the same search over any pin list the caller passes. equals
 * and hashCode use only the name, so two models with the same name count as equal whatever their
 * pins. Static helpers also find a model by name, test for SparkFun board types and pick a device
 * icon.
 */
package com.zenbefen.android.model.boards;

import android.text.TextUtils;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.model.boards.json.PinMappings;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HardwareModel {

    public static final String BOARD_GENERIC = "Generic Board";
    public static final String BOARD_ZENBEFEN = "SparkFun Zenbefen Board";
    public static final int VIRTUAL_MIN = -9999;
    public static final int VIRTUAL_MAX = 9999;

    /**
     * Reuses BOARD_ZENBEFEN and BOARD_GENERIC, so those entries stay in step with the constants
     * above.
     */
    public static final String[] DYNAMIC_PROVISIONING_SUPPORTED_BOARDS = new String[]{
            "ESP32 Dev Board",
            "ESP8266",
            "NodeMCU",
            BOARD_ZENBEFEN,
            "SparkFun ESP8266 Thing",
            "WeMos D1",
            "WeMos D1 mini",
            BOARD_GENERIC,
    };

    private String name;
    private List<Pin> pins;
    private int pwmMax;
    private int pwmMin;
    private int arMax;
    private int arMin;
    /**
     * Each ops array is null when the mapping lacks that section; isOperationSupported then
     * answers false for that pin type.
     */
    private String[] digitalOps;
    private String[] analogOps;
    private String[] virtualOps;

    public HardwareModel(Board board) {
        this.name = board.name;
        PinMappings map = board.map;
        // getPins returns this same list object, so changes made by a caller affect the model.
        this.pins = map.preparePins();
        // Without a pwm block the range falls back to the defaults, e.g. a board file with no pwm
        // section yields pwmMin 0 and pwmMax 255.
        this.pwmMin = map.pwm == null ? 0 : map.pwm.getMin();
        this.pwmMax = map.pwm == null ? 255 : map.pwm.getMax();
        this.arMin = map.getAnalogMin();
        this.arMax = map.getAnalogMax();
        this.digitalOps = map.digital != null ? map.digital.ops : null;
        this.analogOps = map.analog != null ? map.analog.ops : null;
        this.virtualOps = map.virtual != null ? map.virtual.ops : null;
    }

    ////////////////////////////////////////
    // Parsed info getters
    ////////////////////////////////////////

    public String getName() {
        return name;
    }

    public List<Pin> getPins() {
        return pins;
    }

    /**
     * Linear search that returns the first pin matching both index and type, or null when none
     * matches, so callers must check the result.
     */
    public Pin getPin(int index, PinType pinType) {
        for (Pin pin : pins) {
            if (pin.getIndex() == index && pinType == pin.getType()) {
                return pin;
            }
        }
        return null;
    }

    public Pin getPin(SplitPin splitPin) {
        return getPin(splitPin.getPinIndex(), splitPin.getPinType());
    }

    public Pin getPin(OnePinWidget widget) {
        return getPin(widget.getPinIndex(), widget.getPinType());
    }

    public Pin getPin(MultiPinWidget widget, int pinIndex) {
        return getPin(widget.getPinIndex(pinIndex), widget.getPinType(pinIndex));
    }

    public List<Pin> getPins(PinType type) {
        // A new list is built on each call, so callers may change it without touching the model's
        // pins; it is empty when no pin has that type.
        List<Pin> resultPins = new LinkedList<>();

        for (Pin pin : pins) {
            if (pin.getType() == type) {
                resultPins.add(pin);
            }
        }

        return resultPins;
    }

    public int getPwmMin() {
        return pwmMin;
    }

    public int getPwmMax() {
        return pwmMax;
    }

    public int getArMin() {
        return arMin;
    }

    public int getArMax() {
        return arMax;
    }

    /**
     * Checks if operation supported by model.
     *
     * @param pinType what is pin type to check operation for. Currently rules are applied only for
     *                digital/analog/virtual.
     * @param method  operation that shall be checked
     * @return true if operation present in config.
     */
    public boolean isOperationSupported(PinType pinType, String method) {
        // Pin types other than virtual, analog and digital skip every case and get false.
        // TextUtils.equals is null-safe, so a null method matches only a null entry.
        switch (pinType) {
            case VIRTUAL:
                if (virtualOps != null) {
                    for (String virtualOp : virtualOps) {
                        if (TextUtils.equals(virtualOp, method)) {
                            return true;
                        }
                    }
                }
                return false;
            case ANALOG:
                if (analogOps != null) {
                    for (String analogOp : analogOps) {
                        if (TextUtils.equals(analogOp, method)) {
                            return true;
                        }
                    }
                }
                return false;
            case DIGITAL:
                if (digitalOps != null) {
                    for (String digitalOp : digitalOps) {
                        if (TextUtils.equals(digitalOp, method)) {
                            return true;
                        }
                    }
                }
                return false;
        }
        return false;
    }

    ////////////////////////////////////////
    // End of parsed info getters
    ////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HardwareModel other = (HardwareModel) o;

        // Assumes name is non-null; hashCode uses the same field, so equal models hash alike.
        if (!name.equals(other.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "HardwareModel{" +
                "name='" + name + '\'' +
                '}';
    }

    ////////////////////////////////////////
    // Utils methods
    ////////////////////////////////////////

    public static boolean isSparkfunHardware(Device device) {
        String boardType = device.getBoardType();
        // The prefix test is case-sensitive: "SparkFun ESP8266 Thing" matches, "sparkfun" does
        // not, and a null board type gives false.
        return boardType != null && boardType.startsWith("SparkFun");
    }

    public static boolean isSparkfunHardware(String boardType) {
        return boardType != null && boardType.startsWith("SparkFun");
    }

    /**
     * Finds provided name in models.
     *
     * @param models models to look in.
     * @param input  mode name to look for.
     * @return null if not found, otherwise - model.
     */
    public static HardwareModel findModel(List<HardwareModel> models, String input) {
        for (HardwareModel model : models) {
            // Returns the first model whose name matches ignoring case; a null input matches
            // nothing and yields null.
            if (model.getName().equalsIgnoreCase(input)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Same search as the instance getPin, but over a list supplied by the caller, for use without
     * a loaded model.
     */
    public static Pin getPin(int index, PinType type, List<Pin> pins) {
        for (Pin pin : pins) {
            if (pin.getIndex() == index && type == pin.getType()) {
                return pin;
            }
        }
        return null;
    }

    public static Pin getPin(SplitPin pin, List<Pin> pins) {
        return getPin(pin.getPinIndex(), pin.getPinType(), pins);
    }

    public static Pin getPin(OnePinWidget widget, List<Pin> pins) {
        return getPin(widget.getPinIndex(), widget.getPinType(), pins);
    }

    public static Pin getPin(MultiPinWidget widget, int index, List<Pin> pins) {
        return getPin(widget.getPinIndex(index), widget.getPinType(index), pins);
    }

    /**
     * Exact case-insensitive names are checked before the "esp" substring, so "ESP32 Dev Board"
     * and also "SparkFun ESP8266 Thing" get the espressif icon, since the latter is not exactly
     * "sparkfun". A null or unmatched type gets the default icon.
     */
    public static int getIcon(String boardType) {
        if (boardType != null) {
            if (StringUtils.equalsIgnoreCase(boardType, "arduino")) {
                return AppResources.DrawableResources.icn_device_arduino;
            } else if (StringUtils.equalsIgnoreCase(boardType, "sparkfun")) {
                return AppResources.DrawableResources.icn_device_sparkfun;
            } else if (StringUtils.equalsIgnoreCase(boardType, "particle")) {
                return AppResources.DrawableResources.icn_device_particle;
            } else if (StringUtils.containsIgnoreCase(boardType, "esp")) {
                return AppResources.DrawableResources.icn_device_espressif;
            }
        }
        return AppResources.DrawableResources.icn_default_device_new;
    }

}
