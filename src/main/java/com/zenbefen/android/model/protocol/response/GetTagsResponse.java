/*
 * Pairs the tag list of a reply with the message id and status kept by ServerResponse, tagged as
 * GET_TAGS.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.List;

/**
 * The project's tags.
 */
public final class GetTagsResponse extends ServerResponse {

    private List<Tag> tags;

    public GetTagsResponse(int messageId, short status, List<Tag> tags) {
        super(messageId, status, Action.GET_TAGS);
        this.tags = tags;
    }

    public List<Tag> getTags() {
        // Returns the stored list itself, not a copy, so changes by a caller show up in this
        // response.
        return tags;
    }
}
