package com.belrebex.mapproxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Creates sockets whose connect gives up after a timeout.
 */
public class TimedSocket
{
  public static Socket getSocket(String host, int port, int timeoutMs) throws IOException
  {
    Socket s = new Socket();
    s.connect(new InetSocketAddress(host, port), timeoutMs);
    return s;
  }
}
