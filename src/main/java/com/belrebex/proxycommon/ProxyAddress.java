package com.belrebex.proxycommon;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Holds an address split into street number, street name, cross street, city, state and zip. It
 * also carries the geocoding status (code, message, valid flag), the coordinates and the raw input
 * it was parsed from.
 */
public class ProxyAddress implements Serializable
{
    private static final long serialVersionUID = 3472310659723934457L;
    private String m_strLabel;

    private String m_strStreetNumber;
    private String m_strStreetName;
    private String m_strXStreetName; // if it is an intersection
    private String m_strCity;
    private String m_strNameArea;
    private String m_strCounty;
    private String m_strState;
    private String m_strZip;
    private Country m_country;

    private String m_strDataSource; // simplified description of the data source which was used

    /**
     * getFirstLine joins a cross street with this connector. It keeps " at " unless parsing
     * matched " and " or " @ ".
     */
    private String m_strXStreetConnector = " at "; // surrounded by blanks ! e.g. " and "

    private boolean m_bValid; // geocoding was successful to some extent

    private boolean m_bIsAnIntersection = false;

    private int m_nErrorCode;
    private String m_strErrorMessage;

    private String m_strIcon; // reference to PNBO icon on Proxy map, e.g. "flag0"
    private String m_strImageRequest;

    /**
     * 0,0 means no range was set.
     */
    private int m_nStreetNumberRangeLow = 0;
    private int m_nStreetNumberRangeHigh = 0;

    private LatLonPoint m_ptLatLon;

    private String geocodingSource = "";
    /**
     * Raw input is kept as given. Which of these fields are set depends on the constructor; the
     * others stay null.
     */
    private String m_strOriginFirst;
    private String m_strOriginLast;
    private String m_strOriginCity;
    private String m_strOriginState;
    private String m_strOriginZip;
    private String m_strOriginCountry;

    public String getOriginFirst()
    {
        return m_strOriginFirst;
    }

    public String getOriginLast()
    {
        return m_strOriginLast;
    }
    public String getOriginCity()
    {
        return m_strOriginCity;
    }
    public String getOriginState()
    {
        return m_strOriginState;
    }
    public String getOriginZip()
    {
        return m_strOriginZip;
    }
    public String getOriginCountry()
    {
        return m_strOriginCountry;
    }
    /**
    * Creates an empty address.
    *
    */
    public ProxyAddress()
    {
        initAddressNoInfo();
    }

    /**
    * Creates object from input address info.
    * @param strFirstLine   Address first line.
    * @param strLastLine    Address last line.
    * @param strCountry     Country of input address.
    *
    */
    public ProxyAddress(String strFirstLine, String strLastLine, String strCountry)
    {
        m_strOriginFirst = strFirstLine;
        m_strOriginLast = strLastLine;
        initAddressNoInfo();
        // strCountry must not be null. Only an exact, case-sensitive "CN" selects the
        // comma-position parser; anything else uses the US-style parser.
        if(strCountry.compareTo(RELEASE_REGION_CN) == 0)
          parseAndSetAddressComponents(strFirstLine, strLastLine, RELEASE_REGION_CN);
        else
          parseAndSetAddressComponents(strFirstLine, strLastLine); // method: parse street and various options
    }

    /**
    * Creates object from input address info.
    * @param strFirstLine   Address first line.
    * @param strLastLine    Address last line.
    *
    */
    public ProxyAddress(String strFirstLine, String strLastLine)
    {
        m_strOriginFirst = strFirstLine;
        m_strOriginLast = strLastLine;
        initAddressNoInfo();
        parseAndSetAddressComponents(strFirstLine, strLastLine); // method: parse street and various options
    }

    public ProxyAddress(String strStreetNumberName, String strCity,
                        String strState, String strZip)
    {
        // both, as modified and original input fields
        m_strOriginFirst = strStreetNumberName;
        // The origin fields are copied before nulls are replaced, so they keep any null that was
        // passed in.
        m_strOriginCity = strCity;
        m_strOriginState = strState;
        m_strOriginZip = strZip;
        initAddressNoInfo();

        // assure processing with non-null references
        if (strStreetNumberName == null) strStreetNumberName = "";
        if (strCity         == null) strCity = "";
        if (strState        == null) strState = "";
        if (strZip          == null) strZip = "";
        setAddressComponents(strStreetNumberName, strCity, strState, strZip);
    }

    /** Creates a minimal object containing only some (unknown/estimated?) coordinates
    */
    public ProxyAddress(double dLat, double dLon)
    {
        initAddressNoInfo();
        m_ptLatLon  = new LatLonPoint(dLat, dLon);
        // If either coordinate is exactly 0, the status stays NOT_FOUND and the address stays
        // invalid.
        if (dLat != 0 && dLon != 0) {m_strErrorMessage = "Found"; m_nErrorCode = EXACT_FOUND; m_bValid = true;}
    }
    public ProxyAddress(
            String strStreetNumberName,
            String strCity,
            String strState,
            String strZip,
            double dLat,
            double dLon )
    {
        this(strStreetNumberName, strCity, strState, strZip);
        m_ptLatLon  = new LatLonPoint(dLat, dLon);
        // The message is read from the table only after the code is set, so the two stay in step.
        if (dLat != 0 && dLon != 0) {m_nErrorCode = EXACT_FOUND; m_strErrorMessage=strErrorMsgTable[m_nErrorCode]; m_bValid = true;}
        m_strDataSource = "UNDEFINED";
    }

