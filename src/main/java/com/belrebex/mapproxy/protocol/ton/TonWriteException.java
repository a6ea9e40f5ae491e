/*
 * Checked exception for TON write failures; toString returns the message kept in its own field.
 */
package com.belrebex.mapproxy.protocol.ton;

public class TonWriteException extends Exception
{
    private static final long serialVersionUID = 1L;

    private String m_pszMessage = null;
	
	public TonWriteException( String pszMessage )
	{
		m_pszMessage = pszMessage;
	}
	
	public String toString()
	{
		return m_pszMessage;
	}
}
