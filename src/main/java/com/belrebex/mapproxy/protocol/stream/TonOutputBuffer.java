/*
 * A buffered output stream that writes values as big-endian bytes through ByteBuffer, mirroring
 * TonInputBuffer. A char is written as its low byte only, and a boolean as ASCII '1' or '0'.
 * Output may stay in the buffer until flush.
 */
package com.belrebex.mapproxy.protocol.stream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class TonOutputBuffer extends BufferedOutputStream
{
    public TonOutputBuffer(OutputStream out, int size)
    {
        super(out, size);
    }

    /**
     * Writes the first iLen bytes of buf and rethrows any failure as a TonStreamException.
     */
    public void write(byte buf[], int iLen) throws TonStreamException
    {
        try
        {
            write(buf, 0, iLen);
        }
        catch (Exception e)
        {
            throw new TonStreamException("Error writing to output stream!");
        }
    }

    public void write(short sValue) throws TonStreamException
    {
        ByteBuffer bb = ByteBuffer.wrap(new byte[2]);

        bb.putShort(sValue);
        write(bb.array(), 2);
    }

    public void write(byte bValue) throws TonStreamException
    {
        byte[] bytes = new byte[1];

        bytes[0] = bValue;
        write(bytes, 1);
    }

    /**
     * Unlike the other writers, this one reports failure as a plain IOException.
     */
    public void write(int iValue) throws IOException
    {
        ByteBuffer bb = ByteBuffer.wrap(new byte[4]);

        bb.putInt(iValue);

        try
        {
            write(bb.array(), 4);
        }
        catch (Exception e)
        {
            throw new IOException();
        }
    }

    public void write(char cValue) throws TonStreamException
    {
        // Only the low 8 bits are kept; for example, 'A' (0x41) becomes byte 0x41.
        byte bValue = (byte) cValue;

        write(bValue);
    }

    public void write(float fValue) throws TonStreamException
    {
        ByteBuffer bb = ByteBuffer.wrap(new byte[4]);

        bb.putFloat(fValue);
        write(bb.array(), 4);
    }

    public void write(boolean bValue) throws TonStreamException
    {
        char cTemp = (bValue) ? '1' : '0';

        write(cTemp);
    }
}