    /**
    * Creates object for search result output from fields and returned lat,lon address coordinates.
    * @param strStreetNumberName   Address is: Street Number & Name.
    * @param strCity      City.
    * @param strState     State.
    * @param strZip       ZipCode.
    * @param dLat         Latitude.
    * @param dLon         Longitude.
    * @param strCountry      Country.
    *
    */
    public ProxyAddress(
            String strStreetNumberName,
            String strCountry,
            String strCity,
            String strState,
            String strZip,
            double dLat,
            double dLon )
    {
        this(strStreetNumberName, strCity, strState, strZip);
        // Here the country is the second argument, unlike the other overloads. It must be set
        // after this(...), because setAddressComponents clears the country.
        setCountry(Country.valueOf(strCountry));
        m_ptLatLon  = new LatLonPoint(dLat, dLon);
        if (dLat != 0 && dLon != 0) {m_nErrorCode = EXACT_FOUND; m_strErrorMessage=strErrorMsgTable[m_nErrorCode]; m_bValid = true;}
        m_strDataSource = "UNDEFINED";
        m_strOriginCountry = strCountry;
    }

    /**
    * Creates object for search result output from fields and returned lat,lon address coordinates.
    * @param strStreetNumberName   Address is: Street Number & Name.
    * @param strCity      City.
    * @param strState     State.
    * @param strZip       ZipCode.
    * @param dLat         Latitude.
    * @param dLon         Longitude.
    * @param strDataSource  Search source data.
    *
    */
    public ProxyAddress(
            String strStreetNumberName,
            String strCity,
            String strState,
            String strZip,
            double dLat,
            double dLon,
            String strDataSource)
    {
        this(strStreetNumberName, strCity, strState, strZip);
        m_ptLatLon  = new LatLonPoint(dLat, dLon);
        if (dLat != 0 && dLon != 0) {m_nErrorCode = EXACT_FOUND;m_strErrorMessage=strErrorMsgTable[m_nErrorCode]; m_bValid = true;}
        m_strDataSource = strDataSource;    // overwrite previous setting by "this(..)" call
    }

    /**
     * Resets the parsed and status fields. The origin fields, the geocoding source, the street
     * number range and the zip are left untouched, so after the no-argument constructor getZip()
     * returns null.
     */
    private void initAddressNoInfo()
    {
        m_strLabel          = "";
        m_strIcon           = "orig";
        m_strStreetNumber   = "";
        m_strStreetName     = "";

        m_strXStreetName    = "";
        m_country           = null;
        m_ptLatLon          = new LatLonPoint();
        m_strState          = "";
        m_strCounty         = "";
        m_strCity           = "";
        m_strNameArea       = "";
        m_strImageRequest   = "";
        m_bValid            = false;
        m_nErrorCode        = NOT_FOUND;
        m_strErrorMessage   = strErrorMsgTable[m_nErrorCode];
        m_strDataSource     = "UNDEFINED";
    }

    /**
    * Test if this string only contain digits.
    * @return boolean
    */
    private boolean isStreetNumber(String strCmp)
    {
        // Accepts digits with an optional leading '-'. For example "12" and "-12" pass, while "-"
        // and "12a" fail. An empty or blank string passes because the loop never runs. A null
        // argument throws.
        strCmp = strCmp.toLowerCase().trim();

        boolean bDigits = true;
        for (int i=0; i<strCmp.length(); i++)
        {
            // the first digits may also be "-"
            if (i==0 && strCmp.charAt(i) == '-' && strCmp.length()>1)
                continue;
            if (!Character.isDigit(strCmp.charAt(i)))
            {
                bDigits = false;
                break;
            }
        }
        return bDigits;
    }

