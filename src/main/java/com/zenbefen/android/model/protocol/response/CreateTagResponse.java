package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to creating a tag; the tag is null for a bare status reply.
 */
public final class CreateTagResponse extends ServerResponse {

    private Tag tag;

    public CreateTagResponse(int messageId, short status, Tag tag) {
        super(messageId, status, Action.CREATE_TAG);
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }
}
