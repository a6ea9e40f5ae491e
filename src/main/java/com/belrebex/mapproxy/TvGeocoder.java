package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.mapproxy.util.EncodingUtil;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// ===========================================================
/**
 Geocoding (OA/XST to Lat/Lon/City/State)
 and cross street lookup.

 */
// ===========================================================
// |                    |
// |     TvGEOCODER    |
// |                    |
// ===========================================================

public class TvGeocoder{
    // Token string for TV
    public static final String AC_COMMAND_STR	= "TCNT";	// Telenav Command Token
    public static final String AC_SP_COMMAND_STR	= "TSPI";	// Telenav Command Token
    public static final String AC_ADDRESS_COMMAND_STR	= "TADR";	// address lookup
    public static final int PARSE_TYPE_CITY	= 0;	    // ParseCMsg()::CITY
    public static final int PARSE_TYPE_STREET	= 1;		// ParseCMsg()::STREET
    public static final int PARSE_TYPE_XST	= 2;		// ParseCMsg()::XST
    public static final String CNT_INPUT_SN	= "SN";		// Street Name
    public static final String CNT_INPUT_CITY	= "CITY";	// City
    public static final String ADR_INPUT_FIRST	= "FIRST";	// first line of address
    public static final String ADR_INPUT_LAST	= "LAST";	// last line of address
    public static final String CNT_CONTROL_XSN	= "XSN";	// Cross Street Name
    public static final String CNT_CONTROL_XLL	= "XLL";	// Crss Street, with LL info
    public static final String AC_STATUS_S	= "S";	// status is string "S", "N"
    public static final String AC_STATUS_N	= "N";	// status is string "S", "N"
    public static final String AC_STATUS_ERRCODE	= "ErrCode";
    public static final String AC_STATUS_ERRMSG	= "ErrMsg";
    public static final String CNT_OUT_SN	= "SN";		// Street Name
    public static final String CNT_OUT_XSN	= "XSN";	// Cross Street Name
    public static final String CNT_OUT_XLL	= "XLL";	// Crss Street, with LL info
    public static final String ADR_OUT_LL	= "LL";		// Latitude/Longitude [long]:[lat]
    public static final String ADR_OUT_RANGELOW     = "RANGELOW";      // RangeLow
    public static final String ADR_OUT_RNAGEHI   = "RANGEHI";       // RangeHigh
    public static final String ADR_OUT_MEMO       = "MEMO";         // Memo
    public static final String ADR_OUT_NUMBER     = "NUMBER";       // StreetNumber
    public static final String ADR_OUT_STREET     = "STREET";       // Street
    public static final String ADR_OUT_XSTREET     = "XSTREET";       // Cross Street
    public static final String ADR_OUT_CITY       = "CITY";         // CITY
    public static final String ADR_OUT_STATE     = "STATE";        // STATE

    //AdvanceSearch like
    /**
     * <b>Main Street </b>  <b>Cross Street</b>
     *<br> main street and cross street may be prefix string
     *<br> Find cross streets by current main street and cross street prefix string.
     *<br> If the cross street prefix is empty, all cross streets of the main street are searched.
     * @param strState
     * @param strCity
     * @param strMainStreet
     * @param strXStreet
     * @return CrossStreetList
     * @throws ProxySocketException
     */
    public static CrossStreetList findCrossStreets(
	String strState, String strCity, String strMainStreet, String strXStreet, TnContext tnc)
	    throws ProxySocketException {

	CrossStreetList crossList = new CrossStreetList();
	// Cross Street Name, with LL
	Vector crossWithLL	= null;

	// find cross streets
	// it should not search xstreet if xstreet has null value.
	if (strXStreet == null || strXStreet.length()==0){
	    // A null or empty cross street lists every cross street of every street matching the main
	    // street prefix: one prefix search, then one cross street request per matched street.
	    crossWithLL = findCrossWithMainStreetPrefix(strState, strCity, strMainStreet, tnc);
	}
	else {
	    // strXStreet is non-empty here, but it is trimmed again inside, and a cross street that is
	    // blank after trimming falls back to the main-street-only search.
	    crossWithLL = findCrossStreetsWithPrefix(strState, strCity, strMainStreet, strXStreet, tnc);
	}

	// create a vector in order
	if(crossWithLL != null){
	    // Results keep the order the lookup returned; on the CN path that puts exact main street
	    // matches first.
	    for(int i=0; i<crossWithLL.size(); i++){
		CrossAddress xst =(CrossAddress)crossWithLL.elementAt(i);
		crossList.addElement( new CrossStreet( xst.getXStreet(),
		    xst.getMainStreet(), xst.getLat(), xst.getLon(),xst.getDataSource()));
	    }
	}

	// Set from the arguments as given, not from the corrected city and state the lookups may use
	// internally, so even an empty result echoes the caller's query.
	crossList.setState(strState);
	crossList.setCity(strCity);
	crossList.setMainStreet(strMainStreet);

	return crossList;
    }