    /**
    * Try to parse Street, if not set all fields with no information. Call this method if fields are not
    * processed (zero length). The method does not print the error message, if this object is returned
    * from other class.
    * @param strStreetNumber   Street.
    * @param strCity           City.
    * @param strState          State.
    * @param strZip            ZipCode.
    */
    private void setAddressComponents(
            String strStreetNumber,
            String strCity,
            String strState,
            String strZip)
    {
        if (strStreetNumber == null || strStreetNumber.trim().length() == 0)
        {
           // no address info received
        }
        else // try to split apart the street number and street
        {
            // Everything from the last '#' on is dropped, for example "12 Main St # 4" becomes "12
            // Main St".
            int nFirstSharp = strStreetNumber.lastIndexOf("#");
            if (-1 != nFirstSharp) {
                strStreetNumber = strStreetNumber.substring(0, nFirstSharp).trim();
            }

            // replace commas with spaces and drop outer blanks
            strStreetNumber = strStreetNumber.replace(',', ' ').trim();
            String strNumberName = strStreetNumber.toLowerCase();

            String strFirstToken;
            String strLastToken;
            int n1st = strStreetNumber.indexOf(" ");
            if (-1 == n1st)
                strFirstToken = strStreetNumber;
            else
                strFirstToken = strStreetNumber.substring(0, n1st);

            // The last word keeps its leading blank, for example " 12" from "Main St 12".
            // isStreetNumber trims it, and the stored number is trimmed at the end of this method.
            int n2nd = strStreetNumber.lastIndexOf(" ");
            if (-1 == n2nd)
                strLastToken = strStreetNumber;
            else
                strLastToken = strStreetNumber.substring(n2nd);

            // An empty first word would also pass this test because isStreetNumber accepts "".
            boolean bStartsWithNumber = isStreetNumber(strFirstToken);
            // Connector positions are taken from the lowercased copy of strStreetNumber, so they
            // are valid offsets into it.
            int nAtPos      = strNumberName.indexOf(" at ");
            int nAndPos     = strNumberName.indexOf(" and ");
            int nAtSignPos  = strNumberName.indexOf(" @ ");

            // Obviously an intersection ? - NOTE WELL: Concept can be better !!
            if (!bStartsWithNumber && nAtPos > 0)
            {
                m_strXStreetConnector = " at ";
                m_bIsAnIntersection = true;
                m_strStreetName = strStreetNumber.substring(0, nAtPos).trim();
                // Adding 4 skips the length of " at ".
                m_strXStreetName = strStreetNumber.substring(nAtPos + 4).trim();
            }
            else
            if (!bStartsWithNumber && nAndPos > 0)
            {
                m_strXStreetConnector = " and ";
                m_bIsAnIntersection = true;
                m_strStreetName = strStreetNumber.substring(0, nAndPos).trim();
                // Adding 5 skips the length of " and ".
                m_strXStreetName = strStreetNumber.substring(nAndPos + 5).trim();
            }
            else
            if (!bStartsWithNumber && nAtSignPos > 0)
            {
                m_strXStreetConnector = " @ ";
                m_bIsAnIntersection = true;
                m_strStreetName = strStreetNumber.substring(0, nAtSignPos).trim();
                // Adding 3 skips the length of " @ ".
                m_strXStreetName = strStreetNumber.substring(nAtSignPos + 3).trim();
            }
            else
            {
                m_bIsAnIntersection = false;

                // detect an existing door number
                if (bStartsWithNumber)
                {
                    m_strStreetNumber = strFirstToken.trim();
                    m_strStreetName = strStreetNumber.substring(n1st + 1).trim();
                }
                else // the street number may follow the street name
                {
                    // ParseStreetNumber stores the number as a side effect. This branch only runs
                    // with at least two words, because a lone word fails both number tests, so
                    // n2nd is not -1 here.
                    if (ParseStreetNumber(strLastToken))
                    {
                        m_strStreetName = strStreetNumber.substring(0, n2nd);
                    }
                    else if (strNumberName.startsWith("one "))
                    {
                        m_strStreetNumber = "1";
                        m_strStreetName = strStreetNumber.substring(4).trim();
                    }
                    else
                    {
                        m_strStreetNumber = ""; // no Number detected
                        m_strStreetName = strStreetNumber.trim();
                    }
                    Global.P(3,
                       "  ProxyAddress: streetNumber: " + m_strStreetNumber
                        + "; streetName: " + m_strStreetName);
                }
            }
        }
        // strCity and strState must not be null. The four-argument constructor and both parse
        // methods pass "" instead.
        m_strCity = strCity.trim();
        m_strState = strState.trim();

        // both, for assurance
        m_strStreetName = m_strStreetName.trim();
        m_strStreetNumber = m_strStreetNumber.trim();

        setZip(strZip);
        // The country is always cleared here. Constructors that take a country must set it after
        // this runs.
        m_country = null;
    }

    /**
     * Returns whether the word is numeric and, if so, stores it in m_strStreetNumber. Leading
     * zeros are dropped while keeping one character, so "007" gives "7". A word starting with '-'
     * gives an empty number.
     */
    boolean ParseStreetNumber(String strPossibleStreetNumber)
    {
        String  strStreetNumber;
        boolean bRet = true;
        strStreetNumber = strPossibleStreetNumber.trim();
        bRet = isStreetNumber(strStreetNumber);
        if (bRet)
        {
            // remove all leading "0"s
            while (strStreetNumber.length() > 1 && '0' == strStreetNumber.charAt(0))
            {
                strStreetNumber = strStreetNumber.substring(1);
            }
            if ("0".equals(strStreetNumber)
                    || strStreetNumber.startsWith("-"))
            {
                m_strStreetNumber = "";
            }
            else
            {
                 m_strStreetNumber = strStreetNumber;
            }
        }
        return bRet;
    }

