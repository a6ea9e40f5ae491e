/*
 * A buffered input stream that decodes fixed-size values. Each typed reader fills a byte array
 * through readBinary and decodes it with ByteBuffer, whose default order is big-endian. A count
 * short of the requested size becomes a TonStreamException. Chars and booleans are one byte each,
 * which matches what TonOutputBuffer writes.
 */
package com.belrebex.mapproxy.protocol.stream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class TonInputBuffer extends BufferedInputStream
{
    public TonInputBuffer(InputStream in, int size)
    {
        super(in, size);
    }

    /**
     * Reads until iLen bytes arrive and returns the byte count, which is fewer than iLen only when
     * the stream ends first, or -1 at end of stream. The typed readers treat any short count as an error.
     */
    public int readBinary(byte[] buf, int iLen) throws TonStreamException
    {
        // Any exception from the underlying read, IOException included, is rethrown as a
        // TonStreamException with a fixed message.
        try
        {
            int iTotal = 0;
            while (iTotal < iLen)
            {
                int iRead = read(buf, iTotal, iLen - iTotal);
                // At end of stream a partial count is returned, or -1 if nothing was read at all.
                if (iRead < 0)
                    return iTotal == 0 ? -1 : iTotal;
                iTotal += iRead;
            }
            return iTotal;
        }
        catch (Exception e)
        {
            throw new TonStreamException("Failed to read from stream!");
        }
    }

    public short readShort() throws TonStreamException
    {
        byte[] bytes = new byte[2];

        if (readBinary(bytes, 2) != 2)
            throw new TonStreamException("Getting Short from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);

        return bb.getShort();
    }

    public byte readByte() throws TonStreamException
    {
        byte[] bytes = new byte[1];

        if (readBinary(bytes, 1) != 1)
            throw new TonStreamException("Getting byte from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);

        return bb.get();
    }

    public int readInt() throws TonStreamException
    {
        byte[] bytes = new byte[4];

        if (readBinary(bytes, 4) != 4)
            throw new TonStreamException("Getting Int from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);

        return bb.getInt();
    }

    public float readFloat() throws TonStreamException
    {
        byte[] bytes = new byte[4];

        if (readBinary(bytes, 4) != 4)
            throw new TonStreamException("Getting Float from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);

        return bb.getFloat();
    }

    public char readChar() throws TonStreamException
    {
        byte[] bytes = new byte[1];

        if (readBinary(bytes, 1) != 1)
            throw new TonStreamException("Getting char from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);

        // The byte is sign-extended, so bytes 0x80 to 0xFF come back as chars 0xFF80 to 0xFFFF.
        return (char) bb.get();
    }

    public char peek() throws IOException, TonStreamException
    {
        // The read limit covers the one byte that readChar consumes, so reset() returns to the
        // same position. An IOException from reset propagates to the caller.
        mark(2);

        char nextChar = readChar();

        reset();

        return nextChar;
    }

    public boolean readBoolean() throws TonStreamException
    {
        byte[] bytes = new byte[1];

        if (readBinary(bytes, 1) != 1)
            throw new TonStreamException("Getting boolean from Buffer Error");

        ByteBuffer bb = ByteBuffer.wrap(bytes);
        byte bValue = bb.get();
        boolean retValue = false;

        // Any byte other than ASCII '0' reads as true, so the '1' written by TonOutputBuffer and
        // any other value both decode to true.
        if (bValue != (byte) '0')
            retValue = true;

        return retValue;
    }
}
