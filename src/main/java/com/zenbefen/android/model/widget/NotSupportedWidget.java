package com.zenbefen.android.model.widget;

import com.google.gson.JsonElement;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model for a widget type this client does not know or show. GsonFactory records every key of its
 * JSON here and writes them back unchanged, so the server keeps the widget as it was.
 */
public class NotSupportedWidget extends Widget {

    private final transient Map<String, JsonElement> values = new LinkedHashMap<>();

    public NotSupportedWidget() {
        super(WidgetType.NOT_SUPPORTED);
    }

    public void addValue(String key, JsonElement value) {
        values.put(key, value);
    }

    public Map<String, JsonElement> getValues() {
        return values;
    }

    @Override
    public void setType(WidgetType type) {
        super.setType(type);
    }

    @Override
    public boolean isSame(int deviceId, PinType type, int pin, boolean isOutput) {
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType type, int pin, String value, boolean isOutput) {
    }
}