    /**
    * Try to parse Street, if not set all fields with no information.
    * @param strStreetNumber   Street.
    * @param strCity           City.
    * @param strState          State.
    * @param strZip            ZipCode.
    * @param strCountry        Country.
    */
    private void setAddressComponents(
            String strStreetNumber,
            String strCity,
            String strState,
            String strZip,
            String strCountry)
    {
        // Does the same work as the four-argument overload, with the differences noted below. The
        // number and name are trimmed in each branch rather than at the end.
        if (strStreetNumber == null || strStreetNumber.trim().length() == 0)
        {
           // no address info received
        }
        else // try to split apart the street number and street
        {
            String strLowerCase = strStreetNumber.trim().toLowerCase();
            int nSharp = strStreetNumber.lastIndexOf("#");
            if ((-1) != nSharp)
                strStreetNumber = strStreetNumber.substring(0, nSharp).trim();
            String strToken;

            int n1st = -1;
            String strNumberName = strStreetNumber.trim();
            for (int j=0; j<strNumberName.length(); j++)
            {
                if (Character.isWhitespace(strNumberName.charAt(j)))
                {
                    n1st = j;
                    break;
                }
            }
            if (-1 == n1st)
                strToken = strNumberName;
            else
                strToken = strNumberName.substring(0, n1st);

            // Unlike the other overload, an intersection is recognised here even when the first
            // word is a number. Words are split on any whitespace, and commas are not replaced.
            int nAtPos   = strLowerCase.indexOf(" at ");
            int nAndPos  = strLowerCase.indexOf(" and ");
            int nAmPos   = strLowerCase.indexOf(" @ ");

        // Obviously an intersection ? - NOTE WELL: Concept can be better !!
            if (nAtPos > 0)
            {
                m_strXStreetConnector = " at ";
                m_bIsAnIntersection = true;
                m_strStreetName = strNumberName.substring(0, nAtPos).trim();
                m_strXStreetName = strNumberName.substring(nAtPos + 4).trim();
            }
            else
            if (nAndPos > 0)
            {
                m_strXStreetConnector = " and ";
                m_bIsAnIntersection = true;
                m_strStreetName = strNumberName.substring(0, nAndPos).trim();
                m_strXStreetName = strNumberName.substring(nAndPos + 5).trim();
            }
            else
            if (nAmPos > 0)
            {
                m_strXStreetConnector = " @ ";
                m_bIsAnIntersection = true;
                m_strStreetName = strNumberName.substring(0, nAmPos).trim();
                m_strXStreetName = strNumberName.substring(nAmPos + 3).trim();
            }
            else
            {
                m_bIsAnIntersection = false;
                if (!isStreetNumber(strToken)) // no leading door number
                {
                    // NOTE WELL: working for U.S. but not for France, Spain where "1" is the street number
                    if (strLowerCase.startsWith("one "))
                    {
                        m_strStreetNumber = "1";
                        m_strStreetName = strNumberName.substring(4).trim();
                    }
                    else // street number simply not recognized
                    {
                        m_strStreetNumber = "";
                        m_strStreetName = strNumberName.trim();
                    }
                }
                else // process an existing door number
                {
                    m_strStreetNumber = strToken.trim();
                    // For a single numeric word, n1st is -1, so substring(0) makes the name equal
                    // to the number as well.
                    m_strStreetName = strNumberName.substring(n1st + 1).trim();
                }
            }
            Global.P(3, "  ProxyAddress: streetNumber: " + m_strStreetNumber + "; streetName: " + m_strStreetName);
        }

        m_strCity = strCity.trim();
        m_strState = strState.trim();
        setZip(strZip);
        m_country = null;
    }

    public String getGeocodingSource() {
      return geocodingSource;
    }

    public void setGeocodingSource(String source) {
      geocodingSource = source;
    }

    /**
    * This Method sets the address components using parsing method.
    * This is the main method for parsing the address.
    * @param strFirstLine      Address first line - Street.
    * @param strLastLine       Address last line  - City, State, Zip.
    */
    public void parseAndSetAddressComponents(
            String strFirstLine,
            String strLastLine)
    {
        // With a null line, nothing is parsed and the object keeps its no-information state.
        if (null == strFirstLine || null == strLastLine)
            return;

        String strCity = "";
        String strState = "";
        String strZip = "";

        Global.P(3, "  ProxyAddress: parseAndSetAddressComponents(): " +
                            strFirstLine + ";; " + strLastLine);

        try
        {
            // StringTokenizer skips empty fields, so a last line such as ", CA 95110" would put
            // "CA 95110" in the city slot. The added blank makes the first field " ", which trims
            // to an empty city, and keeps the state and zip in the second field.
            if (0 == strLastLine.indexOf(',')) // the city/state/zip line starts with a comma
            {
                strLastLine = " " + strLastLine; // simplifies "1 token" recognition below
            }
            StringTokenizer strToken = new StringTokenizer(strLastLine, ",");

            // A first field made only of digits is taken as a zip, not a city. For example "95110"
            // gives an empty city and zip "95110".
            if (strToken.hasMoreTokens())
            {
                String token = strToken.nextToken().trim();
                if (token.length() > 0)
                {
                    // check if all are digits
                    boolean bAllDigits = true;
                    for (int i=0; i<token.length(); i++)
                    {
                        if (!Character.isDigit(token.charAt(i)))
                        {
                            bAllDigits = false;
                            break;
                        }
                    }
                    if (bAllDigits)
                        strZip = token;
                    else
                        strCity = token;
                }
            }
            if (strToken.hasMoreTokens())
            {
              // The second comma field is split on blanks. Words before the first all-digit word
              // are joined into the state, and that digit word becomes the zip, replacing any zip
              // from the first field. For example "San Jose, CA 95110" gives city "San Jose",
              // state "CA", zip "95110". Fields after the second comma are ignored.
              StringTokenizer token = new StringTokenizer(strToken.nextToken(), " ");

              while (token.hasMoreTokens())
              {
                String strTokenCopy = token.nextToken().trim();

                // if there are tokens, check for the existence of Zip as state
                boolean bAllDigits = true;
                for (int i = 0; i < strTokenCopy.length(); i++)
                {
                  if (!Character.isDigit(strTokenCopy.charAt(i)))
                  {
                    bAllDigits = false;
                    break;
                  }
                }
                if (bAllDigits) // it is the zipcode part
                {
                  strZip = strTokenCopy;
                  break;
                }
                strState += " " + strTokenCopy;
              }
            }

            strCity = strCity.trim();
            strState = strState.trim();
            strZip = strZip.trim();
        }
        catch (NoSuchElementException e)
        {
          Global.P(3, "String Token exception caught");
        }
        Global.P(3, "  ProxyAddress: parseAndSetAddressComponents(): " +
                   strFirstLine + ";; " + strLastLine + ";;" +
                  strCity + ";;" +strState + ";;" + strZip);

        setAddressComponents(strFirstLine, strCity, strState, strZip);
    }
    /*
     * This is overloaded function to handle Chinese addresses
     */
    public void parseAndSetAddressComponents(
        String strFirstLine,
        String strLastLine,
        String strCountry)
    {
        // The first comma field becomes the city and the second the state. Later fields are
        // ignored and the zip is always empty.
        if (null == strFirstLine || null == strLastLine)
        {
            return;
        }
        String city = "";
        String state = "";
        String zip = "";
        Global.P(3, "  ProxyAddress: parseAndSetAddressComponents(): " +
                            strFirstLine + ";; " + strLastLine);
        try
        {
            if (0 == strLastLine.indexOf(',')) // the city/state/zip line starts with a comma
            {
                strLastLine = " " + strLastLine; // simplifies "1 token" recognition below
            }
            StringTokenizer addressTokens = new StringTokenizer(strLastLine, ",");
            int index = 0;
            while (addressTokens.hasMoreTokens())
            {
                index++;
                String token = addressTokens.nextToken().trim();

                if (index == 1) // first token
                {
                  if (token.length() > 0)
                  {
                   city = token;
                  }
                }
                else if (index == 2) // second token
                {
                    if (token.length() > 0)
                    {
                      state = token;
                    }
                }
            }
        }
        catch (NoSuchElementException e)
        {
          Global.P(3, "String Token exception caught");
        }
        Global.P(3, "  ProxyAddress: parseAndSetAddressComponents(): " +
                   strFirstLine + ";; " + strLastLine + ";;" +
                  city + ";;" +state + ";;" + zip);

        setAddressComponents(strFirstLine, city, state, zip, RELEASE_REGION_CN);
    }
    /**
    * Set data source.
    * @param strDataSource   Data source
    */
    public void setDataSource(String strDataSource)
    {
        // The argument must not be null, because it is trimmed directly. setCity, setState, setZip
        // and similar setters instead map null to "".
        m_strDataSource = strDataSource.trim();
    }

