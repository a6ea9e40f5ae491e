/*
 * Static text helpers that clean address fields and read lookup responses. Street text is
 * rewritten by ordinal, slash and parenthesis rules. ProxyAddress objects are changed in place and
 * returned: city text can yield a zip or a two-letter state, and door numbers keep only their
 * leading digits. Raw response strings are wrapped in DdsResponse, where status code 3 stops
 * parsing. Otherwise records are read by key and index into de-duplicated value lists or a
 * CrossStreetList. The class holds no fields, so no state is shared between calls.
 */
package com.belrebex.mapproxy.lookup;

import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.util.StringTokenizer;
import java.util.Vector;

public class LookupParser {
  /**
   * True only when the trimmed text is non-empty and every character passes Character.isDigit, so
   * " 42 " is true while null, "", "4a" and "-4" are false.
   */
  public static boolean isDigit(final String str) {
    if (null == str || str.trim().length() == 0) {
      return false;
    }
    boolean result = true;
    final String sNoSpace = str.trim();
    for (int i = 0; i < sNoSpace.length(); i++) {
      if (!Character.isDigit(sNoSpace.charAt(i))) {
        result = false;
        break;
      }
    }
    return result;
  }

  public LookupParser() {}

  /**
   * Rewrites the first token that is a bare number or a number with a two-letter ordinal, giving
   * it the correct upper-case suffix; the break leaves later tokens alone. For "W 42nd St", "42nd"
   * splits into "42" and "nd", the last digit 2 picks ND, and the result is "W 42ND St". A wrong
   * suffix such as "42th" is corrected the same way. street must be non-null; an empty string
   * comes back unchanged.
   */
  public static String addOrdinalSuffixToStreet(String street) {
    if (street.length() > 0) {
      // check if there is anything like 42nd,21st, etc embedded in the street.
      StringTokenizer st = new StringTokenizer(street);
      int searchFrom = 0;
      while (st.hasMoreTokens()) {
        String streetPart = st.nextToken();
        // index is the position of this token in street, found after the previous token, and len
        // is the token's original length, so the splice further down replaces the whole token,
        // including any suffix that gets stripped.
        int index = street.indexOf(streetPart, searchFrom);
        int len = streetPart.length();
        searchFrom = index + len;
        streetPart = streetPart.trim();
        String suffix = "";
        // The length test skips two-letter words such as "St"; a token like "East" fails the digit
        // check on its prefix and is kept as it is.
        if (!isDigit(streetPart) && streetPart.length() > 2) {
          String streetInt = streetPart.substring(0, streetPart.length() - 2);
          suffix = streetPart.substring(streetPart.length() - 2);
          if (isDigit(streetInt) &&
              (suffix.equalsIgnoreCase("ST") ||
               suffix.equalsIgnoreCase("ND") ||
               suffix.equalsIgnoreCase("RD") ||
               suffix.equalsIgnoreCase("TH"))) {
            // reset to whatever is before the suffix was found.
            streetPart = streetInt;
          }
        }
        // Trace "111": the last digit 1 picks ST, then the last two digits "11" override it to TH,
        // giving "111TH".
        if (isDigit(streetPart)) {
          String newStreetName = "";
          String intSubstr = streetPart.substring(streetPart.length() - 1);
          String decSubstr = (streetPart.length() >= 2) ?
              streetPart.substring(streetPart.length() - 2) : "";
          if (intSubstr.equalsIgnoreCase("1")) {
            newStreetName = "ST";
          }
          else if (intSubstr.equalsIgnoreCase("2")) {
            newStreetName = "ND";
          }
          else if (intSubstr.equalsIgnoreCase("3")) {
            newStreetName = "RD";
          }
          else {
            newStreetName = "TH";
          }
          // Ordinal street names for 11, 12, and 13 are exceptions to the
          // norm, which is first > ST, second > ND, Third > RD, and rest > TH.
          // Example, 1 > first, 2 > second, 3 > third, 4 > fourth, 11 > eleventh.
          if (decSubstr.equalsIgnoreCase("11")) {
            newStreetName = "TH";
          }
          if (decSubstr.equalsIgnoreCase("12")) {
            newStreetName = "TH";
          }
          if (decSubstr.equalsIgnoreCase("13")) {
            newStreetName = "TH";
          }
          streetPart = streetPart + newStreetName;
          String prestring = street.substring(0, index);
          String postString = street.substring(index + len);
          street = prestring + streetPart + postString;
          break;
        }
      }
    }
    return street;
  }

