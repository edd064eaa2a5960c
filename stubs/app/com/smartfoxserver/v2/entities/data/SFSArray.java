/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): ISFSArray
 * over a list. It travels over the replacement's socket by Java serialization.
 */
package com.smartfoxserver.v2.entities.data;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the SmartFox SFSArray, this class has no newInstance factory and no typed getters such as
 * getInt(index); values are read back only through iterator.
 */
public class SFSArray implements ISFSArray, Serializable {
    private final List<SFSDataWrapper> data = new ArrayList<>();

    private void add(SFSDataType type, Object value) {
        data.add(new SFSDataWrapper(type, value));
    }

    @Override
    public Iterator<SFSDataWrapper> iterator() {
        return data.iterator();
    }

    /**
     * A package-private JSON form; the SmartFox class instead offers a public toJson that returns
     * a String.
     */
    JSONArray toJsonArray() {
        JSONArray json = new JSONArray();
        for (SFSDataWrapper wrapper : data) {
            json.put(wrapper.toJsonValue());
        }
        return json;
    }

    @Override
    public void addNull() {
        add(SFSDataType.NULL, null);
    }

    @Override
    public void addBool(boolean value) {
        add(SFSDataType.BOOL, value);
    }

    @Override
    public void addByte(byte value) {
        add(SFSDataType.BYTE, value);
    }

    @Override
    public void addShort(short value) {
        add(SFSDataType.SHORT, value);
    }

    @Override
    public void addInt(int value) {
        add(SFSDataType.INT, value);
    }

    @Override
    public void addLong(long value) {
        add(SFSDataType.LONG, value);
    }

    @Override
    public void addFloat(float value) {
        add(SFSDataType.FLOAT, value);
    }

    @Override
    public void addDouble(double value) {
        add(SFSDataType.DOUBLE, value);
    }

    @Override
    public void addUtfString(String value) {
        add(SFSDataType.UTF_STRING, value);
    }

    @Override
    public void addBoolArray(Collection<Boolean> value) {
        add(SFSDataType.BOOL_ARRAY, value);
    }

    @Override
    public void addByteArray(byte[] value) {
        add(SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    public void addShortArray(Collection<Short> value) {
        add(SFSDataType.SHORT_ARRAY, value);
    }

    @Override
    public void addIntArray(Collection<Integer> value) {
        add(SFSDataType.INT_ARRAY, value);
    }

    @Override
    public void addLongArray(Collection<Long> value) {
        add(SFSDataType.LONG_ARRAY, value);
    }

    @Override
    public void addFloatArray(Collection<Float> value) {
        add(SFSDataType.FLOAT_ARRAY, value);
    }

    @Override
    public void addDoubleArray(Collection<Double> value) {
        add(SFSDataType.DOUBLE_ARRAY, value);
    }

    @Override
    public void addUtfStringArray(Collection<String> value) {
        add(SFSDataType.UTF_STRING_ARRAY, value);
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        add(SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        add(SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public void addClass(Object value) {
        add(SFSDataType.CLASS, value);
    }
}
