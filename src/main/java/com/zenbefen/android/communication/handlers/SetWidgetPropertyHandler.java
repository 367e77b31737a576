/*
 * Applies a property change pushed by the server to every widget bound to a given virtual pin of a
 * project, and echoes each change back as a SetWidgetPropertyResponse. The body is parsed into
 * project, device, pin, property and value. An incomplete body gets ILLEGAL_COMMAND_BODY, while
 * invalid fields end in a plain OK reply without changes.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

final class SetWidgetPropertyHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        int messageId = msg.getMessageId();

        // body: projectId[-deviceId] \0 pin \0 property \0 value
        String body = msg.getBody();
        // The limit of 4 keeps any further NUL characters inside the value instead of splitting it
        // again.
        String[] params = body.split("\0", 4);

        if (params.length < 4) {
            return new ServerResponse(msg.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }

        // For example, "12-3" gives project 12 and device 3, while "12" alone gives device 0.
        // Anything after a second dash is ignored.
        String[] mixDeviceIdParam = params[0].split("-");
        int projectId = NumberParser.parseInt(mixDeviceIdParam[0]);
        int deviceId = mixDeviceIdParam.length == 1 ? 0 : NumberParser.parseInt(mixDeviceIdParam[1]);
        int pinId = NumberParser.parseInt(params[1]);
        String property = params[2];
        String value = params[3];

        if (projectId == -1 || pinId == -1 || TextUtils.isEmpty(property) || TextUtils.isEmpty(value)) {
            return new ServerResponse(messageId, ServerResponse.OK);
        }

        Project source = target.application.getProject(projectId);
        if (source != null) {
            List<Widget> widgets = source.findWidgetsByPinAndTargetId(deviceId, PinType.VIRTUAL, pinId);

            // One matching widget yields a single response. Zero or several yield a
            // CombinedResponse with one entry per widget, so no match returns an empty combined
            // response.
            if (widgets.size() == 1) {
                Widget widget = widgets.get(0);
                widget.updateProperty(property, value);
                return new SetWidgetPropertyResponse(messageId, projectId, widget.getId(), property, value);
            } else {
                CombinedResponse combinedResponse = new CombinedResponse((byte) 19);
                for (Widget widget : widgets) {
                    widget.updateProperty(property, value);
                    combinedResponse.add(new SetWidgetPropertyResponse(messageId,
                            projectId, widget.getId(), property, value));
                }
                return combinedResponse;
            }
        }

        // A project id with no loaded project is not treated as an error; the reply is a plain OK.
        return new ServerResponse(messageId, ServerResponse.OK);
    }
}