  /**
   * Runs only when state is blank and the trimmed city is longer than two characters. It moves a
   * leading or trailing zip, or a two-letter state, out of the city text. For example, city
   * "Springfield 62701" with an empty zip becomes city "Springfield" and zip "62701".
   */
  public static ProxyAddress checkProxyAddressState(ProxyAddress addr) {
    String state = addr.getState().trim();
    String city = addr.getCity().trim();
    String zip = addr.getZip();
    if (state.length() == 0 && city.length() > 2) {
      StringTokenizer st = new StringTokenizer(city, ", ");
      String first = st.nextToken().trim();
      // The first token is removed by cutting its length off the front of the trimmed city.
      if (Character.isDigit(first.charAt(0))) {
        zip = first;
        city = city.substring(first.length());
      }
      else if (first.length() == 2) {
        state = first;
        city = city.substring(first.length());
      }
      // When the city holds one token, last repeats first. The zip-empty and state-empty checks
      // stop that token from being used twice, so city "62701" ends with zip "62701" and an empty
      // city.
      String last = "";
      while (st.hasMoreTokens()) {
        last = st.nextToken().trim();
      }
      if (last.length() > 0 && Character.isDigit(last.charAt(0)) &&
          zip.length() == 0) {
        zip = last;
        city = city.substring(0, city.length() - last.length());
      }
      else if (last.length() == 2 && state.length() == 0) {
        state = last;
        city = city.substring(0, city.length() - last.length());
      }
      addr.setCity(city.trim());
      addr.setState(state);
      addr.setZip(zip);
    }
    return addr;
  }

  /**
   * Strips whitespace, then any run of characters found in sTrim, first from the left and then
   * from the right. With sTrim " ,." the text ",.Main St.," becomes "Main St".
   */
  public static String trim(final String sInputLine, final String sTrim) {
    final String sTrimmedLeft = trimLeft(sInputLine, sTrim);
    return trimRight(sTrimmedLeft, sTrim);
  }

  public static String trimLeft(final String sInputLine, final String sTrim) {
    String sTrimmed = sInputLine;
    // Null or blank input is returned as given, not trimmed to "".
    if (null == sInputLine || sInputLine.trim().length() <= 0) {
      return sTrimmed;
    }
    sTrimmed = sInputLine.trim();
    char cLeft = sTrimmed.charAt(0);
    while (sTrim.indexOf(cLeft) >= 0) {
      sTrimmed = sTrimmed.substring(1);
      cLeft = sTrimmed.charAt(0);
    }// while
    return sTrimmed;
  }

  public static String trimRight(final String sInputLine, final String sTrim) {
    String sTrimmed = sInputLine;
    if (null == sInputLine || sInputLine.trim().length() <= 0) {
      return sTrimmed;
    }
    sTrimmed = sInputLine.trim();
    char cRight = sTrimmed.charAt(sTrimmed.length() - 1);
    while (sTrim.lastIndexOf(cRight) >= 0) {
      sTrimmed = sTrimmed.substring(0, sTrimmed.length() - 1);
      cRight = sTrimmed.charAt(sTrimmed.length() - 1);
    }// while
    return sTrimmed;

  }

  /**
   * Drops the first "(...)" group when "(" is past the first character and ")" follows it, then
   * cuts each space-separated token at a "/" or "\" that is not its first character. Each token is
   * rejoined with a trailing space, so "Main Ave (North) x" gives "Main Ave x " and "A/B C" gives
   * "A C ".
   */
  public static String removeAlternatePart(final String sInputLine) {
    if (null == sInputLine || sInputLine.trim().length() <= 0) {
      return sInputLine;
    }
    String sFixString = sInputLine;
    int iPrevPos = sFixString.indexOf("("); // "xx avenue (xx - xx)"
    if (iPrevPos > 0) {
      int iPostPos = sFixString.indexOf(")");
      if (iPostPos > iPrevPos) {
        final String sPrestring = sFixString.substring(0, iPrevPos);
        final String sPostString = sFixString.substring(iPostPos + 1);
        sFixString = sPrestring + sPostString;
      }
    }
    String sIntermediateString = "";
    StringTokenizer st = new StringTokenizer(sFixString, " ");
    while (st.hasMoreTokens()) {
      String sInterString = st.nextToken();
      iPrevPos = sInterString.indexOf("/");
      if (iPrevPos > 0) { // xx -xx / yy - yy
        sInterString = sInterString.substring(0, iPrevPos);
      }
      iPrevPos = sInterString.indexOf("\\");
      if (iPrevPos > 0) { // xx -xx \ yy - yy
        sInterString = sInterString.substring(0, iPrevPos);
      }
      sIntermediateString = sIntermediateString + sInterString;
      sIntermediateString = sIntermediateString + " ";
    } // while
    return sIntermediateString;
  }

