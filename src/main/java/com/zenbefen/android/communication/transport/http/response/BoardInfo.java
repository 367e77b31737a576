/*
 * Holds a board's identity and version strings, filled from JSON by Gson and moved between Android
 * components as a Parcelable. The JSON keys tmpl_id, fw_ver and hw_ver map onto the three renamed
 * fields, while board and vendor keep their own names. The private Parcel constructor and
 * writeToParcel must handle the five strings in the same order.
 */
package com.zenbefen.android.communication.transport.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoardInfo implements Parcelable {
    private String board;
    private String vendor;

    @SerializedName("tmpl_id")
    private String templateId;

    @SerializedName("fw_ver")
    private String firmwareVersion;

    @SerializedName("hw_ver")
    private String hardwareVersion;

    /**
     * Public no-argument constructor, so Gson can create an instance and then set the fields
     * directly.
     */
    public BoardInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. If the two orders differ, values land in
     * the wrong fields without any error.
     */
    private BoardInfo(Parcel parcel) {
        board = parcel.readString();
        vendor = parcel.readString();
        templateId = parcel.readString();
        firmwareVersion = parcel.readString();
        hardwareVersion = parcel.readString();
    }

    public String getBoard() {
        return board;
    }

    public String getVendor() {
        return vendor;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public String toString() {
        return "BoardInfoResponse{" +
                "board='" + board + '\'' +
                ", vendor='" + vendor + '\'' +
                ", templateId='" + templateId + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor, so any new field must be added
        // at the same position in both.
        dest.writeString(board);
        dest.writeString(vendor);
        dest.writeString(templateId);
        dest.writeString(firmwareVersion);
        dest.writeString(hardwareVersion);
    }

    /**
     * Parcel uses CREATOR to rebuild instances. newArray gives an array of nulls, which the
     * framework fills.
     */
    public static final Creator<BoardInfo> CREATOR = new Creator<BoardInfo>() {
        @Override
        public BoardInfo createFromParcel(Parcel source) {
            return new BoardInfo(source);
        }

        @Override
        public BoardInfo[] newArray(int size) {
            return new BoardInfo[size];
        }
    };
}