    /**
     * <b>Main Street</b>
     *<br>find Streets by current Main street prefix string .
     * Then compare  the cross street prefix string into returned Streets.
     *<br> The results is from same database
     * @param strState
     * @param strCity
     * @param strMainStreet
     * @param strXStreet
     * @return
     * @throws ProxySocketException
     */
    public static Vector findCrossStreetsWithPrefix(String strState, String strCity, String strMainStreet, String strXStreet, TnContext tnc)
	throws ProxySocketException {

	// trim spaces
	String mainStreet = strMainStreet.trim();
	String xStreet = strXStreet.trim();

	// if the Xstreet name is empty, simply search main street prefix.
	if (xStreet.length() == 0) {
	    // No way to distingush CN and SP chars.
	    return findCrossWithMainStreetPrefix(strState, strCity,
		    strMainStreet, tnc);
	}

	// The SP path is taken only when the main street is non-empty and decodes to pure ASCII, and
	// the cross street is empty or also ASCII. Any non-ASCII character in either name, or an empty
	// main street, goes to the CN lookup.
	if (mainStreet.length() > 0 // main street string length larger than 0
		&& !isChineseHex(mainStreet)//main street is english (not Hex)
		&& !(xStreet.length() != 0 // x street is not empty
			&& isChineseHex(xStreet))
		) {

	    // The SP lookup receives hex-decoded names, while the CN lookup below receives them still
	    // encoded.
	    return findSPCrossStreetsWithPrefix(strState, strCity,
		    EncodingUtil.DecodeHex2UNICODE(mainStreet),
		    EncodingUtil.DecodeHex2UNICODE(xStreet),tnc);
	}

	return findCNCrossStreetsWithPrefix(strState,
	    strCity, mainStreet, xStreet,tnc);
    }

