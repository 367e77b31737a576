/*
 * Builds a project-level server action that sends a changed tile template for a device tiles
 * widget, mirroring the create action but with its own command byte. The template is serialized
 * with the exclusion-configured Gson from GsonFactory rather than the default one, so its JSON may
 * leave out fields that the create action includes. Widget id and template id are kept as fields
 * for callers and for parcelling.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.GsonFactory;

public class UpdateDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<UpdateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<UpdateDeviceTilesTemplateAction>() {
        @Override
        public UpdateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new UpdateDeviceTilesTemplateAction(source);
        }

        @Override
        public UpdateDeviceTilesTemplateAction[] newArray(int size) {
            return new UpdateDeviceTilesTemplateAction[size];
        }
    };

    private int tileTemplateId;
    private int widgetId;

    public UpdateDeviceTilesTemplateAction(int messageId, int widgetId, TileTemplate tileTemplate) {
        super(messageId, (byte) 'D');
        this.widgetId = widgetId;
        // A null template throws here, before the body is built.
        this.tileTemplateId = tileTemplate.getId();

        setBody(HardwareMessage.create(messageId, widgetId, GsonFactory.createGsonWithExclusion().toJson(tileTemplate)));
    }

    private UpdateDeviceTilesTemplateAction(Parcel parcel) {
        // Reads superclass state first, then widgetId and tileTemplateId, in the order
        // writeToParcel writes them.
        super(parcel);
        this.widgetId = parcel.readInt();
        this.tileTemplateId = parcel.readInt();
    }

    public int getTileTemplateId() {
        return tileTemplateId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.tileTemplateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
