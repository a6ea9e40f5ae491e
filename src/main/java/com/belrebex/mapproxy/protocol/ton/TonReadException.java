/*
 * Checked exception thrown when TON input cannot be parsed; its message lives in its own field and
 * toString returns it.
 */
package com.belrebex.mapproxy.protocol.ton;

public class TonReadException extends Exception{

	private static final long serialVersionUID = 1L;
	private String m_pszMessage = null;
	
	public TonReadException(String pszMessage) {
		this.m_pszMessage = pszMessage;
	}
	
	/**
	 * getMessage() returns null because the message is never passed to the superclass, so only
	 * toString exposes it.
	 */
	public String toString() {//简要的异常信息。
		return this.m_pszMessage;
	}
}
