/*
 * Pairs a header with a body it shares with that header, and reads or writes the header first
 * because its Message field decides whether the body is binary or text. Both stream methods catch
 * any exception, keep its text for GetExceptionString and return false instead of throwing.
 */
package com.belrebex.mapproxy.protocol.tocp;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.ton.TonValue;

public class TocpMessage {

    public TocpBody m_Body = null;

    public TocpHeader m_Header = null;

    private String m_exceptionString = null;

    public TocpMessage(boolean request) {
       super();
       m_Body = new TocpBody();
       m_Header = new TocpHeader(m_Body, request);
    }

    /**
     * A binary body must start with the short 0x0003, and a text body must open with '<' after
     * whitespace; otherwise false is returned and no exception text is kept.
     */
    public boolean readFromStream(TonInputBuffer in) {
        m_exceptionString = null;
        try {
            m_Header.readFromStream(in);
            if (m_Header.isBinaryBody()) {
                // Read the magic number to verify indeed reading an 'ton' data.
                if (0x0003 != in.readShort()) {
                    return false;
                }
                m_Body.readBinary(in, m_Body);
            } else {
                // strip whitespace before the body's opening '<'
                TonValue.stripTonWhitespace(in);
                if ('<' != in.readChar()) {

                    return false;
                }
                m_Body.readText(in, m_Body);
            }
            m_Body.updateSize();
        } catch (Exception e) {
            System.out.println(e.toString());
            m_exceptionString = e.toString();
            return false;
        }

        return true;
    }

    /**
     * Sizes are refreshed before each part is written; the header writes the body's key table, so
     * the body's pairs must already exist when this is called.
     */
    public boolean writeToStream(TonOutputBuffer out, boolean bFormatted) {
        m_exceptionString = null;

        try {
            m_Header.updateSize();
            m_Header.writeToStream(out, bFormatted);
            m_Body.updateSize();
            if (m_Header.isBinaryBody()) {
                m_Body.writeBinary(out);
            } else {
                if (bFormatted) {
                    TonValue.writeLineHeader(out, 0);
                    m_Body.writePrettyText(out, 1);
                } else
                    m_Body.writeCompactText(out);
            }

            out.flush();
        } catch (Exception e) {
            System.out.println(e.toString());
            m_exceptionString = e.toString();
            return false;
        }

        return true;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof TocpMessage) {
            TocpMessage msg = (TocpMessage)obj;

            return (this.m_Body.equals(msg.m_Body) && this.m_Header.equals(msg.m_Header));
        } else {
            return false;
        }
    }

    /**
     * Null after a successful read or write, and after a false return that threw nothing.
     */
    public String GetExceptionString() {
        return m_exceptionString;
    }


}