    /**
    * Get data source.
    * @return String
    */
    public String getDataSource()
    {
        return m_strDataSource;
    }

    /**
     * Associate a label with this address.
     * 
     * @param  label label for this address
     */
    public void setLabel( String label ) {
        m_strLabel = label.trim();
    }

    /**
     * Retrieve this address' associated label.
     * 
     * @return label associated with this address
     */
    public String getLabel() {
        return m_strLabel;
    }

    /**
    * Get error code when geocoding find and address.
    */
    public int getErrorCode()
    {
        return m_nErrorCode;
    }

    /**
     * Leaves the message unchanged; use setErrorCodeAutoMsg to keep code and message in step.
     */
    public void setErrorCode(int nErrCode)
    {
        m_nErrorCode = nErrCode;
    }
    public void setErrorCodeAutoMsg(int nErrCode)
    {
        m_nErrorCode = nErrCode;
        // Codes outside the table get a generic text, for example 18 gives "Unknown status code
        // (18)".
        if (nErrCode < 0 || nErrCode >= strErrorMsgTable.length)
            m_strErrorMessage = "Unknown status code ("+nErrCode+")";
        else
             m_strErrorMessage = strErrorMsgTable[nErrCode];
    }
    /**
    * Get error message when geocoding find and address.
    */
    public String getErrorMessage()
    {
        return m_strErrorMessage;
    }
    public void setErrorMessage(String strErrMsg)
    {
        m_strErrorMessage = strErrMsg;
    }

    /**
    * Get Street Number Component.
    */
    public String getStreetNumber()
    {
        Global.P(3, "ProxyAddress:getStreetNumber: " + m_strStreetNumber);
        return m_strStreetNumber;
    }
    public void setStreetNumber(String strStreetNumber)
    {
        // The argument must not be null, because it is trimmed directly.
        m_strStreetNumber = strStreetNumber.trim();
    }

    /**
    * Get Street Name Component.
    */
    public String getStreetName()
    {
        return m_strStreetName;
    }
    /**
     * Always joins with " at ", whatever connector was parsed. Without a number the result starts
     * with a blank, for example " Main St".
     */
    public String getStreet()
    {
        String strXStreet = getXstreetName();
        if(strXStreet!=null && strXStreet.length()>0)
            return (m_strStreetName + " at " + strXStreet);
        else
            return (m_strStreetNumber + " " + m_strStreetName);
    }

    /**
     * Only the single uppercase words N, S, W and E are expanded. The result ends with a blank,
     * for example "N 1st St" gives "North 1st St ". An empty name gives "".
     */
    public String getStreetNameForVoice()
    {
      // filter "N" and "S" and ..
      String strVoice = "";
      StringTokenizer strTokens = new StringTokenizer(m_strStreetName, " ");
      while (strTokens.hasMoreTokens())
      {
          String strWord = strTokens.nextToken();
          if (strWord.equals("N"))
            strWord = "North";
          if (strWord.equals("S"))
            strWord = "South";
          if (strWord.equals("W"))
            strWord = "West";
          if (strWord.equals("E"))
            strWord = "East";
          strVoice = strVoice + strWord + " ";
      }
      return strVoice;
    }
    public void setStreetName(String strStreetName)
    {
        if (null == strStreetName)
            strStreetName = "";
        m_strStreetName = strStreetName.trim();
    }