  /**
   * A null from removeStringAfterSlash, which comes from a null or blank name, leaves the
   * address's street name untouched.
   */
  public static ProxyAddress normalizeStreetName(ProxyAddress addr) {
    String streetName = removeStringAfterSlash(addr.getStreetName());
    if (streetName != null) {
      addr.setStreetName(streetName);
    }
    return addr;
  }

  /**
   * Keeps the leading digits of the door number, so "123A" becomes "123". A number starting with a
   * non-digit, such as "A12", becomes the empty string, while null or blank leaves it unchanged.
   */
  public static ProxyAddress normalizeDoorNumber(ProxyAddress addr) {
    String doorNumber = extractStreetNumber(addr.getStreetNumber());
    if (doorNumber != null) {
      addr.setStreetNumber(doorNumber);
    }
    return addr;
  }

  /**
   * Scans from index 0 without trimming, so a leading space also yields "".
   */
  public static String extractStreetNumber(final String sLine) {
    if (null == sLine || sLine.trim().length() <= 0) {
      return null;
    }
    int iTrimPos = -1;
    for (int i = 0; i < sLine.length(); i++) {
      if (!Character.isDigit(sLine.charAt(i))) {
        iTrimPos = i;
        break;
      }
    }// for
    if (-1 == iTrimPos) {
      return sLine;
    }
    else {
      return sLine.substring(0, iTrimPos);
    }
  }

  /**
   * "Main St / Hwy 9" becomes "Main St". The slash cut runs before the backslash cut, and blank
   * input gives null.
   */
  public static String removeStringAfterSlash(String sStreetName) {
    if (null == sStreetName || sStreetName.trim().length() <= 0) {
      return null;
    }
    sStreetName = trimAfterKey(sStreetName, "/");
    sStreetName = trimAfterKey(sStreetName, "\\");
    return sStreetName;
  }

  /**
   * Text before the first sKey is returned trimmed; when sKey is absent the target comes back
   * untrimmed.
   */
  public static String trimAfterKey(final String sTarget, final String sKey) {
    if (null == sTarget) {
      return null;
    }
    if (null == sKey) {
      return sTarget;
    }
    final int iPos = sTarget.indexOf(sKey);
    if (-1 == iPos) {
      return sTarget; // not found
    }
    else {
      return sTarget.substring(0,iPos).trim();
    }
  }

