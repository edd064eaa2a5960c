/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): one TCP
 * connection to a game server. Requests go out and events come back by Java serialization; every
 * event is dispatched on the connection's own thread.
 */
package sfs2x.client;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.requests.IRequest;

public class SmartFox extends EventDispatcher {
    private static final int CONNECT_TIMEOUT = 5000;

    private final SocketEngine socketEngine = new SocketEngine();
    private volatile boolean connecting;
    private volatile Socket socket;
    private volatile ObjectOutputStream out;
    /**
     * Who closed the socket on this side: "manual" for disconnect, which raises no event, or
     * "dropped" for the socket layer's disconnect, which raises its OnDisconnect.
     */
    private volatile String closedBy;

    public SmartFox(boolean debug) {
    }

    private static BaseEvent event(String type, String key, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        return new BaseEvent(type, arguments);
    }

    public void connect(final String host, final int port) {
        closedBy = null;
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObjectInputStream in;
                Socket s = new Socket();
                socket = s;
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    out = new ObjectOutputStream(s.getOutputStream());
                    out.flush();
                    in = new ObjectInputStream(s.getInputStream());
                } catch (IOException e) {
                    close(s);
                    connecting = false;
                    dispatchEvent(event("connection", "success", false));
                    return;
                }
                connecting = false;
                dispatchEvent(event("connection", "success", true));
                read(s, in);
            }
        }, "SmartFox-" + host + ":" + port).start();
    }

    private void read(Socket s, ObjectInputStream in) {
        try {
            while (true) {
                BaseEvent event = (BaseEvent) in.readObject();
                dispatchEvent(event);
                // The server says why it closes (a kick) before it does.
                if ("connectionLost".equals(event.getType())) {
                    return;
                }
            }
        } catch (Exception e) {
            if ("dropped".equals(closedBy)) {
                socketEngine.socket.dispatchEvent(event("OnDisconnect", "reason", "unknown"));
            } else if (closedBy == null && e instanceof EOFException) {
                dispatchEvent(event("connectionLost", "reason", "unknown"));
            } else if (closedBy == null) {
                socketEngine.socket.dispatchEvent(event("OnError", "message", String.valueOf(e.getMessage())));
            }
        } finally {
            close(s);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Before the connection is made there is no stream, and sending throws NullPointerException.
     * A write that fails is left to the reading side, which sees the broken connection.
     */
    public synchronized void send(IRequest request) {
        try {
            out.writeObject(request);
            out.reset();
            out.flush();
        } catch (IOException e) {
            // reported by the reading side
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        Socket s = socket;
        return !connecting && s != null && s.isConnected() && !s.isClosed();
    }

    public void disconnect() {
        closedBy = "manual";
        Socket s = socket;
        if (s != null) {
            close(s);
        }
    }

    /**
     * An abrupt loss of the connection, as the socket layer reports it.
     */
    public void killConnection() {
        socketEngine.socket.disconnect();
    }

    public String getConnectionMode() {
        return "socket";
    }

    public void setUseBlueBox(boolean useBlueBox) {
        socketEngine.useBlueBox = useBlueBox;
    }

    public SocketEngine getSocketEngine() {
        return socketEngine;
    }

    public class SocketEngine {
        private final SocketLayer socket = new SocketLayer();
        private volatile boolean useBlueBox;

        public SocketLayer getSocket() {
            return socket;
        }

        public boolean getUseBlueBox() {
            return useBlueBox;
        }
    }

    public class SocketLayer extends EventDispatcher {
        public void disconnect() {
            closedBy = "dropped";
            Socket s = SmartFox.this.socket;
            if (s != null) {
                close(s);
            }
        }
    }
}
