package com.belrebex.mapproxy.lookup;

/**
 * Key names used in lookup queries and read back from responses. Changing a value changes what is
 * sent and what DdsResponse.get looks up.
 */
public class LookupQueryKeywords {
  /**
   * Holds constants only, so the constructor is private to prevent instances.
   */
  private LookupQueryKeywords() {
  }

  /**
   * The lookup function returning all available information about one or more
   * records. This is the result of a function call /lookup or /searchres with
   * CONTROL=REC.
   */
  public static final String LOOKUP_RECORD_ID = "RID";
  public static final String LOOKUP_RECORD = "REQ";
  /**
   *
   * <p>Should the results of /lookup (CONTROL=SEARCH) or /searchres include
   * address ranges adjacent to exact matches.
   * This is usually used to identify additional possible matches on streets
   * near an exact address match.</p>
   * <p> For example, search for 400 Main St and it is found. It might be useful
   * to know that records for 402 Main St, 404 Main St, and 406 Main St were
   * also found.</p>
   */
  public static final String LOOKUP_SEARCH_ADJ = "ADJ";
  /**
   * Left and right address range keys, used in pairs.
   */
  public final static String ADDR_RANGE_LEFT = "AL";
  public final static String ADDR_RANGE_RIGHT = "AR";
  /**
   *  To return address range records along with the locations X and Y
   * coordinates. We get AR, AL in the request as well as ALr, ARr - hence
   * the naming will be different.
   */
  public final static String REQUEST_ADDR_RANGE = "AZ";
  public static final String BRAND_NAME = "BRAND";
  /**
  * The DdsCommand control action to perform such as a query or a next/previous  .
  * Options include: SEARCH, NEXT, PREV, REC.
  */
  public static final String CONTROL = "CONTROL";
  public static final String DATASET = "DS";
  /**
   * The radius around the center point in miles.
   */
  public static final String DISTANCE = "DIST";
  /**
   * The geographic level keys run G0 through G6 plus G9. Each matching quality key is the same
   * name with a "Q" prefix, for example G4 and QG4.
   */
  public static final String LOOKUP_COUNTRY_NAME = "G0";
  public static final String LOOKUP_STATE_NAME = "G1";
  public static final String LOOKUP_COUNTY_NAME = "G2";
  public static final String LOOKUP_TOWNSHIP_NAME = "G3";
  public static final String LOOKUP_CITY_NAME = "G4";
  public static final String LOOKUP_NAMED_AREA = "G5";
  public static final String LOOKUP_POSTAL_CODE = "G6";
  public static final String LOOKUP_GEO_WILDCARD = "G9";
  /**
   *     TNET Lookup keyword: GZ
   *     To request geo data matching the specific country, state, county,
   * township, city, etc. related to this record.
   */
  public static final String LOOKUP_REQUEST_ALL_GEO = "GZ";

  /**
   * The LOOKUP_INFER_ADDR token is used to infer the center line of a street for an address.
   * The address may be supplied in the form ADDR=address,city,state or  STNUM=number&SN=streetName&CITY=city&ST=state.Typically, only two or three of the parts (not all)  are required.
   */
  public static final String LOOKUP_INFER_ADDR = "IADDR";
  public static final String LOOKUP_INFER_ADDR_GAP = "IADDRGAP";
  /**
   * The keyword returns a lat long reference vector (street center line
   * PLINE) of a street defined by its address.
   */
  public static final String LOOKUP_INFER_ADDR_LL = "IADDRLL";
  public static final String LOOKUP_LINE1 = "LINE1";
  public static final String LOOKUP_LINE2 = "LINE2";
  public static final String LOOKUP_COUNTRY = "COUNTRY";
  /**
   * The LL  token is used to provide the desired middle lat/lon for return record
   * snapping in the format LLY,LLX.  The units are in microdegrees (degrees * 1,000,000).
   */
  public static final String LATLON = "LL";
  public static final String MAX_BOUND_LL = "LLMAX";
  public static final String MIN_BOUND_LL = "LLMIN";
  /**
   * isFindObj reads the record count from the "%N=" field as a literal rather than through
   * OUTPUT_NUM, so changing this constant does not affect it.
   */
  public static final String MAX_OUTPUT_NUM = "M";
  /**
 * <p>The number in the request specifies a value from 1 to 32000 that determines
 * the maximum number of records to return in the query result.</P>
 * The response will contain the actual number back in the response. Default 500.
 */
  public static final String OUTPUT_NUM = "N";
  public static final String STREET_ADDR_NUM = "NO";
  /**
   * The INFER_NEXT_ADDR  token indicates to make a guess as to the next address
   * on a street beyond that given. The address may be supplied in the form:
   * NADDR=address, city, state.
   */
  public static final String INFER_NEXT_ADDR="NADDR";
  public static final String  INFER_NEXT_ADDR_LL= "NADDRLL";
  public static final String  POSSIBLE_OUTPUT_NUM="O";
  /**
   * The INFER_PREV_ADDR  token indicates to make a guess as to the previous
   * address on a street that is given.
   * The address may be supplied in the form: PADDR=address,city,state
   */
  public static final String INFER_PREV_ADDR="PADDR";
  public static final String INFER_PREV_ADDR_LL="PADDRLL";
  public static final String POI_NAME="POINAME";
  public static final String POI_STRING="POISTRING";
  public static final String STATE_MATCH_QUALITY="QG1";
  public static final String COUNTY_MATCH_QUALITY="QG2";
  public static final String TOWNSHIP_MATCH_QUALITY="QG3";
  public static final String CITY_MATCH_QUALITY="QG4";
  public static final String NAMED_AREA_MATCH_QUALITY="QG5";
  public static final String POSTAL_CODE_MATCH_QUALITY="QG6";
  public static final String GEO_WILDCARD_MATCH_QUALITY="QG9";
  public static final String POI_MATCH_QUALITY="QPOI";
  public static final String STREET_MATCH_QUALITY="QSN";
  public static final String CROSS_STREET_MATCH_QUALITY="QXSN";
  public static final String SEARCH_RADIUS="RAD";
  /**
   * The status returned by the lookup function.
   * Success, Dataset not Found, SKEY not Found, Index Errors, Memory Errors,
   * or Imcomplete query.
   */
  public static final String STATUS="S";
  public static final String ATTRIBUTE_STRING_1="S1";
  public static final String ATTRIBUTE_STRING_2="S2";
  public static final String SKIP_OUTPUT="SKIP";
  /**
   * getStreetList builds the same "SN" key and its aliases "SN1", "SN2", … by appending a count,
   * so ALTER_STREET_NAME must stay equal to STREET_NAME + "1".
   */
  public static final String STREET_NAME="SN";
  public static final String STREET_NAME_ALL="SNZ";
  public static final String ALTER_STREET_NAME="SN1";
  public static final String TYPE_STRING="TYPESTRING";
  public static final String POLYLINE="VR";
  /**
   * getXStreetList reads this value as comma-separated decimal degrees and passes them to
   * CrossStreet as doubles.
   */
  public static final String CROSS_STREET_LL="XLL";
  public static final String CROSS_STREET_NAME="XSN";
  /**
   * The error code of the current returned result.
   */
  public static final String ERROR_CODE="ErrCode";
  public static final String ERROR_MSG="ErrMsg";
}
