package com.belrebex.mapproxy.lookup;

import java.util.List;
import java.util.Map;

/**
 * DdsResponse parses the response from the map services server
 */
public class DdsResponse {

	/**
	 * The raw response as received from the map services server
	 */
	private String m_strResponse;
	
	/**
	 * Status message included in the server response following the parsing
	 */
	private String m_strMsg;
	
	/**
	 * Status code included in the server response following the parsing
	 */
	private int m_nStatusCode;
	
	/**
	 * Number of outputs included in the server response following the parsing
	 */
	private int m_nOutputCount;
	
	/**
	 * Geocoder's confidence number included in the server response following 
	 * the parsing
	 */
	private int m_nPossibility;

	/**
	 * Reported geocoding route trip time
	 */
	private String m_strTotalTime;

	/**
	 * Reported geocoding route trip distance
	 */
	private String m_strTotalDistance;

	/**
	 * Outputs, if any, from the geocoder included in the server response following
	 * the parsing 
	 */
	private List m_List;

	/**
	 * DdsResponse
	 *
	 * @param	response								The highly structured response from the map services server
	 */
	public DdsResponse(String response) {
		// Parsing happens eagerly here. A null response, fewer than two '|' sections or a bad
		// number makes this constructor throw.
		m_strResponse = response ;
		
		DdsResponseParser parser = new DdsResponseParser(response) ;
		parser.parse() ;
		m_nStatusCode = parser.getStatusCode() ;
		m_strMsg = parser.getStatusMessage() ;
		m_nOutputCount = parser.getOutputCount() ;
		// This is null when the output count is 0 or absent.
		m_List = parser.getOutputs() ;
		m_nPossibility = parser.getPossibility() ;
		m_strTotalDistance = parser.getTotalDistance() ;
		m_strTotalTime = parser.getTotalTime() ;
	}

	/**
	 * Returns the indicated output received from the server extracted from the
	 * first output list by default
	 *
	 * @return	The requested output values
	 */
	public String get(String key) {
		// Reads from the first output list.
		return fetchValue(key, 0);
	}

	/**
	 * Returns the indicated output received from the server extracted from the
	 * indicated output list location
	 *
	 * @param	key										The name of the output to retrieve
	 * @param	nListIndex								Index of the list of outputs where this
	 *													output value is looked for
	 *
	 * @return	The requested output values
	 */
	public String get(String key, int nListIndex) {
		return fetchValue(key, nListIndex);
	}

	/**
	 * Provides the number of output entries parsed in the response string
	 *
	 * @return	nAvailableEntries						Number of output entries parsed in 
	 *													the response string
	 */
	public int getSize() {
		// Zero when the response carried no outputs.
		return m_List == null ? 0 : m_List.size();
	}

	/**
	 * Server response
	 *
	 * @return	value of the server response parsed at the class instantiation time
	 */
	public String toString() {
		return m_strResponse;
	}

	/**
	 * Server status code
	 *
	 * @return	current geocoding request status code
	 */
	public int getStatusCode() {
		return m_nStatusCode;
	}

	/**
	 * Number of outputs provided following the execution of the input geocoding
	 * input
	 *
	 * @return	value of the number of outputs (N=n) parsed following a geocoding
	 *			request parsing
	 */
	public int getCount() {
		return m_nOutputCount;
	}

	/**
	 * Amount of possibility provided by the GEOCODER following the execution of the input
	 * geocoding input
	 *
	 * @return	value of the geocoding standardization confidence factor
	 */
	public int getPossibility() {
		return m_nPossibility;
	}

	/**
	 * Text of the status code
	 *
	 * @return	current geocoding request status code text returned for the code
	 *			obtained from {@link #getStatusCode}
	 */
	public String getStatusMessage() {
		return m_strMsg;
	}

	/**
	 * Trip time (for DMAP routes)
	 *
	 * @return	Trip time as reported in the server response
	 */
	public float getTotalTime() {
		// Throws NullPointerException when the response had no TTIME, and NumberFormatException
		// for a non-numeric value.
		return new Float(m_strTotalTime).floatValue();
	}

	/**
	 * Trip distance (for DMAP routes)
	 *
	 * @return	Trip distance if the request was expecting to return it and it
	 *			actually did return it, otherwise null
	 */
	public String getTotalDistance() {
		return m_strTotalDistance;
	}

	/**
	 * Returns a output value from the internal list of hashes of server response values
	 *
	 * @param	key										Server response hash key to use for
	 *													looking up the response value
	 * @param	nIndex									Index in the internal lists of the list
	 *													of server responses where to look for the
	 *													requested items
	 *
	 * @return	Server response value at index nIndex and matching key by key
	 */
	private String fetchValue(String key, int nIndex) {
		String strValue = null;
		try {
			strValue = (String)((Map)m_List.get(nIndex)).get(key);
			// The key is compared here ignoring case, but the map lookup above is case-sensitive.
			// One character is dropped from each end, so a 5-character value yields its middle 3.
			if (key.equalsIgnoreCase("DIST")) {
				strValue = strValue.substring(1, strValue.length() - 1);
			}
		} catch (IndexOutOfBoundsException ioobe) {
			System.out.println(ioobe);
		} catch (ClassCastException cce) {
			System.out.println(cce);
		} catch (NullPointerException npe) {
			System.out.println(npe);
		}

		return strValue;
	}
}
