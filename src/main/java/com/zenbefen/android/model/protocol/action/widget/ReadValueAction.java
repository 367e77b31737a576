/*
 * Builds a device-level read request, code 20, for a single pin of a widget, addressed to the
 * widget's target device. One constructor reads the pin of a single-pin widget, the other a chosen
 * pin of a multi-pin widget; both record the pin index and type taken from the widget so they
 * survive parceling.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

public final class ReadValueAction extends DeviceServerAction {

    private final int pinIndex;
    private final PinType pinType;

    public ReadValueAction(OnePinWidget widget, int projectId) {
        // Unlike the project-level actions, DeviceServerAction takes the code first, then the
        // project id and the target device id.
        super((byte) 20, projectId, widget.getTargetId());
        setBody(new ActionBodyBuilder()
                .projectId(projectId)
                .widget(widget)
                .read()
                .build());
        this.pinIndex = widget.getPinIndex();
        this.pinType = widget.getPinType();
    }

    /**
     * pin selects one of the widget's pins; here the builder is also given the target id as the
     * device id, which the single-pin form does not pass.
     */
    public ReadValueAction(MultiPinWidget widget, int pin, int projectId) {
        super((byte) 20, projectId, widget.getTargetId());
        setBody(new ActionBodyBuilder()
                .projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, pin)
                .read()
                .build());
        this.pinIndex = widget.getPinIndex(pin);
        this.pinType =  widget.getPinType(pin);
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public static final Parcelable.Creator<ReadValueAction> CREATOR = new Parcelable.Creator<ReadValueAction>() {
        @Override
        public ReadValueAction createFromParcel(Parcel source) {
            return new ReadValueAction(source);
        }

        @Override
        public ReadValueAction[] newArray(int size) {
            return new ReadValueAction[size];
        }
    };

    /**
     * Order matches writeToParcel: superclass, pin index, then the pin type's ordinal with -1
     * meaning null.
     */
    private ReadValueAction(Parcel source) {
        super(source);
        pinIndex = source.readInt();
        int ordinal = source.readInt();
        pinType = ordinal == -1 ? null : PinType.values()[ordinal];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pinIndex);
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
