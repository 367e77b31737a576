/*
 * Builds a project-level server action that asks for a new tile template to be created on a device
 * tiles widget, and lets that action cross process boundaries as a Parcelable. The constructor
 * serializes the whole template to JSON with the shared Gson instance and packs it, with the
 * message id and widget id, into the message body. Only the widget id and template id survive
 * parcelling, alongside whatever the superclass writes.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.GsonFactory;

public class CreateDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<CreateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<CreateDeviceTilesTemplateAction>() {
        @Override
        public CreateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new CreateDeviceTilesTemplateAction(source);
        }

        @Override
        public CreateDeviceTilesTemplateAction[] newArray(int size) {
            return new CreateDeviceTilesTemplateAction[size];
        }
    };

    private int tileTemplateId;
    private int widgetId;

    public CreateDeviceTilesTemplateAction(int messageId, int widgetId, TileTemplate tileTemplate) {
        // The command byte is fixed for this action type; the superclass keeps it with the message
        // id.
        super(messageId, (byte) 'C');
        this.widgetId = widgetId;
        // Only the template's id is kept as a field. A null tileTemplate throws here, before any
        // body is set.
        this.tileTemplateId = tileTemplate.getId();

        setBody(HardwareMessage.create(messageId, widgetId, GsonFactory.getGson().toJson(tileTemplate)));
    }

    private CreateDeviceTilesTemplateAction(Parcel parcel) {
        // Reads must follow the order writeToParcel uses: superclass state, then widgetId, then
        // tileTemplateId.
        super(parcel);
        this.widgetId = parcel.readInt();
        this.tileTemplateId = parcel.readInt();
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getTileTemplateId() {
        return tileTemplateId;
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
