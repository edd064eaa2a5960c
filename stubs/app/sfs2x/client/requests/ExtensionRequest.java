/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest implements IRequest {
    private final String cmd;
    private final ISFSObject params;

    public ExtensionRequest(String cmd, ISFSObject params) {
        this.cmd = cmd;
        this.params = params;
    }

    public String getCmd() {
        return cmd;
    }

    public ISFSObject getParams() {
        return params;
    }
}
