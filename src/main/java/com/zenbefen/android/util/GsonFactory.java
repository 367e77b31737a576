/*
 * Builds Gson instances on top of gson-fire that turn the app's model objects into JSON and back.
 * The shared base builder registers type selectors, which pick a concrete subclass for a
 * polymorphic field from a string key in its JSON object. It also registers post-processors that
 * rewrite min and max for ranged widgets and split pins after serialization. createGson and
 * createGsonWithExclusion add the widget fixer and the GraphPeriod and Color adapters, and the
 * second also drops annotated fields. getGson caches one createGson result, while createPlainGson
 * has none of these additions.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.RangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileMode;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.PostProcessor;
import io.gsonfire.TypeSelector;

public final class GsonFactory {

    /**
     * Patches widgets after gson-fire has built or written them. It keeps the JSON of unsupported
     * widgets round-trippable and raises short frequencies.
     */
    private static class WidgetFixer implements PostProcessor<Widget> {
        @Override
        public void postDeserialize(Widget src, JsonElement srcElement, Gson gson) {
            WidgetType type = src.getType();

            if (src instanceof NotSupportedWidget) {
                JsonObject w = srcElement.getAsJsonObject();
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) src;
                // Every top-level key of the raw object, known or not, is stored so that
                // postSerialize can write it back unchanged.
                for (Map.Entry<String, JsonElement> set : w.entrySet()) {
                    notSupportedWidget.addValue(set.getKey(), set.getValue());
                }
                // Only a null type is replaced with NOT_SUPPORTED; a type already read from JSON
                // is kept.
                if (type == null) {
                    notSupportedWidget.setType(WidgetType.NOT_SUPPORTED);
                }
            }

            if (src instanceof FrequencyWidget) {
                FrequencyWidget frequencyWidget = (FrequencyWidget) src;
                int frequency = frequencyWidget.getFrequency();
                // Frequencies from 1 to 999 are raised to 1000, so 250 becomes 1000. Zero,
                // negatives and values of 1000 or more stay as read.
                if (frequency > 0 && frequency < 1000) {
                    frequencyWidget.setFrequency(1000);
                }
            }
        }

        //fixing widgets after serialization
        @Override
        public void postSerialize(JsonElement serialized, Widget src, Gson gson) {
            if (src instanceof NotSupportedWidget) {
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) src;
                JsonObject jsonObject = serialized.getAsJsonObject();
                // Drops keys the reflective output may hold for the model's own fields; if the raw
                // JSON had any of these keys, the loop below puts the raw versions back.
                jsonObject.remove("values");
                jsonObject.remove("pins");
                jsonObject.remove("pin");
                jsonObject.remove("pinType");
                //copy the stored raw values back into the object
                Map<String, JsonElement> unknown = notSupportedWidget.getValues();
                // Each primitive is rebuilt by kind (boolean, number, string), and everything
                // else, including JsonNull, objects and arrays, is added as the stored element.
                // add and addProperty replace a key already present, so stored raw values win over
                // what reflection wrote.
                for (Map.Entry<String, JsonElement> entry : unknown.entrySet()) {
                    JsonElement jsonElement = entry.getValue();
                    if (jsonElement.isJsonPrimitive()) {
                        JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
                        if (primitive.isBoolean()) {
                            jsonObject.addProperty(entry.getKey(), primitive.getAsBoolean());
                        } else if (primitive.isNumber()) {
                            jsonObject.addProperty(entry.getKey(), primitive.getAsNumber());
                        } else if (primitive.isString()) {
                            jsonObject.addProperty(entry.getKey(), primitive.getAsString());
                        }
                    } else {
                        jsonObject.add(entry.getKey(), jsonElement);
                    }
                }
            }

            // Any widget typed GRAPH, whatever its class, loses its value key in the output.
            if (src.getType() == WidgetType.GRAPH) {
                JsonObject jsonObject = serialized.getAsJsonObject();
                jsonObject.remove("value");
            }
        }
    }

    /**
     * Registered in the base builder, so every Gson made from it, with or without the widget
     * fixer, writes ranged widgets this way.
     */
    private static final class RangedWidgetSerializer implements PostProcessor<Widget> {
        //fixing ranged widgets after serialization
        @Override
        public void postSerialize(JsonElement serialized, Widget src, Gson gson) {
            if (src instanceof RangedOnePinWidget) {
                RangedOnePinWidget rangedOnePinWidget = (RangedOnePinWidget) src;
                // The min and max keys are rebuilt from the getters rather than from the fields
                // Gson read by reflection. Removing them first and adding them again also places
                // them last in the object.
                JsonObject jsonObject = serialized.getAsJsonObject();

                //replace min and max with the widget's values
                jsonObject.remove("min");
                jsonObject.remove("max");

                jsonObject.addProperty("min", rangedOnePinWidget.getMin());
                jsonObject.addProperty("max", rangedOnePinWidget.getMax());
            }
        }

        /**
         * Nothing is adjusted on read; the interface requires both directions.
         */
        @Override
        public void postDeserialize(Widget src, JsonElement serialized, Gson gson) {
        }
    }

    private static final class SplitPinSerializer implements PostProcessor<SplitPin> {
        //fixing split pins after serialization
        @Override
        public void postSerialize(JsonElement serialized, SplitPin src, Gson gson) {
            // When src is null, the serialized element is left as it is.
            if (src != null) {
                JsonObject jsonObject = serialized.getAsJsonObject();

                //replace min and max with the pin's values
                jsonObject.remove("min");
                jsonObject.remove("max");

                // As for ranged widgets, min and max come from the getters and end up as the last
                // two keys.
                jsonObject.addProperty("min", src.getMin());
                jsonObject.addProperty("max", src.getMax());
            }
        }

        @Override
        public void postDeserialize(SplitPin src, JsonElement serialized, Gson gson) {
        }
    }

    /**
     * Each call returns a fresh builder, so the registrations made by createGson and
     * createGsonWithExclusion never leak into each other.
     */
    private static GsonFireBuilder createBaseBuilder() {
        return new GsonFireBuilder()
                .registerTypeSelector(Widget.class, new TypeSelector<Widget>() {
                    @Override
                    public Class<? extends Widget> getClassForElement(JsonElement jsonElement) {
                        // Each selector reads a string key from the object and asks the matching
                        // enum for the concrete class. If the key is absent, get returns null and
                        // getAsString throws a NullPointerException; a non-object element fails in
                        // getAsJsonObject.
                        String type = jsonElement.getAsJsonObject().get("type").getAsString();
                        return WidgetType.find(type).getWidgetClass();
                    }
                })
                .registerTypeSelector(BaseAction.class, new TypeSelector<BaseAction>() {
                    @Override
                    public Class<? extends BaseAction> getClassForElement(JsonElement jsonElement) {
                        String type = jsonElement.getAsJsonObject().get("type").getAsString();
                        return ActionType.find(type).getActionClass();
                    }
                })
                .registerTypeSelector(BaseCondition.class, new TypeSelector<BaseCondition>() {
                    @Override
                    public Class<? extends BaseCondition> getClassForElement(JsonElement jsonElement) {
                        String type = jsonElement.getAsJsonObject().get("type").getAsString();
                        return ConditionType.find(type).getConditionClass();
                    }
                })
                .registerTypeSelector(TileTemplate.class, new TypeSelector<TileTemplate>() {
                    @Override
                    public Class<? extends TileTemplate> getClassForElement(JsonElement jsonElement) {
                        // Tile templates are told apart by their mode key, not by type.
                        String type = jsonElement.getAsJsonObject().get("mode").getAsString();
                        return TileMode.find(type).getTemplateClass();
                    }
                })
                .registerTypeSelector(ReportType.class, new TypeSelector<ReportType>() {
                    @Override
                    public Class<? extends ReportType> getClassForElement(JsonElement jsonElement) {
                        String type = jsonElement.getAsJsonObject().get("type").getAsString();
                        return ReportType.Type.find(type).getReportClass();
                    }
                })
                .registerTypeSelector(ReportSource.class, new TypeSelector<ReportSource>() {
                    @Override
                    public Class<? extends ReportSource> getClassForElement(JsonElement jsonElement) {
                        String type = jsonElement.getAsJsonObject().get("type").getAsString();
                        return ReportSource.Type.find(type).getReportSourceClass();
                    }
                })
                .registerPostProcessor(Widget.class, new RangedWidgetSerializer())
                .registerPostProcessor(SplitPin.class, new SplitPinSerializer());
    }

    /**
     * Builds a new Gson on each call, with the widget fixer added next to the ranged-widget
     * post-processor for Widget. IDENTITY keeps JSON keys identical to Java field names.
     */
    public static Gson createGson() {
        return createBaseBuilder()
                .registerPostProcessor(Widget.class, new WidgetFixer())
                .createGsonBuilder()
                .registerTypeAdapter(GraphPeriod.class, new GraphPeriodAdapter())
                .registerTypeAdapter(Color.class, new ColorAdapter())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Filled lazily by getGson on first use and then reused.
     */
    private static Gson cachedGson;

    public static Gson getGson() {
        if (cachedGson == null) {
            cachedGson = createGson();
        }
        return cachedGson;
    }

    /**
     * Same setup as createGson plus an exclusion strategy, which setExclusionStrategies applies to
     * both writing and reading.
     */
    public static Gson createGsonWithExclusion() {
        return createBaseBuilder()
                .registerPostProcessor(Widget.class, new WidgetFixer())
                .createGsonBuilder()
                .registerTypeAdapter(GraphPeriod.class, new GraphPeriodAdapter())
                .registerTypeAdapter(Color.class, new ColorAdapter())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // A field is skipped when it carries the Expose annotation, whatever its
                        // serialize or deserialize flags; fields without it are kept.
                        return fieldAttributes.getAnnotation(com.google.gson.annotations.Expose.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No class is excluded as a whole.
                        return false;
                    }
                })
                .create();
    }

    /**
     * Has no type selectors, post-processors or adapters, so abstract model types, GraphPeriod and
     * Color fall back to Gson's default handling.
     */
    public static Gson createPlainGson() {
        return new GsonFireBuilder()
                .createGsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Reads and writes GraphPeriod through its tag string rather than the enum name.
     */
    private static final class GraphPeriodAdapter implements JsonDeserializer<GraphPeriod>, JsonSerializer<GraphPeriod> {

        @Override
        public GraphPeriod deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Anything that is not a primitive, or whose text matches no tag, falls back to DAY
            // instead of failing. Numbers are compared through their string form.
            if (json.isJsonPrimitive()) {
                String periodName = json.getAsString();
                for (GraphPeriod period : GraphPeriod.values()) {
                    if (periodName.equals(period.tag)) {
                        return period;
                    }
                }
            }
            return GraphPeriod.DAY;
        }

        @Override
        public JsonElement serialize(GraphPeriod period, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(period.tag);
        }
    }

    private static final class ColorAdapter implements JsonDeserializer<Color>, JsonSerializer<Color> {

        @Override
        public Color deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Only a JSON number is decoded through ColorUtils. Strings, booleans, objects and
            // arrays give a Color from the no-argument constructor.
            if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    int intColor = ColorUtils.decodeColor(primitive.getAsInt());
                    return new Color(intColor);
                }
            }
            return new Color();
        }

        @Override
        public JsonElement serialize(Color color, Type type, JsonSerializationContext jsonSerializationContext) {
            // The stored int goes through ColorUtils.encodeColor and is written as a plain JSON
            // number.
            int intColor = ColorUtils.encodeColor(color.getInt());
            return new JsonPrimitive(intColor);
        }
    }

}
