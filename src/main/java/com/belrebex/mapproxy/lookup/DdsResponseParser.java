package com.belrebex.mapproxy.lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * DdsResponseParser parses the response received by and returned to the client
 * HTTP request, and generates a map as response to the client. 
 */
public class DdsResponseParser {

	/**
	 * The response as received from the map services server
	 */
	private String m_strResponse;

	/**
	 * The status message, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private String m_strStatusMsg;

	/**
	 * The status code, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private int m_nStatusCode;

	/**
	 * The output count, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private int m_nOutputCount;

	/**
	 * The possibility number, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private int m_nPossibility;

	/**
	 * The total time, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private String m_strTotalTime;

	/**
	 * The total distance, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private String m_strTotalDistance;

	/**
	 * List of the outputs, if any, returned by the map services server where the
	 * input request was forwarded to
	 */
	private List m_List;

	/**
	 * Constructor for DDS response 
	 * 
	 * @param response represents the DDS response passed by the caller
	 */
	public DdsResponseParser(String response) {
		m_strResponse = response;
	}

	/**
	 * parse the response from map services
	 */
	public void parse() {
		String statusSection = null;
		// StringTokenizer skips empty sections, so "||" produces no tokens. Section 1 is skipped,
		// section 2 holds the %key=value status pairs, and each following section is one output.
		StringTokenizer st = new StringTokenizer(m_strResponse, "|");
		// the leading section is skipped
		st.nextToken();
		statusSection = st.nextToken();
		StringTokenizer tk = new StringTokenizer(statusSection, "%");
		String[] temp = new String[tk.countTokens()];
		int j = 0;
		while (tk.hasMoreTokens()) {
			temp[j] = tk.nextToken();
			j++;
		}

		String key = null;
		for (int i = 0; i < temp.length; i++) {
			tk = new StringTokenizer(temp[i], "=");
			// Each recognised key consumes its value with nextToken. An unrecognised key's value
			// is then read as the next key. A recognised key with no value is skipped.
			while (tk.hasMoreTokens()) {
				key = tk.nextToken();
				if (!tk.hasMoreTokens()) {
					break;
				}
				if (key.equalsIgnoreCase("ErrCode")) {
					// ErrCode and S are order-dependent: whichever appears later decides the
					// status code. The code stays 0 when neither appears.
					m_nStatusCode = Integer.parseInt(tk.nextToken());
				} else if (key.equalsIgnoreCase("ErrMsg")) {
					m_strStatusMsg = tk.nextToken();
				} else if (key.equalsIgnoreCase("N")) {
					m_nOutputCount = Integer.parseInt(tk.nextToken());
				} else if (key.equalsIgnoreCase("O")) {
					m_nPossibility = Integer.parseInt(tk.nextToken());
				}  else if (key.equalsIgnoreCase("TTIME")) {
					String strHolderTime = tk.nextToken();
					// The last four characters are cut, so a 9-character value keeps its first 5.
					// A value shorter than 4 throws StringIndexOutOfBoundsException.
					m_strTotalTime = strHolderTime.substring(0, strHolderTime.length() - 4);
				} else if (key.equalsIgnoreCase("TDIST")) {
					m_strTotalDistance = tk.nextToken();
				} else if (key.equalsIgnoreCase("S")) {
					if (!"OK".equalsIgnoreCase(tk.nextToken())) {
						m_nStatusCode = 3;
					}
				}
			}
		}

		/**
		 * get list of N values..... N=num of values
		 */
		if (getOutputCount() > 0) {
			// At least N more sections must follow, or NoSuchElementException is thrown. Sections
			// beyond N are ignored.
			String sblist[] = new String[getOutputCount()];
			for (int i = 0; i < getOutputCount(); i++) {
				sblist[i] = st.nextToken();
			}
			// Only created when N > 0, so m_List stays null otherwise.
			m_List = new ArrayList(sblist.length);
			for (int i = 0; i < sblist.length; i++) {
				tk = new StringTokenizer(sblist[i], "%");
				temp = new String[tk.countTokens()];
				j = 0;
				while (tk.hasMoreTokens()) {
					temp[j] = tk.nextToken();
					j++;
				}
				// now insert the info temp[] into map and
				// place the map into List
				String responseId = null;
				String responseValue = null;

				Map map1 = new HashMap();
				for (int k = 0; k < temp.length; k++) {
					tk = new StringTokenizer(temp[k], "=");
					while (tk.hasMoreTokens()) {
						responseId = tk.nextToken();
						// Pairs without a value are skipped. A value keeps any further '=':
						// "a=b=c" stores a=b=c. A repeated key keeps its last value.
						if (tk.hasMoreTokens()) {
							responseValue = tk.nextToken("").substring(1);
							map1.put(responseId, responseValue);
						}
					}
				}
				// place the map into List
				m_List.add(map1);
			}
		}
	}

	/**
	 * Provides the status code parsed in the map services response string
	 *
	 * @return	nStatusCode								Parsed status code
	 */
	public int getStatusCode() {
		return m_nStatusCode;
	}

	/**
	 * Provides the number of outputs parsed in the map services response string
	 *
	 * @return	nOutputCount							Number of output returned in the response
	 */
	public int getOutputCount() {
		return m_nOutputCount;
	}

	/**
	 * Provides the amount of possibility parsed in the map services response string
	 *
	 * @return	nPossibility							Amount of GEOCODER's confidence value returned in the response
	 */
	public int getPossibility() {
		return m_nPossibility;
	}

	/**
	 * Provides the status message parsed in the map services response string
	 *
	 * @return	strStatusMsg							Parsed status message
	 */
	public String getStatusMessage() {
		return m_strStatusMsg;
	}

	/**
	 * Returns the list of outputs received from the map services server
	 * where the input request was forwarded to
	 *
	 * @return	List									Returned response inputs, someparsed, some not
	 */
	public List getOutputs() {
		if (getOutputCount() > 0) {
			// Returns a read-only view, or null when N was 0 or absent.
			return Collections.unmodifiableList(m_List);
		} else {
			return null;
		}
	}

	/**
	 * Provides the total time parsed in the map services response string
	 * for DMAP mode
	 *
	 * @return	parsed total time
	 */
	public String getTotalTime() {
		return m_strTotalTime;
	}

	/**
	 * Provides the total distance parsed in the map services response string
	 * for DMAP mode
	 *
	 * @return	parsed total distance
	 */
	public String getTotalDistance() {
		return m_strTotalDistance;
	}
}
