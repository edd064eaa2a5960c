/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): a keyed
 * container of typed values, one put for each type.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Declares only writers and three readers; the SmartFox ISFSObject also has typed getters such as
 * getInt and getUtfString.
 */
public interface ISFSObject {
    Iterator<Map.Entry<String, SFSDataWrapper>> iterator();

    String getDump();

    String toJson();

    void putNull(String key);

    void putBool(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putBoolArray(String key, Collection<Boolean> value);

    void putByteArray(String key, byte[] value);

    void putShortArray(String key, Collection<Short> value);

    void putIntArray(String key, Collection<Integer> value);

    void putLongArray(String key, Collection<Long> value);

    void putFloatArray(String key, Collection<Float> value);

    void putDoubleArray(String key, Collection<Double> value);

    void putUtfStringArray(String key, Collection<String> value);

    void putSFSArray(String key, ISFSArray value);

    void putSFSObject(String key, ISFSObject value);

    void putClass(String key, Object value);
}
