/*
 * Builds a device-level action that asks for the stored data of one pin to be deleted, by sending
 * the pin type, the pin number and the literal "del". The device id picks the message header: zero
 * means no target, and any other value wraps the message id and device id into a target pair.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class ClearPinDataAction extends DeviceServerAction {

    public static final Parcelable.Creator<ClearPinDataAction> CREATOR = new Parcelable.Creator<ClearPinDataAction>() {
        @Override
        public ClearPinDataAction createFromParcel(Parcel in) {
            return new ClearPinDataAction(in);
        }

        @Override
        public ClearPinDataAction[] newArray(int size) {
            return new ClearPinDataAction[size];
        }
    };

    /**
     * Parcelled as an int and cast back to char on read; a char always fits in an int, so the
     * round trip keeps its value.
     */
    private final char pinTypeChar;
    private final int pin;

    public ClearPinDataAction(int nextMsgId, int deviceId, char pinTypeChar, int pin) {
        super((byte) 10, nextMsgId, deviceId);
        this.pinTypeChar = pinTypeChar;
        this.pin = pin;

        // Example: deviceId 0 gives a header of just nextMsgId, while deviceId 7 gives the pair
        // built from nextMsgId and 7.
        if (deviceId == 0) {
            setBody(HardwareMessage.create(nextMsgId, pinTypeChar, pin, "del"));
        } else {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(nextMsgId, deviceId), pinTypeChar, pin, "del"));
        }
    }

    private ClearPinDataAction(Parcel parcel) {
        super(parcel);
        // Order must match writeToParcel: pin type, then pin.
        this.pinTypeChar = (char) parcel.readInt();
        this.pin = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pinTypeChar);
        dest.writeInt(this.pin);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
