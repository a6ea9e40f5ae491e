/*
 * A checked exception for stream read and write failures. The message is stored in its own field
 * and returned by toString; getMessage() stays null because no message is passed to the
 * superclass.
 */
package com.belrebex.mapproxy.protocol.stream;

public class TonStreamException extends Exception
{
    private String m_pszMessage;
    static private final long serialVersionUID = 3860911903883658730L;

    public TonStreamException(String pszMessage)
    {
        m_pszMessage = pszMessage;
    }

    public String toString()
    {
        return m_pszMessage;
    }
}
