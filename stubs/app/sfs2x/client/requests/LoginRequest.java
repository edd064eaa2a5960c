/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String password;
    private final String zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }

    public String getUserName() {
        return userName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public ISFSObject getParams() {
        return params;
    }
}
