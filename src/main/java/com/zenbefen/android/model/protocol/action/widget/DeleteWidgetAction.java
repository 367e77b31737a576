/*
 * Builds a retryable project-level request with the fixed code 35, whose body holds only the
 * project id and the widget's id, so none of the widget's other state is sent.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;

public class DeleteWidgetAction extends RetryProjectServerAction {
    public DeleteWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 35);
        setBody(HardwareMessage.create(projectId, widget.getId()));
    }

    public static final Parcelable.Creator<DeleteWidgetAction> CREATOR = new Parcelable.Creator<DeleteWidgetAction>() {
        @Override
        public DeleteWidgetAction createFromParcel(Parcel source) {
            return new DeleteWidgetAction(source);
        }

        @Override
        public DeleteWidgetAction[] newArray(int size) {
            return new DeleteWidgetAction[size];
        }
    };

    /**
     * There are no fields beyond the superclass's, so parceling in both directions is left to it.
     */
    private DeleteWidgetAction(Parcel source) {
        super(source);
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
