/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): ISFSObject
 * over an insertion-ordered map. It travels over the replacement's socket by Java serialization.
 */
package com.smartfoxserver.v2.entities.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each value with its type tag in a map that iterates in insertion order, so a key put again
 * keeps its first place but takes the new value and tag. toJson and getDump both build one
 * org.json object from the entries, and nested SFSObject and SFSArray values go in through their
 * own JSON forms.
 */
public class SFSObject implements ISFSObject, Serializable {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    private void put(String key, SFSDataType type, Object value) {
        data.put(key, new SFSDataWrapper(type, value));
    }

    @Override
    public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
        return data.entrySet().iterator();
    }

    /**
     * Returns the same compact JSON as toJson, unlike SmartFox, whose getDump gives an indented
     * listing that shows each value's type.
     */
    @Override
    public String getDump() {
        return toJson();
    }

    @Override
    public String toJson() {
        return toJsonObject().toString();
    }

    JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, SFSDataWrapper> entry : data.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJsonValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public void putNull(String key) {
        put(key, SFSDataType.NULL, null);
    }

    @Override
    public void putBool(String key, boolean value) {
        put(key, SFSDataType.BOOL, value);
    }

    @Override
    public void putByte(String key, byte value) {
        put(key, SFSDataType.BYTE, value);
    }

    @Override
    public void putShort(String key, short value) {
        put(key, SFSDataType.SHORT, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, SFSDataType.INT, value);
    }

    @Override
    public void putLong(String key, long value) {
        put(key, SFSDataType.LONG, value);
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, SFSDataType.FLOAT, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, SFSDataType.DOUBLE, value);
    }

    @Override
    public void putUtfString(String key, String value) {
        put(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    public void putBoolArray(String key, Collection<Boolean> value) {
        put(key, SFSDataType.BOOL_ARRAY, value);
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        put(key, SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    public void putShortArray(String key, Collection<Short> value) {
        put(key, SFSDataType.SHORT_ARRAY, value);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        put(key, SFSDataType.INT_ARRAY, value);
    }

    @Override
    public void putLongArray(String key, Collection<Long> value) {
        put(key, SFSDataType.LONG_ARRAY, value);
    }

    @Override
    public void putFloatArray(String key, Collection<Float> value) {
        put(key, SFSDataType.FLOAT_ARRAY, value);
    }

    @Override
    public void putDoubleArray(String key, Collection<Double> value) {
        put(key, SFSDataType.DOUBLE_ARRAY, value);
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> value) {
        put(key, SFSDataType.UTF_STRING_ARRAY, value);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        put(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        put(key, SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public void putClass(String key, Object value) {
        put(key, SFSDataType.CLASS, value);
    }
}