    /**
     * Geocodes an address given as first and last line.
     * @param strFirst
     * @param strLast
     * @return AddressStatus
     */
    public static AddressStatus geocoding(String strFirst, String strLast,TnContext tnc)
	throws ProxySocketException {

	// The trimmed names are read here, before the city/state correction, and keep their parsed
	// values.
	ProxyAddress address = new ProxyAddress( strFirst, strLast,"CN");
	String strMainStreet = address.getStreetName().trim();
	String strXStreet = address.getXstreetName().trim();
	String strCity = address.getCity().trim();
	String strState = address.getState().trim();

	// correct the city/state
	CommProxy cp = new CommProxy(tnc);
	// Only the first corrected candidate is used, and each entry must hold city and state
	// separated by '|'. For an entry "A|B" the city becomes A and the state B.
	cp.sendADRFindCityRequest(strCity, strState);

	Vector correctedCityList = new Vector();
	CommParser.parseADRFindCityResponse(cp.getResponse(), correctedCityList);
	// With no candidate back, the parsed city and state stay unchanged.
	if(correctedCityList.size() > 0) {
	    String[] cityState = ((String)correctedCityList.get(0)).split("\\|");
	    String newCity = cityState[0];
	    String newState = cityState[1];
	    address.setCity(newCity);
	    address.setState(newState);
	}


	AddressStatus addrStatus = null;

	// geocode as SP or CN depending on
        // whether the input streetname is Chinese char.
	if(strMainStreet.length() > 0 && !isChineseHex(strMainStreet) &&
		      !(strXStreet.length() != 0 && isChineseHex(strXStreet))){
	    // Only this branch replaces the names with decoded Unicode; the CN branch sends both lines
	    // with the names still hex-encoded.
	    address.setStreetName(EncodingUtil.DecodeHex2UNICODE(strMainStreet));
	    address.setXstreetName(EncodingUtil.DecodeHex2UNICODE(strXStreet));
	    addrStatus = geocodingSP(address.getFirstLine(),address.getLastLine(),tnc);
	}
	else {
	    addrStatus = geocodingCN(address.getFirstLine(),address.getLastLine(),tnc);
	}

	ProxyAddress[] rstAddresses = (addrStatus == null) ? new ProxyAddress[0] : addrStatus.getAddresses();

	if(rstAddresses != null && rstAddresses.length != 0) {
	    // Sorted ascending by error code, so the lowest code comes first. Arrays.sort on objects
	    // is stable, so equal codes keep the lookup order.
	    Arrays.sort(rstAddresses, new RankMemoComparator() );
	}

	// Create the new addrStatus to return.
	AddressStatus rstStatus = new AddressStatus();
	rstStatus.setAddresses(rstAddresses);

	// Status 3 means no results and 1 means several; a single result reports its own error code as
	// the overall status.
	if(rstStatus.getNumAddresses() <=0)
	    rstStatus.setStatus (ProxyAddress.NOT_FOUND);// STATUS_NO_MATCH_FOUND
	else if(rstStatus.getNumAddresses() == 1)
	    rstStatus.setStatus(rstStatus.getFirstAddress().getErrorCode());
	else
	    rstStatus.setStatus (ProxyAddress.MULTIPLE_MATCH);// STATUS_MORE_TO_GET , MULTI_MATCH in XCNT

	return rstStatus;
    }

    /**
     * <b>Main Street </b>  <b>Cross Street</b>
     *<br> finds the cross streets of all streets matching the main street prefix.
     * @param strState
     * @param strCity
     * @param strMainStreet
     * @return
     * @throws ProxySocketException
     */
    public static Vector findCrossWithMainStreetPrefix(
	String strState, String strCity, String strMainStreet, TnContext tnc)
	throws ProxySocketException {

	// collections to hold the results
	Vector crossStreetList		= new Vector();

	// correct the city/state
	CommProxy cp = new CommProxy(tnc);
	// Same correction as in geocoding: the first "city|state" candidate replaces both values, and
	// every later request uses the corrected pair. A socket failure here still propagates, because
	// it happens before the try.
	cp.sendADRFindCityRequest(strCity, strState);
	Vector correctedCityList = new Vector();
	CommParser.parseADRFindCityResponse(cp.getResponse(), correctedCityList);
	if(correctedCityList.size() > 0) {
	    String[] cityState = ((String)correctedCityList.get(0)).split("\\|");
	    String newCity = cityState[0];
	    String newState = cityState[1];
	    strCity = newCity;
	    strState = newState;
	}

	try
	{
	    if(Debug.ON) Global.P(3, "MapProxy:modified findCrossStreetsWithPrefix()");

	    // send fast search request
	    Vector streetList = findStreetWithPrefix(strState, strCity, strMainStreet, tnc);
	    // The key puts the two names in case-insensitive order, so a pair reached from either
	    // street is kept once. For example, "Oak"/"Elm" and "Elm"/"Oak" both give "Elm_Oak". Only
	    // the ordering ignores case, so names differing only in case stay distinct.
	    Hashtable uniqueCrossElements = new Hashtable();
	    CrossStreetList crosslist;
	    for(int i=0; i<streetList.size(); i++) {
		String strStreet = (String)streetList.elementAt(i);

		// send "TCNT.XSN" command
		cp = new CommProxy(tnc);
		cp.sendCNTfindCrossStreetRequest( strState, strCity, strStreet);

		crosslist = new CrossStreetList();
		CommParser.parseCNTfindCrossStreetResponse(cp.getResponse(), crosslist);

		// since some have null values
		crosslist.setCity(strCity);
		crosslist.setState(strState);
		crosslist.setMainStreet(strMainStreet);

	  	int length = crosslist.getNumElements();//find how many element in this
		for (int j=0; j<length; j++) {//get each element inside this crossStreetlist
		    CrossStreet crosselement = crosslist.elementAt(j);
		    // create a key for the cross street pair
		    // full joint results
		    String strXSt = crosselement.getCrossStreet();
		    String strMapKey;
		    if(strStreet.compareToIgnoreCase(strXSt) > 0)
			strMapKey = new StringBuffer().append(strXSt).append("_").append(strStreet).toString();
		    else
			strMapKey = new StringBuffer().append(strStreet).append("_").append(strXSt).toString();

		    // first time seeing this? then add to the list
		    if(uniqueCrossElements.get(strMapKey) == null) {
			uniqueCrossElements.put(strMapKey, strMapKey);
			// The CrossAddress carries the full matched street name, strStreet, while the list
			// above was tagged with the caller's prefix.
			crossStreetList.add(new CrossAddress(crosselement,		strStreet));
		    }
		}
	    }
	}
	catch(ProxySocketException e) {
	    // A failure after the city lookup is logged and swallowed, and whatever was collected up
	    // to that point is returned.
	    Global.P(e.toString());
	    e.printStackTrace();
	}

	return crossStreetList;
    }

