/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): an event with
 * its type and arguments. The stand-in game server sends these over the socket as they are.
 */
package sfs2x.client.core;

import java.io.Serializable;
import java.util.Map;

public class BaseEvent implements Serializable {
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }
}
