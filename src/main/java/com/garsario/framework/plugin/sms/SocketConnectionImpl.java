/*
 * Adapts a java.net.Socket to the MIDP SocketConnection interface. The constructor checks for an
 * active network through the host's ConnectivityManager, parses the URI and connects to its host
 * and port. The mode field limits which streams may be opened, and the byte option codes map onto
 * the matching Socket getters and setters. close drops the socket reference, so an instance serves
 * a single connection.
 */
package com.garsario.framework.plugin.sms;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garsario.framework.core.FrameworkContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import javax.microedition.io.SocketConnection;

public final class SocketConnectionImpl
  implements SocketConnection
{
  private Socket socket;
  /**
   * 1 means read only and 2 means write only, and any other value allows both streams.
   */
  private int mode;

  public SocketConnectionImpl(String uri, int mode)
    throws UnknownHostException, IOException
  {
    this.mode = mode;
    try
    {
      // An IOException in this block, such as this connectivity check or a refused connection, is
      // rethrown as it is; any other failure as an IOException whose message says "URISyntaxException".
      if (!isNetworkAvailable())
      {
        throw new IOException("No avaliable connection.");
      }
      URI u = new URI(uri);
      this.socket = new Socket(u.getHost(), u.getPort());
      Log.d("SocketConnection", "Connection " + u.toString() + " established.");
    } catch (IOException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IOException("URISyntaxException");
    }
  }

  /**
   * Returns false when there is no ConnectivityManager or active network, when the network is not
   * connected, or when any exception is thrown.
   */
  private static boolean isNetworkAvailable() {
    try {
      ConnectivityManager connectivityManager = FrameworkContext.getInstance().getHost().getConnectivityManager();

      if (connectivityManager == null) {
        return false;
      }

      NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
      if ((mobNetInfo != null) && (mobNetInfo.isConnected()) && (mobNetInfo.getState() == NetworkInfo.State.CONNECTED))
        return true;
    } catch (Exception e) {
      Log.v("error", e.toString());
    }
    return false;
  }

  @Override
  public final void close()
    throws IOException
  {
    // The remote address logged next is still readable after close, because the socket connected
    // before closing.
    this.socket.close();
    Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " close.");
    this.socket = null;
    System.gc();
  }

  @Override
  public final String getAddress()
    throws IOException
  {
    return this.socket.getInetAddress().getHostAddress();
  }

  @Override
  public final String getLocalAddress()
    throws IOException
  {
    return this.socket.getLocalAddress().getHostAddress();
  }

  @Override
  public final int getLocalPort()
    throws IOException
  {
    return this.socket.getLocalPort();
  }

  @Override
  public final int getPort()
    throws IOException
  {
    return this.socket.getPort();
  }

  @Override
  public final int getSocketOption(byte option)
    throws IllegalArgumentException, IOException
  {
    int ret;
    // Option codes: 0 delay, 1 linger, 2 keep-alive, 3 receive buffer, 4 send buffer. Boolean
    // options are returned as 1 or 0.
    switch (option) {
    case 2:
      ret = this.socket.getKeepAlive() ? 1 : 0;
      break;
    case 1:
      // getSoLinger gives -1 when linger is off, otherwise the timeout in seconds.
      ret = this.socket.getSoLinger();
      break;
    case 3:
      ret = this.socket.getReceiveBufferSize();
      break;
    case 4:
      ret = this.socket.getSendBufferSize();
      break;
    case 0:
      // The value is inverted because the option means "delay": 0 when TCP_NODELAY is on, 1 when
      // it is off.
      ret = this.socket.getTcpNoDelay() ? 0 : 1;
      break;
    default:
      throw new IllegalArgumentException("Invalid socket option");
    }
    return ret;
  }
  @Override
  public final DataInputStream openDataInputStream() throws IOException {
    // Wraps openInputStream, so the read-only and write-only check in mode also applies here.
    return new DataInputStream(openInputStream());
  }
  @Override
  public final DataOutputStream openDataOutputStream() throws IOException {
    return new DataOutputStream(openOutputStream());
  }
  @Override
  public final InputStream openInputStream() throws IOException {
    // In write-only mode no input stream is handed out.
    if (this.mode == 2) {
      throw new IOException("Connection is write only.");
    }
    Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " openInputStream.");
    return this.socket.getInputStream();
  }
  @Override
  public final OutputStream openOutputStream() throws IOException {
    // In read-only mode no output stream is handed out.
    if (this.mode == 1) {
      throw new IOException("Connection is read only.");
    }
    Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " openOutputStream.");
    return this.socket.getOutputStream();
  }

  @Override
  public final void setSocketOption(byte option, int value)
    throws IllegalArgumentException, IOException
  {
    // Unknown codes are ignored here, while getSocketOption throws for them.
    switch (option) {
    case 2:
      this.socket.setKeepAlive(value != 0);
      break;
    case 1:
      // 0 turns linger off, and a positive value turns it on with that many seconds.
      this.socket.setSoLinger(value != 0, value);
      break;
    case 3:
      this.socket.setReceiveBufferSize(value);
      break;
    case 4:
      this.socket.setSendBufferSize(value);
      break;
    case 0:
      // 0 enables TCP_NODELAY and any other value disables it, mirroring the getter.
      this.socket.setTcpNoDelay(value == 0);
    }
  }
}