    // ===========================================================
    /**
       Find cross streets with SP (non-Chinese) street names.
    */
    // ===========================================================
    private static Vector findSPCrossStreetsWithPrefix (String strState,
	String strCity, String strMainStreet,
	String strXStreet,
	TnContext tnc) {
	Global.P(3, "MapProxy:AddressLookup findCrossStreetsWithPrefix():" +
		":" + strState + ", " + strCity + ", " + strMainStreet + ", " +  strXStreet);
	Global.P(3, "In fact, it call findSPStreetWithPrefix() and findCrossStreet() internal");

	Vector xStLst = new Vector();
	Vector xStLstUnique = new Vector();
	try
	{
	    Vector streetLst = new Vector();

	    // find SP street name which starts with strMainStreet
	    // find XSP street name as the CROSS street
	    CommProxy cp = new CommProxy(tnc);
	    // One prefix search, then one cross street request per matched street, so the number of
	    // requests grows with the number of prefix matches.
	    cp.sendCNTFindSPStreetWithPrefixRequest(
		    strState, strCity, strMainStreet);
	    CommParser.parseCNTFindSPStreetWithPrefixResponse(cp.getResponse(), streetLst);

	    CrossStreetList crossLst;
	    for(int i = 0; i < streetLst.size(); i ++) {
		cp=new CommProxy(tnc);
		cp.sendCNTfindCrossStreetRequest(strState, strCity, (String)streetLst.get(i));

		crossLst = new CrossStreetList();
		CommParser.parseCNTfindCrossStreetResponse(cp.getResponse(), crossLst);
		crossLst.setCity(strCity);
		crossLst.setState(strState);
		crossLst.setMainStreet(strMainStreet);

		// Only the entries getMatchedSPCrossStreet returns for strXStreet are kept; they are
		// CrossAddress objects, as the cast below relies on.
		Vector matchedXst = crossLst.getMatchedSPCrossStreet(strXStreet);
		xStLst.addAll(matchedXst);
	    }

	    // Remove duplicates
            Hashtable uniqueCrossElements = new Hashtable();

            for( int j=0; j<xStLst.size(); j++) {
                CrossAddress xstAddr = (CrossAddress)xStLst.get(j);
		// This key is ordered as main street then cross street, so a pair found in both directions
		// is kept twice, unlike the order-independent keys elsewhere.
		String strMapKey = new StringBuffer()
                    .append(xstAddr.getMainStreet())
                    .append("_")
                    .append(xstAddr.getXStreet())
                    .toString();
                if( uniqueCrossElements.get(strMapKey) == null) {
                    uniqueCrossElements.put(strMapKey,strMapKey);
                    xStLstUnique.add(xstAddr);
                }
            }
	}
	catch(ProxySocketException e) {
	    // Deduplication runs only after the loop, so a failure in any request returns an empty
	    // list even when earlier requests succeeded.
	    Global.P(e.toString());
	    e.printStackTrace();
	}

	return xStLstUnique;
    }