  /**
   * True when the record count between "%N=" and "%|" is positive. A count that is not an integer
   * makes Integer.parseInt throw NumberFormatException, which is not caught here.
   */
  public static boolean isFindObj(String sResponse) {
    if (null == sResponse || sResponse.trim().length() == 0) {
      return false;
    }
    String sObjCount = ProxyUtility.parseToken(sResponse, "%N=", "%|");
    if (Integer.parseInt(sObjCount) <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Collects the distinct non-empty values stored under key across all records, in record order.
   * Null input or status code 3 gives null here, whereas getStreetList returns an empty vector.
   */
  public static Vector getValueVectorFromResponse(String sResponse,
      String key) {
    if (null == sResponse || null == key) {
      return null;
    }
    DdsResponse ddsResponse = new DdsResponse(sResponse);
    if (3 == ddsResponse.getStatusCode()) {
      return null;
    }
    Vector vResult = new Vector();
    for (int i = 0; i < ddsResponse.getCount(); i++) {
      String value = ddsResponse.get(key, i);
      if (null == value || value.length() == 0) {
        continue; // try the next
      }
      boolean bExist = false;
      // Vector.contains compares with equals, so values that differ only in case or spacing are
      // both kept.
      if (vResult.contains(value)) {
        bExist = true;
      }
      if (!bExist) {
        vResult.addElement(value);
      }
    }
    return vResult;
  }

  /**
   * The method returns a list of streetnames that matches the street name
   * passed in. If an alternate street name matches and not the main street
   * name, the alternate street name is returned in the list. If a
   * streetname is blank, all streetnames for a particular city is returned.
   * @param sResponse String
   * @param sStreet String
   * @return Vector
   */
  public static Vector getStreetList(String sResponse, String sStreet) {
    Vector vResult = new Vector();
    if (null == sResponse) {
      return vResult;
    }
    DdsResponse ddsResponse = new DdsResponse(sResponse);
    if (3 == ddsResponse.getStatusCode()) {
      return vResult;
    }
    final String SN = "SN";
    for (int i = 0; i < ddsResponse.getCount(); i++) {
      // get valid streetname from respone
      String value = ddsResponse.get(SN,i);
      // Without a filter, names are kept as returned, untrimmed and in their original case, and
      // only blank ones are skipped.
      if (null == sStreet || sStreet.trim().length() <= 0) {
        // return all valid streetnames
        if (null == value || value.trim().length() <= 0) {
          continue;
        }
      }
      else {
        // filter by sStreet
        sStreet = sStreet.trim().toUpperCase();
        if (null == value || value.trim().length() <= 0) {
          value = "";
        }
        else {
          value = value.trim().toUpperCase();
        }
        int iPos = value.indexOf(sStreet);
        String aliasSN = null;
        if (iPos < 0) {
          // streetName doesn't match, try all alias
          int iAliasCnt = 1;
          // Aliases are read as SN1, SN2 and so on until the first missing or blank one. With
          // filter "MAIN", SN "ELM" and SN1 "Main St", the record yields "MAIN ST".
          while (true) {
            aliasSN = ddsResponse.get(SN + iAliasCnt, i);
            if (null == aliasSN || aliasSN.trim().length() == 0) {
              break;
            }
            aliasSN = aliasSN.trim().toUpperCase();
            iPos = aliasSN.indexOf(sStreet);
            if (iPos >= 0) {
              break;
            }
            ++iAliasCnt;
          }
          if (iPos >= 0) {
            // streetName doesn't not match, but alias match
            value = aliasSN;
          }
        }
        // In filter mode a record is skipped when neither its main name nor an alias contains
        // the filter. Values are upper-cased before the exact-match dedup below.
        if (iPos < 0) {
          continue;
        }
      }
      // A linear exact-match scan, so the first occurrence of a name keeps its position in the
      // result.
      boolean bExist = false;
      for (int j = 0; j < vResult.size(); j++) {
        if (value.equals( (String) vResult.get(j))) {
          bExist = true;
          break;
        }
      }
      if (!bExist) {
        vResult.addElement(value);
      }
    }
    return vResult;
  }

 /**
  * Builds one CrossStreet per record that has an XLL value and whose cross street name does not
  * contain "ramp" in any case. Punctuation from the listed set is stripped from both names first.
  * Null input or status code 3 gives null.
  */
 public static CrossStreetList getXStreetList(String sXResponse) {
    //XSNs & XLLs

    if (sXResponse==null) {
      return null;
    }
    DdsResponse xstreetResponse=new DdsResponse(sXResponse);
    if (3 == xstreetResponse.getStatusCode()) {
      return null;
    }

    CrossStreetList xStreetList = new CrossStreetList();
    int i;
    String xStreetName, streetName, xLatLon;
    double xLat, xLon;
    // Any exception, such as a malformed coordinate, ends the loop. It is passed to Global.P, and
    // the records already added are still returned.
    try {
      for (i=0;i<xstreetResponse.getCount();i++) {
        xStreetName = xstreetResponse.get(LookupQueryKeywords.CROSS_STREET_NAME, i);
        streetName  = xstreetResponse.get(LookupQueryKeywords.STREET_NAME, i);
        xLatLon     = xstreetResponse.get(LookupQueryKeywords.CROSS_STREET_LL, i);
        xStreetName = trimRight(trimLeft(xStreetName," ,.;#$%@'/:!-+\\"), " ,.;#$%@'/:!-+\\");
        streetName = trimRight(trimLeft(streetName," ,.;#$%@'/:!-+\\"), " ,.;#$%@'/:!-+\\");

        if (xLatLon != null) {
          if (xStreetName.toLowerCase().indexOf("ramp")<0) {
            // XLL is read as "lat,lon", so "40.7,-74.0" gives latitude 40.7 and longitude -74.0;
            // each entry also carries a fixed source label.
            StringTokenizer st = new StringTokenizer(xLatLon, ",");
            xLat = Double.valueOf(st.nextToken()).doubleValue();
            xLon = Double.valueOf(st.nextToken()).doubleValue();

            xStreetList.addElement(new CrossStreet(xStreetName,streetName,xLat,xLon,"NavTech"));
          }
        }
      }
    } catch (Exception e) {
      Global.P(3, "parsing xstreet error: " + e);
    }
    return xStreetList;
  }
}
