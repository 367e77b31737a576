/*
 * Holds a stream url as its only setting. copy, the url property update and setUrl each replace
 * it, and a non-empty url marks the widget changed.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * Plays a video stream (http, https or rtsp) from url; the url may be changed as a property.
 */
public class Video extends NoPinWidget {

    private String url;

    public Video() {
        super(WidgetType.VIDEO);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Video) {
            this.url = ((Video) src).url;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Null and "" both count as no url.
        if (!TextUtils.isEmpty(url)) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        // The superclass handles its own properties first; only the "url" key also replaces the
        // stream address here.
        super.updateProperty(property, value);
        if ("url".equals(property)) {
            this.url = value;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