    // ===========================================================
    /**
       Find cross streets with Chinese street names.
    */
    // ===========================================================
    private static Vector findCNCrossStreetsWithPrefix (String strState,
	String strCity, String strMainStreet, String strXStreet, TnContext tnc) {

	Global.P(3, "MapProxy:AddressLookup findCrossStreetsWithPrefix():" +
		":" + strState + ", " + strCity + ", " + strMainStreet + ", " +  strXStreet);
	Global.P(3, "In fact, it call findXStreetAddr() internal");

	Vector xStLst = new Vector();

	try
	{
	    // find street and cross street names
	    CommProxy cp= new CommProxy(tnc);
	    // The main and cross street go out unchanged in a single request; no prefix expansion
	    // happens on this side.
	    cp.sendADRFindXStreetAddrRequest( strState,
		strCity, strMainStreet, strXStreet);

	    AddressStatus addrStatus = new AddressStatus();
	    CommParser.parseADRFindXStreetAddrResponse(cp.getResponse(), addrStatus);

	    // find the unique cross street results
	    Hashtable uniqueCrossElements = new Hashtable();
	    Vector sameMainStreetList = new Vector();
	    Vector diffMainStreetList = new Vector();
	    if (null != addrStatus && addrStatus.getNumAddresses()>0) {
		ProxyAddress address= addrStatus.getFirstAddress();

		do {
		    // street name
		    String mainStreet = address.getStreetName();
		    String crossStreet = address.getXstreetName();

		    // create a crossstreet object
		    CrossStreet xSt = new CrossStreet(crossStreet,
			mainStreet, address.getLat(), address.getLon(),
			address.getDataSource());

		    // create a key for the pair
		    String strMapKey;
		    // Order-independent key, so a pair returned as (A, B) and as (B, A) collapses to one
		    // entry; put overwrites, so the later one wins.
		    if(mainStreet.compareToIgnoreCase(crossStreet) > 0)
			strMapKey = new StringBuffer().append(crossStreet).append("_").append(mainStreet).toString();
		    else
			strMapKey = new StringBuffer().append(mainStreet).append("_").append(crossStreet).toString();

		    // insert the element
		    uniqueCrossElements.put(strMapKey, xSt);
		    address = addrStatus.getNextAddress();
		} while(address !=null);

		// Get the unique elements
		Hashtable uniqueElements = new Hashtable();
		// Re-keyed as main street then cross street. Hashtable iteration order is unspecified, so
		// the order inside each output list is not stable between calls.
		Enumeration enumeration = uniqueCrossElements.elements();
		while(enumeration.hasMoreElements()) {
		    CrossStreet xstreet = (CrossStreet)enumeration.nextElement();
		    uniqueElements.put( xstreet.getMainStreet() + "_" +
			xstreet.getCrossStreet(), xstreet);
		}

		// seggrate the unique xstreets into two lists
		Enumeration uniqueEnu = uniqueElements.elements();
		while( uniqueEnu.hasMoreElements()) {
		    CrossStreet xstreet = (CrossStreet)uniqueEnu.nextElement();
		    String actual_main_street = xstreet.getMainStreet();
		    String actual_xstreet = xstreet.getCrossStreet();
		    // An exact, case-sensitive main street match plus a substring (not prefix) match on
		    // the cross street decides which results go first; all others follow.
		    if(actual_main_street.equals(strMainStreet)
			    && actual_xstreet.indexOf(strXStreet)>=0) {
			sameMainStreetList.add(new CrossAddress(xstreet,actual_main_street));
		    }
		    else diffMainStreetList.add(new CrossAddress(xstreet,actual_main_street));
		}

		// add both the list to xStLst
		// the same main street should be in the start
		xStLst.addAll(sameMainStreetList);
		xStLst.addAll(diffMainStreetList);
	    }
	}
	catch(ProxySocketException e) {
	    // Socket failures are logged and swallowed, so the caller gets an empty list, never the
	    // exception.
	    Global.P(e.toString());
	    e.printStackTrace();
	}

	return xStLst;
    }

