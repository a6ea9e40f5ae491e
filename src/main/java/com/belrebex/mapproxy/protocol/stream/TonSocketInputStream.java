/*
 * Builds a TonInputBuffer over the socket's input stream, using the given buffer size.
 */
package com.belrebex.mapproxy.protocol.stream;

import java.io.IOException;
import java.net.Socket;

public class TonSocketInputStream extends TonInputBuffer
{
    public TonSocketInputStream(int iSize, Socket sock) throws IOException
    {
        super(sock.getInputStream(), iSize);
    }
}
