/*
 * Builds a project-level server action that removes one tile template from a device tiles widget
 * by id, and makes it Parcelable. Unlike the create and update actions, no JSON is involved: the
 * body is just the message id, widget id and template id.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeleteDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<DeleteDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<DeleteDeviceTilesTemplateAction>() {
        @Override
        public DeleteDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new DeleteDeviceTilesTemplateAction(source);
        }

        @Override
        public DeleteDeviceTilesTemplateAction[] newArray(int size) {
            return new DeleteDeviceTilesTemplateAction[size];
        }
    };

    private int templateId;
    private int widgetId;

    public DeleteDeviceTilesTemplateAction(int messageId, int widgetId, int templateId) {
        super(messageId, (byte) 'E');
        this.widgetId = widgetId;
        this.templateId = templateId;

        // The body is fixed here, so changing the fields afterwards would not change what is sent.
        setBody(HardwareMessage.create(messageId, widgetId, templateId));
    }

    private DeleteDeviceTilesTemplateAction(Parcel parcel) {
        // Field order here must mirror writeToParcel exactly, with widgetId before templateId.
        super(parcel);
        this.widgetId = parcel.readInt();
        this.templateId = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.templateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