    /**
     * Geocodes an SP (non-Chinese) address.
     * @param strFirst
     * @param strLast
     * @return
     * @throws ProxySocketException
     */
    private static AddressStatus geocodingSP(
	String strFirst, String strLast,
	TnContext tnc) throws ProxySocketException {

	// a check to see if any of the input values are null
	if( strLast==null || strLast.length()==0 ) {
	    // Returns null, not an empty AddressStatus, when the last line is null or empty.
	    Global.P(3, "----MapProxy::geocodingSP(): one or more inputs empty, returning");
	    Global.P(3, "\tFirst: " + strFirst);
	    Global.P(3, "\tLast: " + strLast);
	    return null;
	}

	// A null first line is treated as empty.
	if(strFirst == null) strFirst = new String();

	AddressStatus addrStatus = new AddressStatus();

	String strState = null;
	String strCity = null;

	ProxyAddress pa = new ProxyAddress(strFirst, strLast);

	strState = pa.getState();
	strCity = pa.getCity();
	// fall back to the zip code if no city is given
	if(strCity.length() == 0 && pa.getZip().length() != 0) {
	    // The zip code then stands in for the city in every request and in the city of each result
	    // address.
	    strCity = pa.getZip();
	}

	String xstreetName = pa.getXstreetName();
        String streetName = pa.getStreetName();
	Vector addressVector = new Vector();

	// if its a cross street
	if( xstreetName != null && xstreetName.length() > 0) {
	    // get the results in crosstreet format
	    Vector xAddrList = findSPCrossStreetsWithPrefix(strState,
		strCity, streetName, xstreetName, tnc);

	    // convert from CrossStreet to ProxyAddress
	    for( int i=0; i<xAddrList.size(); i++) {
		CrossAddress xaddr = (CrossAddress)xAddrList.get(i);
		// Each cross street hit becomes an address at the intersection's coordinates with error
		// code 0.
		ProxyAddress addr = new ProxyAddress(xaddr.getLat(), xaddr.getLon());
		addr.setStreetName(xaddr.getMainStreet());
		addr.setXstreetName(xaddr.getXStreet());
		addr.setCity(strCity);
		addr.setState(strState);
		addr.setErrorCodeAutoMsg(ProxyAddress.EXACT_FOUND);
		addressVector.add(addr);
	    }
	}
	// Otherwise
	else {
	    // find the street address
	    // still using the old way: to do a "Street prefix friendly"
	    // I'm not sure if same address be put into results twice
	    // in the loop below
	    Vector streetList = new Vector();
	    CommProxy cp = new CommProxy(tnc);
	    cp.sendCNTFindSPStreetWithPrefixRequest(strState, strCity, streetName);
	    CommParser.parseCNTFindSPStreetWithPrefixResponse(cp.getResponse(), streetList);
	    for(int i = 0; i < streetList.size(); i ++) {
		// The same street number is tried on every matched street. Unsuccessful lookups are
		// skipped silently, and hits are appended without deduplication.
		String strStreetNumber = pa.getStreetNumber();

		CommProxy adrcp = new CommProxy(tnc);
		adrcp.sendADRFindDoorNumberAddrRequest( strState, strCity, (String)streetList.get( i),
		    strStreetNumber );
		AddressStatus rstStatus = new AddressStatus();
		CommParser.parseADRGeoCNResponse(adrcp.getResponse(), rstStatus);

		if(rstStatus == null || rstStatus.isSuccessful() != true || rstStatus.getNumAddresses() == 0)
		    continue;

		ProxyAddress[] rstAddrs = rstStatus.getAddresses();
		for(int j = 0; j < rstAddrs.length; j ++) {
		    addressVector.add(rstAddrs[ j]);
		}
	    }
	}

	ProxyAddress[] proxyAddresses = new ProxyAddress[ addressVector.size()];

	// An empty vector gives a zero-length array, not null, which geocoding reports as status 3.
	System.arraycopy(addressVector.toArray(), 0, proxyAddresses, 0, addressVector.size());

	addrStatus.setAddresses(proxyAddresses);

	return addrStatus;
    }