    /**
    * Test if this address is an intersection.
    */
    public boolean isAnIntersection()
    {
        return m_bIsAnIntersection;
    }
    /**
    * Get Cross-street Name Component.
    */
    public String getXstreetName()
    {
        return m_strXStreetName;
    }
    public void setXstreetName(String strXStreetName)
    {
        if (null == strXStreetName)
            strXStreetName = "";
        m_strXStreetName = strXStreetName.trim();
    }
    public void setAnIntersection(boolean bIsAnIntersection)
    {
        m_bIsAnIntersection = bIsAnIntersection;
    }

    /**
    * Get City Name Component.
    */
    public String getCity()
    {
        return m_strCity;
    }
    public void setCity(String strCity)
    {
        if (strCity == null)
            strCity = "";
        m_strCity = strCity.trim();
    }

    /**
    * Get Name Area Component.
    */
    public String getNameArea()
    {
        return m_strNameArea;
    }
    public void setNameArea(String strNameArea)
    {
        if (strNameArea == null)
            strNameArea = "";
        m_strNameArea = strNameArea.trim();
    }

    /**
    * Get State Name Component.
    */
    public String getState()
    {
        return m_strState;
    }
    public void setState(String strState)
    {
        if (strState == null)
            strState = "";
        m_strState = strState.trim();
    }

    /**
    * Get ZipCode Name Component.
    */
    public String getZip()
    {
        return m_strZip;
    }
    public void setZip(String strZip)
    {
        if (strZip == null)
            strZip = "";
        m_strZip = strZip.trim();
    }

    /**
    * Get Country Component.
    */
    public Country getCountry()
    {
        return m_country;
    }
    public void setCountry(Country country)
    {
      m_country = country;
    }

    /**
    * Set the range of street number.
    * @param nLow      Low street number.
    * @param nHigh     High street number.
    */
    public void setStreetNumberRange(int nLow, int nHigh)
    {
        m_nStreetNumberRangeLow = nLow;
        m_nStreetNumberRangeHigh = nHigh;
    }

    /**
    * Get High Street number Component.
    */
    public int getStreetNumberRangeHigh()
    {
        return m_nStreetNumberRangeHigh;
    }

    /**
    * Get Low Street number Component.
    */
    public int getStreetNumberRangeLow()
    {
        return m_nStreetNumberRangeLow;
    }

    /**
    * Get formatted address as string.
    * @return String
    */
    public String toString()
    {
        String str1st = getFirstLine();
        String strLast = getLastLine();

        return (str1st + ", " + strLast);
    }

    /**
    * Get formatted address as string.
    * Line break for format.
    * @return String
    */
    public String[] getDescription()
    {
        String[] strDescription = new String[2];

        String str1st = getFirstLine();
        String strLast = getLastLine();
        strDescription[0] = str1st;
        strDescription[1] = strLast;
        return strDescription;
    }

    /**
    * Get Lat,Lon Coordinates for this address from Geocoding server.
    */
    public LatLonPoint getLatLon()
    {
        return m_ptLatLon;
    }
    /**
    * Get Lat(latitude) Coordinate for this address from Geocoding server.
    */
    public double getLat()
    {
        return m_ptLatLon.getLat();
    }
    public String getLatString()
    {
         return m_ptLatLon.getLatString();
    }
    /**
    * Get Lon(longitude) Coordinate for this address from Geocoding server.
    */
    public double getLon()
    {
        return m_ptLatLon.getLon();
    }
    public String getLonString()
    {
        return m_ptLatLon.getLonString();
    }

    /**
    * Set Lat,Lon Coordinates for this address.
    * @param ptLatLon   LatLon Coordinates.
    */
    public void setLatLon(LatLonPoint ptLatLon)
    {
        m_ptLatLon = ptLatLon;
    }

    /**
    * Returns if or not this object address is valid. That means if the detected
    * address by geocoding process is wrong or incomplete then this flag can
    * discover that problem.
    * @return boolean
    */
    public boolean isValid()
    {
        return m_bValid;
    }

    public void setValid(boolean bValid)
    {
        m_bValid = bValid;
    }
    /**
     * 0 gives "orig", 999 gives "dest", and any other n gives "flag" + n, for example 3 gives
     * "flag3".
     */
    public void setIconEx(int nIcon)
    {
        switch (nIcon)
        {
          case ICON_ORIGIN:
                  m_strIcon = "orig";
                  break;
            case ICON_DESTINATION:
                  m_strIcon = "dest";
                  break;
          default:
                  m_strIcon = "flag" + nIcon; // flag-0...
        }
    }

    /**
    * Set icon number on PNBO code(reference table).
    * @param nIcon
    */
    public void setIcon(int nIcon)
    {
        m_strIcon = "flag" + nIcon;
    }
    /**
    * Set label on PNBO code(reference table) - Can be: A,B,C,D,E,..
    * @param strIcon
    */
    public void setIcon(String strIcon)
    {
        if (strIcon != null)
            m_strIcon = strIcon;
    }

