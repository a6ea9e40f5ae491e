/*
 * Builds a TonOutputBuffer over the socket's output stream, using the given buffer size.
 */
package com.belrebex.mapproxy.protocol.stream;

import java.io.IOException;
import java.net.Socket;

public class TonSocketOutputStream extends TonOutputBuffer
{
    public TonSocketOutputStream(int iSize, Socket sock) throws IOException
    {
        super(sock.getOutputStream(), iSize);
    }
}