    private static AddressStatus geocodingCN(
	String strFirst, String strLast,
	TnContext tnc) throws ProxySocketException {

	// a check to see if any of the input values are null
	if( strLast==null || strLast.length()==0 ) {
	    Global.P(3, "----MapProxy::findStreetAddress(): one or more inputs empty, returning");
	    Global.P(3, "\tFirst: " + strFirst);
	    Global.P(3, "\tLast: " + strLast);
	    return null;
	}

	if(strFirst == null) strFirst = new String();

	CommProxy adrcp = new CommProxy(tnc);
	// Both whole lines go out in one request, and a failure status is returned to the caller
	// unchanged.
	adrcp.sendADRGeoCNRequest(strFirst, strLast );
	AddressStatus rstStatus = new AddressStatus();
	CommParser.parseADRGeoCNResponse(adrcp.getResponse(), rstStatus);

	// only log the explanation on failure
	if(rstStatus.isSuccessful() != true)
	    Global.P(3, rstStatus.getExplanation());

	//here we only need the results for Chinese
	return rstStatus;
    }

    // true if the decoded string contains non-ASCII characters
    private static boolean isChineseHex(String str){

	// Null and empty inputs count as Chinese, so callers check the length before choosing the SP
	// path.
	if(str == null)              return true;
	String decoded =EncodingUtil.DecodeHex2UNICODE(str.trim());

	if(str.length()==0)         return true;

	boolean ret = false;
	for(int i=0;i<decoded.length() ;i++){
	    // Any decoded character above 127, meaning outside ASCII, marks the whole string; an
	    // accented Latin letter counts as well.
	    if(decoded.charAt(i) > 127){
		ret = true;
		break;
	    }
	}
	return ret;
    }


    /*****************************************************
    *Creates vector for street with "prefix" string  *
    *
    *****************************************************/
    public static Vector findStreetWithPrefix(
	String strState, String strCity,
	String strStreet, TnContext tnc)
	throws ProxySocketException {
	// to hold the results
	Vector streetList = new Vector();

	// sends the SP or CN street prefix request

	CommProxy cp = new CommProxy(tnc);
	// Trimmed before the check, so an all-blank street becomes empty and goes to the CN prefix
	// search.
	strStreet = strStreet.trim();
	if( strStreet.length() > 0//street string length >0
		    && !isChineseHex(strStreet)//street is not hex
	) {

		// convert strStreet to Unicode
	    cp.sendCNTFindSPStreetWithPrefixRequest(
		strState, strCity, EncodingUtil.DecodeHex2UNICODE(strStreet));

	    // parse response
	    CommParser.parseCNTFindSPStreetWithPrefixResponse(cp.getResponse(), streetList);

	}else {
	    // CN names are sent still hex-encoded; only the SP request decodes them.
	    cp.sendCNTFindCNStreetWithPrefixRequest(strState, strCity, strStreet);
	    // parse response
	    CommParser.parseCNTFindCNStreetWithPrefixResponse(cp.getResponse(), streetList);
	}

	return streetList;
    }

    public static void main( String[] args ) {
    }

    //sort the address for rank memo
    public static class RankMemoComparator implements Comparator{
	public int compare(Object o1, Object o2) {
	    // Orders by error code alone, lowest first; equal codes compare as 0.
	    if (((ProxyAddress)o1).getErrorCode() < ((ProxyAddress)o2).getErrorCode() )      return -1;
	    else if (((ProxyAddress)o1).getErrorCode() > ((ProxyAddress)o2).getErrorCode() )      return 1;
	    return 0;
	}
    }
}
