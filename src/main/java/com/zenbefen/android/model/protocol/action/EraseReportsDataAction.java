/*
 * Builds an action, with fixed action id 76, whose body names the report data to erase. The
 * constructor is private, so instances come only from the two factories or a Parcel. The
 * all-devices factory formats "<projectId>-*". The per-device factory uses the project/device
 * target pair alone, or joins it with a list of stream codes through HardwareMessage.create.
 * Parceling adds no fields beyond ServerAction.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;

import java.util.Locale;

public class EraseReportsDataAction extends ServerAction {

    private EraseReportsDataAction(String body) {
        super((byte) 76);
        setBody(body);
    }

    public static EraseReportsDataAction newEraseAllDevicesDataAction(int projectId) {
        // Locale.ENGLISH keeps the digits ASCII on any device locale, so project 12 gives "12-*".
        String body = String.format(Locale.ENGLISH, "%d-*", projectId);
        return new EraseReportsDataAction(body);
    }

    public static EraseReportsDataAction newEraseDeviceDataAction(int projectId, int deviceTargetId, ReportDataStream ... streams) {
        // With no streams the body is just the target pair, which covers the device's data as a
        // whole.
        if (streams.length == 0) {
            return new EraseReportsDataAction(HardwareMessage.createTargetPair(projectId, deviceTargetId));
        }

        StringBuilder streamsBuilder = new StringBuilder();
        for (ReportDataStream stream : streams) {
            // Streams without a pin type are skipped. If every stream is skipped, the stream part
            // is an empty string but is still passed as a second element.
            if (stream.pinType != null) {
                // The '\0' goes only between entries, so code 'x' index 1 and code 'y' index 2
                // give "x1\0y2".
                if (streamsBuilder.length() > 0) {
                    streamsBuilder.append('\0');
                }
                streamsBuilder.append(stream.pinType.code);
                streamsBuilder.append(stream.pinIndex);
            }
        }

        return new EraseReportsDataAction(HardwareMessage.create(
                HardwareMessage.createTargetPair(projectId, deviceTargetId),
                streamsBuilder.toString()
        ));
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<EraseReportsDataAction> CREATOR = new Parcelable.Creator<EraseReportsDataAction>() {
        @Override
        public EraseReportsDataAction createFromParcel(Parcel in) {
            return new EraseReportsDataAction(in);
        }

        @Override
        public EraseReportsDataAction[] newArray(int size) {
            return new EraseReportsDataAction[size];
        }
    };

    private EraseReportsDataAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