    /**
    * Get icon number on PNBO code(reference table).
    */
    public String getIcon()
    {
        return m_strIcon;
    }

    /**
    * Get Image String request on PNBO code(reference table).
    */
    public String getImageRequest()
    {
        // Rebuilt on every call, so a value stored by setImageRequest is replaced.
        m_strImageRequest =
            "PNBO|%S=OK%N=1%O=1"
            +"|%ICON="+m_strIcon
            +"%LL="+m_ptLatLon.getLatString()+","+m_ptLatLon.getLonString()
            +"||";
        // The prefix carries the payload length in characters. For example, a 50-character payload
        // gives "%50DDS=" followed by the payload.
        return ( "%"+m_strImageRequest.length()+"DDS="+ m_strImageRequest);
    }
    public void setImageRequest(String strNewImageRequest)
    {
        m_strImageRequest = strNewImageRequest;
    }

    /**
    * Parse Location Information - merged_info: Coord,FirstLine,secondLine,NumberName,........
    * @param strDDS
    * @return ProxyAddress
    */
    public static ProxyAddress parseDDSToken(String strDDS)
    {
        // return Lat,Lon Coordinates of this address.
        LatLonPoint ptLatLon = new LatLonPoint();

        // A coordinate that is present but not numeric makes Double.valueOf throw
        // NumberFormatException, which is not caught here.
        String[] strLatLonArray = ProxyUtility.parsePair(strDDS, "%LL=", "%|");
        if (null != strLatLonArray)
            ptLatLon = new LatLonPoint(Double.valueOf(strLatLonArray[0]).doubleValue(),
                                       Double.valueOf(strLatLonArray[1]).doubleValue());

        String strFirstName  = ProxyUtility.parseToken(strDDS, "%FIRST=", "%|");
        String strLastName   = ProxyUtility.parseToken(strDDS, "%LAST=", "%|");
        String strNumber     = ProxyUtility.parseToken(strDDS, "%NUMBER=", "%|");
        String strStreetName = ProxyUtility.parseToken(strDDS, "%STREET=", "%|");
        String strCity  = ProxyUtility.parseToken(strDDS, "%CITY=", "%|");
        String strState = ProxyUtility.parseToken(strDDS, "%STATE=", "%|");
        String strZip   = ProxyUtility.parseToken(strDDS, "%ZIP=", "%|");
        String strRangeLow = ProxyUtility.parseToken(strDDS, "%RANGELOW=", "%|");
        String strRangeHi  = ProxyUtility.parseToken(strDDS, "%RANGEHI=", "%|");

        // The fields parsed from the first and last lines are then overwritten by the explicit
        // tokens below. Setters that map null to "" allow missing tokens.
        ProxyAddress addr = new ProxyAddress(strFirstName, strLastName);
        addr.setLatLon(ptLatLon);
        // setStreetNumber trims its argument, so null has to become "" first. A number of "0" is
        // also treated as no number.
        if (null == strNumber || 0 == strNumber.compareTo("0"))
            strNumber = "";
        addr.setStreetNumber(strNumber);
        addr.setStreetName(strStreetName);
        addr.setCity(strCity);
        addr.setState(strState);
        addr.setZip(strZip);

        // The range is set only when both bounds are present. Values that are not integers leave
        // the default 0,0.
        if (strRangeLow != null && strRangeHi != null)
        {
            try { addr.setStreetNumberRange(Integer.valueOf(strRangeLow).intValue(),
                                            Integer.valueOf(strRangeHi).intValue()); }
            catch (NumberFormatException nfe) {}
        }
        // for possible later checks, treat this address as valid
        addr.setValid(true);
        return addr;
    }

    /**
    * Get first line for displaying in address format.
    * @return String
    */
    public String getFirstLine()
    {
        // A cross street takes priority over the street number. With neither present, only the
        // street name is returned.
        String strRet = null;
        String strXStreet = getXstreetName();
        String strStreetNumber = getStreetNumber();

        if (strXStreet != null && strXStreet.length() > 0)
            strRet = getStreetName() + m_strXStreetConnector + strXStreet;
        else
        if (strStreetNumber != null && strStreetNumber.length() > 0)
            strRet = strStreetNumber + " " + getStreetName();
        else
            strRet = getStreetName();
        return  strRet;
    }
    /**
    * Get last line for displaying in address format.
    * @return String
    */
    public String getLastLine()
    {
        // Empty parts keep their separators, for example an address with only a city gives "San
        // Jose,  ".
        return ( getCity() + ", " + getState() + " " + getZip());
    }

