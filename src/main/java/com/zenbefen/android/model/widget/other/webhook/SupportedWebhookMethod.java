package com.zenbefen.android.model.widget.other.webhook;

/**
 * HTTP methods a webhook may use.
 */
public enum SupportedWebhookMethod {
    GET,
    POST,
    PUT,
    DELETE
}
