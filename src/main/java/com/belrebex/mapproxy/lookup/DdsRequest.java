package com.belrebex.mapproxy.lookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * DdsRequest generates the request string duild with the parameters provided
 */
public class DdsRequest {

	/**
	 * A dictionary of controls used to control the format and look of the output
	 * of the generated request
	 */
	private Map m_Controls;

	/**
	 * A dictionary of inputs provided to the DDS server, used to lookup information
	 */
	private Map m_Inputs;

	/**
	 * A string token identifying the end user of the map services, used at the discretion
	 * of the DDS server administrator(s) to filter and/o validate any incoming lookup
	 * requests
	 */
	private String m_strToken = "LVER";

	/**
	 * DdsRequest constructor
	 */
	public DdsRequest() {
		m_Controls = new HashMap();
		m_Inputs = new HashMap();
	}

	/**
	 * Sets a defaul token
	 *
	 * @param	token									Default token to be used
	 *
	 * @throws	IllegalArgumentException				Invalid token
	 */
	public void setToken(String token) throws IllegalArgumentException {
		// The token must have at least four characters after trimming, and is stored trimmed.
		if (null == token || token.trim().length() < 4) {
			throw new IllegalArgumentException("invalid token");
		}
		m_strToken = token.trim();
	}


	/**
	 * Adds an input with the attached value
	 *
	 * @param	key										Input name
	 * @param	value									Input value
	 *
	 * @throws	IllegalArgumentException				Invalid input
	 */
	public void addInput(String key, String value) throws IllegalArgumentException {
		if (key == null || value == null) {
			throw new IllegalArgumentException("null input value");
		}
		
		// A repeated key replaces the earlier value.
		m_Inputs.put(key, value);
	}

	/**
	 * Adds a control with the attached value
	 *
	 * @param	key										Control name
	 * @param	value									Control value
	 *
	 * @throws	IllegalArgumentException				Invalid control
	 */
	public void addControl(String key, String value) throws IllegalArgumentException {
		if (key == null || value == null) {
			throw new IllegalArgumentException("null input value");
		}
		
		m_Controls.put(key, value);
	}
	
	/**
	 * Adds a dynamic control
	 *
	 * @param	key										Control name
	 *
	 * @throws	IllegalArgumentException				Invalid control
	 */
	public void addControl(String key) throws IllegalArgumentException {
		if (key == null) {
			throw new IllegalArgumentException("null input value");
		}
		
		// An empty value makes toString emit the bare "%key" with no "=".
		m_Controls.put(key, "");
	}

	/**
	 * Returns the DDS request buffer
	 *
	 * @return	buffer									DDS request string
	 *
	 */
	public String toString() {
		// Layout is token|inputs|controls||. For example, token LVER, input A=1 and control X give
		// "LVER|%A=1|%X||".
		StringBuffer buffer = new StringBuffer(m_strToken);
		buffer.append("|");
		
		// HashMap iteration order is unspecified, so pairs may appear in any order.
		Iterator i = m_Inputs.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Inputs with blank values are dropped entirely, unlike controls, which keep their
			// key.
			if (value != null && 0 < value.trim().length()) {
				buffer.append("%").append(key).append("=").append(value);
			}
		}
		
		buffer.append("|");
		i = m_Controls.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (value != null && 0 < value.trim().length()) {
				buffer.append("%").append(key).append("=").append(value);
			} else {
				buffer.append("%").append(key);
			}
		}
		
		buffer.append("||");
		
		return (buffer.length() < 8) ? "LVER||||" : buffer.toString();
	}
}
