/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): one typed
 * value of an SFSObject or SFSArray. A byte array is held as byte[], the other array types as a
 * Collection of their element type.
 */
package com.smartfoxserver.v2.entities.data;

import org.json.JSONObject;

import java.io.Serializable;

public class SFSDataWrapper implements Serializable {
    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }

    Object toJsonValue() {
        switch (typeId) {
            case SFS_OBJECT:
                return ((SFSObject) object).toJsonObject();
            case SFS_ARRAY:
                return ((SFSArray) object).toJsonArray();
            default:
                return JSONObject.wrap(object);
        }
    }
}
