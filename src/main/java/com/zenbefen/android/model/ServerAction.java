package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every action sent to the server: the action id byte, the message id the reply is matched
 * by, and the text body (fields joined by '\0'). Subclasses parcel their own fields after these.
 */
public abstract class ServerAction implements Parcelable {

    private final byte actionId;
    private int id;
    private String body;

    protected ServerAction(byte actionId) {
        this.actionId = actionId;
    }

    protected ServerAction(Parcel in) {
        actionId = in.readByte();
        id = in.readInt();
        body = in.readString();
    }

    public byte getActionId() {
        return actionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(actionId);
        dest.writeInt(id);
        dest.writeString(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{actionId=" + actionId + ", id=" + id + ", body='" + body + "'}";
    }
}
