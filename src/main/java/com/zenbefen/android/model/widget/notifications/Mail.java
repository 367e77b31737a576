/*
 * Email widget with no pin that stores a recipient address and a content type, which defaults to
 * HTML. copy carries both fields from another Mail after the base fields.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Mail extends ColorNoPinWidget {

    private String to;
    private ContentType contentType;

    /**
     * Each constant's label holds its MIME type string.
     */
    public enum ContentType {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain");

        public final String label;

        ContentType(String label) {
            this.label = label;
        }
    }

    public Mail() {
        super(WidgetType.EMAIL);

        this.contentType = ContentType.TEXT_HTML;

        setWidth(2);
        setHeight(1);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        // Base fields are already copied; only a Mail source adds the recipient and content type.
        if (!(src instanceof Mail)) {
            return;
        }

        Mail srcMail = (Mail) src;
        this.to = srcMail.to;
        this.contentType = srcMail.contentType;
    }

    public ContentType getContentType() {
        // Falls back to TEXT_HTML when the field is null, such as after setContentType(null), so
        // callers always get a type.
        if (contentType == null) {
            return ContentType.TEXT_HTML;
        }
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
