/*
 * Holds the settings of an HTTP request widget and reports whether they differ from the defaults a
 * new instance starts with. Those defaults are GET, no URL, no body and a single Content-Type
 * header set to application/json. Headers sit in a list keyed by name: putHeader overwrites the
 * value of an existing name and appends a new name otherwise. updateProperty lets the url and
 * method be set from string properties, falling back to GET when the method name is not
 * recognised.
 */
package com.zenbefen.android.model.widget.other.webhook;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.ArrayList;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Widget holding the settings of an HTTP request: URL, method, headers and body.
 */
public class WebHook extends ColorOnePinWidget {

    private SupportedWebhookMethod method = SupportedWebhookMethod.GET;
    private String url;
    private String body;
    private ArrayList<Header> headers = new ArrayList<>();

    public WebHook() {
        super(WidgetType.WEBHOOK);

        setWidth(2);
        setHeight(1);

        putHeader("Content-Type", "application/json");
        enablePinsTransparency();
    }

    /**
     * Only absolute URLs with the http or https scheme pass, as judged by Apache Commons
     * UrlValidator; a null url gives false.
     */
    public static boolean isValidUrl(String url) {
        String[] schemes = {"http", "https"};
        UrlValidator urlValidator = new UrlValidator(schemes);
        return urlValidator.isValid(url);
    }

    /**
     * Method to make copy of object
     *
     * @param src - object to copy data from
     */
    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof WebHook) {
            WebHook webHook = (WebHook) src;
            setUrl(webHook.getUrl());
            setBody(webHook.getBody());
            setMethod(webHook.getMethod());

            // Headers are merged by name rather than replaced. A header this widget already has
            // and the source lacks is kept, and a header name both share takes the source's value.
            for (Header header : webHook.getHeaders()) {
                putHeader(header.name, header.value);
            }
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any difference from the constructor's defaults returns true at once; only a fully
        // default widget defers to the base class check.
        if (method != SupportedWebhookMethod.GET) {
            return true;
        }
        if (!TextUtils.isEmpty(url)) {
            return true;
        }
        if (!TextUtils.isEmpty(body)) {
            return true;
        }

        // More than one header means something was added beyond the default Content-Type entry.
        if (headers.size() > 1) {
            return true;
        }

        // With at most one header, the widget counts as unchanged only if that header is
        // Content-Type with exactly application/json. An empty list, or a different name or value,
        // returns true.
        Header headerContentType = getHeader("Content-Type");
        if (headerContentType != null && TextUtils.equals(headerContentType.value, "application/json")) {
            return super.isChanged(project);
        }

        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SupportedWebhookMethod getMethod() {
        return method;
    }

    public void setMethod(SupportedWebhookMethod method) {
        this.method = method;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * Names are compared with TextUtils.equals, so two null names match. Adding through this
     * method keeps one entry per name, but getHeaders hands out the live list, which callers can
     * still modify directly.
     */
    public void putHeader(String headerName, String headerValue) {
        for (Header header : headers) {
            if (TextUtils.equals(headerName, header.name)) {
                header.value = headerValue;
                return;
            }
        }

        headers.add(new Header(headerName, headerValue));
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("url".equals(property)) {
            this.url = value;
        } else if ("method".equals(property)) {
            try {
                // valueOf needs an exact, case-sensitive constant name. It throws
                // IllegalArgumentException for an unknown name and NullPointerException for null,
                // and both reset the method to GET.
                this.method = SupportedWebhookMethod.valueOf(value);
            } catch (IllegalArgumentException | NullPointerException iae) {
                this.method = SupportedWebhookMethod.GET;
            }
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the first header whose name matches, or null when none does.
     */
    public Header getHeader(String name) {
        for (Header header : headers) {
            if (TextUtils.equals(name, header.name)) {
                return header;
            }
        }
        return null;
    }

}
