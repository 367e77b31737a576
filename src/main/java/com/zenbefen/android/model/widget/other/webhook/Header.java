package com.zenbefen.android.model.widget.other.webhook;

/**
 * One HTTP header a webhook sends: name and value.
 */
public class Header {

    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
