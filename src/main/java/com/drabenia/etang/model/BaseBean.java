/*
 * Base class for the models, giving a local id plus Gson helpers in which JSON dates are Unix
 * seconds. parse(String) reads seconds into Date. parse(Object) converts one object to another
 * type: it serializes the object with Date written as seconds, then parses that text back. toJSON
 * uses a plain Gson without the Date adapter.
 */
package com.drabenia.etang.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class BaseBean implements Serializable {
    /**
     * Defaults to 0, and Gson sets it only if the JSON carries a localId key.
     */
    private int localId;

    public static <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }

    public String toJSON() {
        return toJson(this);
    }

    public static <T> T parse(Object object, Type type) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonSerializer<Date>() {

            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                // Integer division drops the milliseconds, so 1500 ms becomes 1.
                return new JsonPrimitive(src.getTime() / 1000L);
            }
        }).create();
        return fromJson(gson.toJson(object), type);
    }

    protected static <T> T fromJson(String json, Type type) {
        GsonBuilder builder = new GsonBuilder();
        // Dates arrive as timestamps in seconds
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                long timestamp = json.getAsJsonPrimitive().getAsLong();
                // Scales seconds back to milliseconds, so 2 becomes 2000, and any sub-second part
                // lost earlier stays lost.
                return new Date(timestamp * 1000L);
            }
        });
        builder.serializeNulls();
        builder.disableInnerClassSerialization();
        Gson gson = builder.create();
        return gson.fromJson(json, type);
    }

    protected static String toJson(Object object) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(object);
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }
}
