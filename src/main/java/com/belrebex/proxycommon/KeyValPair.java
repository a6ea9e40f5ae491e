package com.belrebex.proxycommon;

import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * 
 * This is the representation of an individual tagged
 * KVP from TON servce, such as <KEY=qqq%STAT=1 ...>
 * 
 *
 */
public class KeyValPair implements Serializable
{
  private static final long serialVersionUID = 45739867331485239L;
  private boolean m_bValid = false;
	private String m_strKey;
	private String m_strVal;
	
	public KeyValPair() {
		init();
	}
	private void init() {
		m_strKey = "";
		m_strVal = "";
	}
	/**
	 * Splits on the first '=': "A=B=C" gives key A and value B=C. "KEY=" is valid
	 * with an empty value. An empty string, or one made only of '=', is invalid.
	 */
	public boolean parseComponents(String strToParse) {
		// Reset first so a failed parse leaves empty strings, not the previous key and value.
		init();
		//get the key value sides
		StringTokenizer t = new StringTokenizer(strToParse,"=");
		if (t.hasMoreTokens()) {
			m_strKey = t.nextToken();
			if (t.hasMoreTokens())
				m_strVal = t.nextToken("").substring(1);
			m_bValid = true;
		} else {
			m_bValid = false;
		}
		return m_bValid;
	}
	
	public boolean isValid() { return m_bValid; }
	
	public String keyString() { return m_strKey; }
	public String valString() { return m_strVal; }
	

	/**
	 * Simple test harness
	 * @param argv
	 */
	static public void main(String[] argv) {
		String strSample = "STREET=SAN ANTONIO BLVD";
		KeyValPair kvp = new KeyValPair();
		if (kvp.parseComponents(strSample)) {
			Global.P( 3, "Parsed Result " + kvp.keyString() + " = " + kvp.valString());
		} else Global.P(3, "Error Parsing");
		
	}
	
}
