package kd.bos.service.invoke.endpoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import kd.bos.util.NetAddressUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's service calls between nodes: a call goes over TCP, with Java
 * serialization, to the other node's listener on the port of the setting bos.rpc.port (the same on
 * every node), which runs the named public static method and answers with its result or its
 * failure. In a real cluster the platform's runtime starts the listener; here startListener does.
 */
public class EndPointInvokeServiceHelper {
    private static final Logger logger = LoggerFactory.getLogger(EndPointInvokeServiceHelper.class);

    private EndPointInvokeServiceHelper() {
    }

    private static int port() {
        return Integer.getInteger("bos.rpc.port", 7620);
    }

    public static Object invoke(String host, String appId, String className, String methodName, Object[] args) {
        try (Socket socket = new Socket(host, port())) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(new Object[]{className, methodName, args});
            out.flush();
            Object[] answer = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
            if (answer[1] != null) {
                throw new IllegalStateException("Remote call failed on " + host, (Throwable) answer[1]);
            }
            return answer[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts this node's listener on its own address, serving one call at a time on a daemon thread.
     */
    public static void startListener() throws IOException {
        ServerSocket server = new ServerSocket(port(), 50, InetAddress.getByName(NetAddressUtils.getLocalIpAddress()));
        Thread listener = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    Object[] call = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeObject(serve((String) call[0], (String) call[1], (Object[]) call[2]));
                    out.flush();
                } catch (Exception e) {
                    logger.warn("Error when serving a remote call", e);
                }
            }
        }, "endpoint_listener");
        listener.setDaemon(true);
        listener.start();
    }

    private static Object[] serve(String className, String methodName, Object[] args) throws ClassNotFoundException {
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return new Object[]{method.invoke(null, args), null};
                } catch (InvocationTargetException e) {
                    return new Object[]{null, e.getCause()};
                } catch (IllegalAccessException e) {
                    return new Object[]{null, e};
                }
            }
        }
        return new Object[]{null, new NoSuchMethodException(className + "." + methodName)};
    }
}
