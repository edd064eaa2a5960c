/*
 * Stand-in for the SmartFox game server (a game's server is not rebuilt here), started by the runs
 * and tests on 127.0.0.1 and a free port. It speaks the SmartFox replacement's wire format: requests
 * come in and events go out by Java serialization. Login to its zone answers "login" with the user's
 * name and zone, login to another zone "loginError"; an extension request is echoed back as an
 * "extensionResponse"; logout answers "logout". A run can also send a public message, kick the
 * clients or break their connections.
 */
package standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Runs one daemon thread that accepts clients on a loopback port, and one daemon reader thread per
 * client that records each request in received and answers it on that same thread. The connections
 * list is shared by these threads and by the run's calls. A connection leaves the list when its
 * socket is closed from either side or a send to it fails, so sendPublicMessage, kick and
 * breakConnections reach only the clients still listed. Sends to one client are synchronized, so a
 * reply and a broadcast never interleave on its stream.
 */
public class GameServer implements Closeable {
    private final String zone;
    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** Every request received, in order. */
    public final List<IRequest> received = new CopyOnWriteArrayList<>();

    public GameServer(String zone) throws IOException {
        this.zone = zone;
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "GameServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Connection connection = new Connection(serverSocket.accept());
                connections.add(connection);
                Thread reader = new Thread(connection::read, "GameServer-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static BaseEvent event(String type, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new BaseEvent(type, arguments);
    }

    public void sendPublicMessage(String message, ISFSObject data) {
        for (Connection connection : connections) {
            connection.send(event("publicMessage", "message", message, "data", data));
        }
    }

    public void kick() {
        for (Connection connection : connections) {
            connection.send(event("connectionLost", "reason", "kick"));
            connection.close();
        }
    }

    /**
     * Resets every connection, which the clients see as a socket error.
     */
    public void breakConnections() throws IOException {
        for (Connection connection : connections) {
            connection.socket.setSoLinger(true, 0);
            connection.close();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.close();
        }
    }

    private class Connection {
        private final Socket socket;
        private final ObjectOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
        }

        void read() {
            try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
                while (true) {
                    IRequest request = (IRequest) in.readObject();
                    received.add(request);
                    answer(request);
                }
            } catch (IOException | ClassNotFoundException e) {
                close();
            }
        }

        private void answer(IRequest request) {
            if (request instanceof LoginRequest) {
                LoginRequest login = (LoginRequest) request;
                if (zone.equals(login.getZoneName())) {
                    ISFSObject data = new SFSObject();
                    data.putUtfString("userName", login.getUserName());
                    data.putUtfString("zoneName", zone);
                    send(event("login", "data", data));
                } else {
                    send(event("loginError", "errorMessage", "Zone " + login.getZoneName() + " does not exist", "errorCode", (short) 2));
                }
            } else if (request instanceof ExtensionRequest) {
                ExtensionRequest extension = (ExtensionRequest) request;
                send(event("extensionResponse", "cmd", extension.getCmd(), "params", extension.getParams()));
            } else if (request instanceof LogoutRequest) {
                send(event("logout"));
            }
        }

        synchronized void send(BaseEvent event) {
            try {
                out.writeObject(event);
                out.reset();
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
