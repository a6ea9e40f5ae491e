package com.belrebex.proxycommon;

import com.belrebex.util.Global;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * utility used for parsing Tag-Length-Value(TLV) stream
 * 
 */
public class ProxyUtility {

	/**
	 * find the first key pattern in the input string, if the next char is not
	 * one of the delimiters, then discover the token between the key and the
	 * next delimiter
	 * 
	 * @param cData
	 *            String, data of TON including TON header
	 * @param strKey
	 *            String, key of request command to be parsed
	 * @param DELIMITER
	 *            String, delimiters of TON stream
	 * @return String, the substring between the given key and the next
	 *         delimiter
	 */
	public final static String parseToken(String cData, String strKey,
			String DELIMITER) {
		String strRet = "";
		// Only the first occurrence of the key counts. "%KEY=25%S=OK" with key "%S=" and delimiter
		// "%" gives "OK". The result is never null; it is "" when the key is absent.
		int iTagPos = cData.indexOf(strKey);

		if (iTagPos >= 0) {
			String strEleTag = cData.substring(iTagPos + strKey.length());
			
			// StringTokenizer skips leading delimiters. Without this check, an empty value such as
			// "%S=%X=1" would return the next field's value "X=1".
			for (int i = 0; i < DELIMITER.length(); i++) {
				if (strEleTag.length() > 0 && strEleTag.charAt(0) == DELIMITER.charAt(i)) {
					return strRet;
				}
			}

			StringTokenizer t = new StringTokenizer(strEleTag, DELIMITER);
			if (t.hasMoreTokens()) {
				strRet = t.nextToken();
			}
		}
		return strRet;
	}
	
	/**
	 * Parse a comma delimited set of values into a pair of values that can be
	 * used to reconstruct a point in lon/lat format.
	 * 
	 * @param cData
	 * @param strKey
	 * @param DELIMITER
	 * @return
	 */
	public final static String[] parsePair(String cData, String strKey,
			String DELIMITER) {
		String strLatLon[] = null;
		// Gives null when the key is absent or its value is empty. Otherwise only the first two
		// comma-separated values are kept.
		String strData = parseToken(cData, strKey, DELIMITER );
		if ( strData == null )
			return strLatLon;
		
		if (strData != null && strData.length() > 0)
		{
			StringTokenizer t = new StringTokenizer(strData,",");
			while (t.hasMoreTokens()) {
				strLatLon = new String[] {t.nextToken(), t.nextToken()};
				break;
			}
		}
			
		return strLatLon;
	}

	public static boolean isNumeric(String nums) {

		// An empty string returns true. Signs and decimal points make it false.
		for (int i = 0; i < nums.length(); i++) {
			if (!Character.isDigit(nums.charAt(i)))
				return false;
		}
		return true;
	}

	public static String[] split(String sSource, int ch) {
		if (null == sSource)
			return null;

		// Counts separators; n separators always give n+1 entries, keeping empty and trailing
		// fields: "a,,b," gives "a", "", "b", "".
		int count = 0;
		for (int i = 0; (i = sSource.indexOf(ch, i)) >= 0; i++)
			count++;

		String[] sResult = new String[count+1];
		int index = 0;
		for (int j = 0; j < count; j++) {
			sResult[j] = sSource.substring(index, sSource.indexOf(ch, index));
			index = sSource.indexOf(ch, index);
			index++;
		}
		sResult[count] = sSource.substring(index);
		return sResult;
	}
	public static void main(String[] argv) throws IOException {

		Global.P(3,"Util Test:"+ parseToken("%KEY=25%S=OK",
						"%S=", "%"));
	}

}
