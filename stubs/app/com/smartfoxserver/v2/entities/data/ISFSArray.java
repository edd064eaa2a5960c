/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): an ordered
 * container of typed values, one add for each type.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;

public interface ISFSArray {
    Iterator<SFSDataWrapper> iterator();

    void addNull();

    void addBool(boolean value);

    void addByte(byte value);

    void addShort(short value);

    void addInt(int value);

    void addLong(long value);

    void addFloat(float value);

    void addDouble(double value);

    void addUtfString(String value);

    void addBoolArray(Collection<Boolean> value);

    void addByteArray(byte[] value);

    void addShortArray(Collection<Short> value);

    void addIntArray(Collection<Integer> value);

    void addLongArray(Collection<Long> value);

    void addFloatArray(Collection<Float> value);

    void addDoubleArray(Collection<Double> value);

    void addUtfStringArray(Collection<String> value);

    void addSFSArray(ISFSArray value);

    void addSFSObject(ISFSObject value);

    void addClass(Object value);
}
