/*
 * Keeps a single shared socket connection and its input and output streams in static fields, and
 * close shuts the streams and then the socket.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * 类SocketHelper定义了socket连接的基本操作方法.
 */
public final class SocketHelper {
    private static SocketConnection socket;

    private static DataInputStream input;

    private static DataOutputStream output;

    /**
     * 关闭socket及其读、写流.
     */
    public static final void close() {
        try {
            if (socket != null) {
                // An IOException from any of these steps skips the remaining closes and is only
                // reported on the console.
                input.close();
                output.close();
                socket.close();
            }
        } catch (IOException e) {
            System.out.println("close socket error.");
        }
    }
}