    /**
    * Test for equality.
    */
    public boolean equals( Object obj )
    {
        // short-cut for equality
        if (this == obj)
            return true;

        // Equal coordinates alone make two addresses equal, whatever their text, unless they are
        // the 0,0 that an address holds before it is geocoded. Otherwise every text field and the
        // country must match.
        if (obj instanceof ProxyAddress)
        {
            ProxyAddress otherAddress = (ProxyAddress) obj;

            // coordinate comparison preferred
            if (this.m_ptLatLon != null && otherAddress.m_ptLatLon != null
                && (this.m_ptLatLon.getLat() != 0 || this.m_ptLatLon.getLon() != 0))
            {
                if (this.m_ptLatLon.getLat() == otherAddress.m_ptLatLon.getLat()
                    && this.m_ptLatLon.getLon() == otherAddress.m_ptLatLon.getLon())
                {
                    return true;
                }
            }
            // street adress doesn't match
            if (false == equals(this.m_strStreetNumber, otherAddress.m_strStreetNumber) ||
                false == equals(this.m_strStreetName, otherAddress.m_strStreetName) ||
                false == equals(this.m_strXStreetName, otherAddress.m_strXStreetName) ||
                // city doesn't match
                false == equals(this.m_strCity, otherAddress.m_strCity) ||
                // state doesn't match
                false == equals(this.m_strState, otherAddress.m_strState) ||
                // zip doesn't match
                false == equals(this.m_strZip, otherAddress.m_strZip) ||
                // country doesn't match
                false == equals(this.m_country, otherAddress.m_country))
              return false;

            return true;
        }
        return false;
    }
    /**
     * A constant hash gives any two equal addresses the same hash, whichever rule made them equal.
     * Hash containers then fall back to equals for every entry.
     */
    public int hashCode()
    {
        return 0;
    }

    /**
     * Two nulls are equal through ==; a null is never equal to a non-null string.
     */
    private boolean equals(String lhs, String rhs)
    {
        // short-cut
        if (lhs == rhs)
            return true;

        // must not be null
        if (lhs == null)
          return false;

        return lhs.equals(rhs);
    }

    /**
     * Countries are compared by their toString() text.
     */
    private boolean equals(Country lhs, Country rhs)
    {
        // short-cut
        if (lhs == rhs)
            return true;

        // must not be null
        if (lhs == null || rhs == null)
          return false;

        return equals(lhs.toString(), rhs.toString());
    }

    public void printComponents()
    {
        Global.P(3, " ========================================================================");
        Global.P(3, "ProxyAddress PrintComponents(): first line:"+ getStreetNumber() + ","+getStreetName());
        Global.P(3, "ProxyAddress PrintComponents(): last  line:"+getCity() + ","+ getState() + "," + getZip() + "\n");
    }

    static public void main(String[] strArgs)
    {
        try
        {
            Global.P(3, "---------- Address Class Test Sample ----------- \n");

            // Yields number "6" and name "2nd st  n". No coordinates are set, so isValid() is
            // false and "Address Not Found" is printed.
            ProxyAddress addr = new ProxyAddress("6 2nd st, n", "San Jose", "CA", "");
            addr.printComponents();

            boolean bSuccessful = addr.isValid();
            if (bSuccessful)
            {
                LatLonPoint latLon = addr.getLatLon();
                Global.P(3,
                           "Lat: "+latLon.m_dLat+"\n"
                          +"Lon: "+latLon.m_dLon+"\n");
            }
            else
            {
                Global.P(3, addr.getErrorMessage());
            }
        }
        catch (Exception ex)
        {
            Global.P(3, "Exception \n");
            System.exit(0);
        }
    }

    public String getCounty() {
        return m_strCounty;
    }

    /**
     * Stored as given, without the null mapping or trimming the other setters apply.
     */
    public void setCounty(String strCounty) {
        m_strCounty = strCounty;
    }

    /**
     * Each code is an index into strErrorMsgTable. A new code needs a message at the same
     * position.
     */
    public static final int EXACT_FOUND = 0;
    public static final int MULTIPLE_MATCH = 1;
    public static final int ZIP_CENTROID_USED = 2;
    public static final int NOT_FOUND = 3;
    public static final int ADDRESS_NOT_IN_RANGE = 4;
    public static final int STREET_NOT_FOUND = 5;
    public static final int CITY_NOT_FOUND = 6;
    public static final int ZIP_CENTROID_NOT_FOUND = 7;
    public static final int INTERSECTION_NOT_FOUND = 8;
    public static final int LASTLINE_NOT_FOUND = 9;
    public static final int FOUND_IN_NEARBY_CITY = 10;
    public static final int CITY_CENTROID_USED = 11;
    public static final int STREET_NAME_CHANGED = 12;
    public static final int SNAP_TO = 13;
    public static final int SNAP_TO_DIFF_STREET = 14;
    public static final int CITY_NAME_MODIFIED = 15;
    public static final int COUNTRY_NOT_FOUND = 16;
    public static final int ZIP_NOT_FOUND  = 17;

    /**
     * Entries 0 through 17 must stay in the order of the codes above.
     */
    public static final String strErrorMsgTable[] = new String[]
    {
        "Exact address was found.",  
        "Multiple Matches Found", 
        "Zip Centroid Found", 
        "Address Not Found",
        "Street number is modified",
        "Street Not Found",
        "City Not Found",
        "Zip Centroid Not Found",
        "Street Intersection Not Available",
        "City and State Line Mismatch",
        "Found in a nearby city",
        "City centroid found",
        "Street Name Changed",
        "Found by snap-to process.",
        "Found different street by snap-to process.",
        "Found address with city name modified.",
        "Country Not Found",
        "Zip Not Found"
        
    };
    
    public static final int ICON_ORIGIN = 0;
    /**
     * setIconEx maps this value to "dest" instead of "flag999".
     */
    public static final int ICON_DESTINATION = 999;
    public static final String DEFAULT_VOID_DOOR_NUMBER = "";
    public static final String DEFAULT_RELEASE_REGION = "US";
    // others
    public static final String RELEASE_REGION_CN= "CN";
}
