/*
 * Builds device-level write requests, code 20, that send a value to one or more pins of a widget
 * on its target device. Each constructor fills an ActionBodyBuilder from the widget or an explicit
 * SplitPin, records the value, widget id and type and the pin index and type, then may override
 * only the pin type in the body before building it. The recorded pinType always stays the widget's
 * or SplitPin's own, even when the body says otherwise. The immediate flag is set by no
 * constructor; it starts false and changes only through setImmediate. All fields are parceled
 * after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.StyledButton;

public final class WriteValueAction extends DeviceServerAction {

    /**
     * Holds the value as written; in the whole-widget multi-pin form it is every pin's value
     * joined by NUL characters.
     */
    private String value;
    private boolean immediate;
    private int pinIndex;
    private PinType pinType;
    private WidgetType widgetType;
    private int widgetId;

    public WriteValueAction(OnePinWidget widget, int projectId) {
        // Sends the widget's current value.
        this(widget, widget.getValue(), projectId);
    }

    public WriteValueAction(OnePinWidget widget, String value, int projectId) {
        super((byte) 20, projectId, widget.getTargetId());
        this.value = value;
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();

        ActionBodyBuilder body = new ActionBodyBuilder();
        body.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget)
                .value(value)
                .write();

        PinType type = widget.getPinType();
        this.pinIndex = widget.getPinIndex();
        this.pinType = type;

        // A digital pin in PWM mode is sent as analog when the widget type allows it, except for a
        // Button or StyledButton whose high and low are each 0 or 1: high 255 with low 0 gives
        // analog, high 1 with low 0 stays digital. Otherwise an analog pin is sent as digital when
        // the type allows that.
        if (widgetType.isDigitalPWMAsAnalogSupported()
                && pinType == PinType.DIGITAL
                && widget.isPwmMode()) {
            if (widget instanceof Button) {
                Button pwm = (Button) widget;
                if (((pwm.getHigh() == 0 || pwm.getHigh() == 1)
                        && (pwm.getLow() == 0 || pwm.getLow() == 1))) {
                    //pass
                } else {
                    body.pinType(PinType.ANALOG);
                }
            } else if (widget instanceof StyledButton) {
                StyledButton pwm = (StyledButton) widget;
                if (((pwm.getHigh() == 0 || pwm.getHigh() == 1)
                        && (pwm.getLow() == 0 || pwm.getLow() == 1))) {
                    //pass
                } else {
                    body.pinType(PinType.ANALOG);
                }
            } else {
                body.pinType(PinType.ANALOG);
            }
        } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.ANALOG) {
            body.pinType(PinType.DIGITAL);
        }
        setBody(body.build());
    }

    public WriteValueAction(MultiPinWidget widget, int pin, int projectId) {
        super((byte) 20, projectId, widget.getTargetId());
        this.value = widget.getValue(pin);
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();

        ActionBodyBuilder body = new ActionBodyBuilder();
        body.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, pin)
                .write();

        // Same conversion rules as the single-pin form but without the Button high/low exception;
        // the value comes from the widget for this pin.
        PinType type = widget.getPinType(pin);
        this.pinIndex = widget.getPinIndex(pin);
        this.pinType = type;

        if (widgetType.isDigitalPWMAsAnalogSupported()
                && pinType == PinType.DIGITAL
                && widget.isPwmMode(pin)) {
            body.pinType(PinType.ANALOG);
        } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.ANALOG) {
            body.pinType(PinType.DIGITAL);
        }
        setBody(body.build());
    }

    public WriteValueAction(MultiPinWidget widget, int projectId) {
        super((byte) 20, projectId, widget.getTargetId());
        // Joins every pin's value with '\0' between them, so values "1", "2", "3" give "1", NUL,
        // "2", NUL, "3"; with no pins the value is empty.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < widget.getPinsCount(); i++) {
            if (i > 0) {
                builder.append('\0');
            }
            builder.append(widget.getValue(i));
        }
        this.value = builder.toString();
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();

        ActionBodyBuilder body = new ActionBodyBuilder();
        // The builder is pointed at pin 0, and pin 0's index and type are the ones recorded,
        // though the value holds all pins.
        body.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, 0)
                .value(value)
                .write();

        PinType type = widget.getPinType(0);
        this.pinIndex = widget.getPinIndex(0);
        this.pinType = type;

        // Only the analog-to-digital conversion applies here; no PWM check is made.
        if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.ANALOG) {
            body.pinType(PinType.DIGITAL);
        }
        setBody(body.build());
    }

    /**
     * Uses the given device id and SplitPin instead of values taken from the widget, which
     * supplies only its id and type.
     */
    public WriteValueAction(int projectId, int deviceId, Widget widget, SplitPin pin, String value) {
        super((byte) 20, projectId, deviceId);
        this.value = value;
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();

        ActionBodyBuilder body = new ActionBodyBuilder();
        body.projectId(projectId)
                .deviceId(deviceId)
                .pin(pin)
                .value(value)
                .write();

        this.pinIndex = pin.getPinIndex();
        this.pinType = pin.getPinType();

        if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.ANALOG) {
            // The override is passed as the digital type's code rather than the enum constant.
            body.pinType(PinType.DIGITAL.code);
        }

        setBody(body.build());
    }

    public String getValue() {
        return value;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: widget id, widget type ordinal
     * (-1 for null), immediate as a byte, pin index, pin type ordinal (-1 for null), then value;
     * any change to one side must be made to the other.
     */
    protected WriteValueAction(Parcel source) {
        super(source);
        this.widgetId = source.readInt();
        int ordinal = source.readInt();
        this.widgetType = ordinal == -1 ? null : WidgetType.values()[ordinal];
        this.immediate = source.readByte() != 0;
        this.pinIndex = source.readInt();
        ordinal = source.readInt();
        this.pinType = ordinal != -1 ? PinType.values()[ordinal] : null;
        this.value = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
        dest.writeByte(immediate ? (byte) 1 : (byte) 0);
        dest.writeInt(pinIndex);
        dest.writeInt(pinType != null ? pinType.ordinal() : -1);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WriteValueAction> CREATOR = new Parcelable.Creator<WriteValueAction>() {
        @Override
        public WriteValueAction createFromParcel(Parcel source) {
            return new WriteValueAction(source);
        }

        @Override
        public WriteValueAction[] newArray(int size) {
            return new WriteValueAction[size];
        }
    };
}
