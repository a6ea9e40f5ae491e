/*
 * Shared string constants for direction message XML. Message and token classes implement this
 * interface, so they use the names unqualified. The tag constants are passed as the element name
 * when a class is built without an explicit tag. The attribute constants are the keys given to
 * setAttribute on those elements. Changing a value changes the XML produced for every class that
 * uses it.
 */
package com.belrebex.mapproxy.dirmsg;

/**
 * <P>List all XML tag names needed in direction message rendering.</P>
 * <P>List all attribute names needed in direction message rendering.</P>
 */
public  interface DDStrings
{
	// XML Tags
	public static final String PROXY_ADDRESS = "ProxyAddress";
	/**
	 * Default element names for message classes: for example, DirMsgArrive is built as a
	 * DirMsgArrive element unless a caller passes another tag.
	 */
	public static final String DIR_MSG_ARRIVE = "DirMsgArrive";
	public static final String DIR_MSG_EXIT_TO = "DirMsgExitTo";
	public static final String DIR_MSG_FOLLOW_SIGN_AND_MERGE = "DirMsgFollowSignAndMerge";
	public static final String DIR_MSG_FOLLOW_SIGN_AND_CONNECT = "DirMsgFollowSignAndConnect";
	public static final String DIR_MSG_HIGHWAY_EXIT_AND_MERGE = "DirMsgHighwayExitAndMerge";
	public static final String DIR_MSG_HIGHWAY_EXIT_WITH_SIDE = "DirMSgHighwayExitWithSide";

        public static final String DIR_MSG_LOCAL_CONNECTION_RAMP = "DirMsgLocalConnectionRamp";
	public static final String DIR_MSG_MERGE = "DirMsgMerge";
	public static final String DIR_MSG_OD_TOO_CLOSE = "DirMsgODTooClose";
	public static final String DIR_MSG_RAMP = "DirMsgRamp";
	public static final String DIR_MSG_ROUND_ABOUT = "DirMsgRoundAbout";
	public static final String DIR_MSG_START = "DirMsgStart";
	public static final String DIR_MSG_STREET_NAME_CHANGE = "DirMsgStreetNameChange";
	public static final String DIR_MSG_TURN_STREET = "DirMsgTurnStreet";
	public static final String DIR_MSG_U_TURN = "DirMsgUTurn";
	public static final String DIR_MSG_SUMMARY = "DirMsgSummary";

	// extension
	public static final String ABSTRACT_DIR_MSG_START = "AbstractDirMsgStart";
	public static final String DIR_MSG_KEEP = "DirMsgKeep";
	public static final String DIR_MSG_LOCAL_TO_LOCAL = "DirMsgLocalToLocal";

	/**
	 * Default element names for token classes: CrossStreetToken and CurrentStreetToken pass
	 * CROSS_STREET_TOKEN and CURRENT_STREET_TOKEN, and CityVariableToken passes
	 * CITY_VARIABLE_TOKEN.
	 */
	public static final String DISTANCE_VARIABLE_TOKEN = "DistanceVariableToken";
	public static final String HEADING_TOKEN = "HeadingToken";
	public static final String INTERSTATE_TOKEN = "InterstateToken";
	public static final String ROUND_ABOUT_TOKEN = "RoundAboutToken";
	public static final String SENTENCE_BREAK_TOKEN = "SentenceBreakToken";
	public static final String SIDE_VARIABLE_TOKEN = "SideVariableToken";

	public static final String STREET_VARIABLE_TOKEN = "StreetVariableToken";
	public static final String CURRENT_STREET_TOKEN = "CurrentStreetToken";
	public static final String NEXT_STREET_TOKEN = "NextStreetToken";
	public static final String CROSS_STREET_TOKEN = "CrossStreetToken";
	public static final String SIGN_VARIABLE_TOKEN = "SignVariableToken";
	public static final String TIME_TOKEN = "TimeToken";
	public static final String TOTAL_STREETS_TOKEN = "TotalStreetsToken";
	public static final String KEEP_MSG_TOKEN = "KeepMsgToken";
	public static final String CITY_VARIABLE_TOKEN = "CityVariableToken";
	/**
	 * Holds the same text as ALIASE_ATTR, so the tag and attribute names read alike.
	 */
	public static final String ALIASE = "aliase";

	public static final String TURN_TOKEN = "TurnToken";
	public static final String MERGE_TOKEN = "MergeToken";
	public static final String US_HIGHWAY_TOKEN = "UsHighwayToken";
	public static final String US_HIGHWAY_SIGN = "UsHighwaySign";

	// XML Atttribute Names
	public static final String DISTANCE_ATTR = "distance";
	/**
	 * Attribute keys written on token and message elements.
	 */
	public static final String DISPLAY_DIST_ATTR = "display_distance";
	public static final String DISPLAY_KEEP_DIR_ATTR = "display_keep_dir";
	public static final String DISPLAY_UNIT_ATTR = "display_unit";
	public static final String DESCRIPTION_ATTR = "description";
	public static final String DIRECTION_ATTR = "direction";
	public static final String EXIT_ATTR = "exit";
	public static final String STRING_ATTR = "string";
	public static final String SIDE_ATTR = "side";
	public static final String UNIT_ATTR = "unit";
	/**
	 * Written by each street token constructor with the street name it was given.
	 */
	public static final String STREET_ATTR = "street";
	public static final String ALIASE_ATTR = "aliase";

	public static final String TURN_ATTR = "turn";
	public static final String MERGE_ATTR = "merge";
	public static final String US_HIGHWAY_SIGN_ATTR = "us_highway_sign";

	public static final String VALUE_ATTR = "value";
	public static final String TIME_ATTR = "time";

	public static final String DISPLAY_TIME_ATTR = "display_time";
	public static final String TOTAL_STREETS_ATTR = "total_streets";
	public static final String LATENCY_ATTR = "latency";
	/**
	 * Written by CityVariableToken with its city name.
	 */
	public static final String CITY_ATTR = "city";

	/**
	 * These attributes, together with GLUE and SegmentID, are set by toXMLString just before the
	 * element is serialized. They carry "true"/"false" text or the segment number as a string.
	 */
	public static final String IS_INTERACTIVE = "isInteractive";
	public static final String IS_DEVIATION = "isDeviation";
	public static final String IS_BROWSABLE = "isBrowsable";
	/**
	 * Written by DirMsgArrive.setFinal each time the final flag changes.
	 */
	public static final String IS_FINAL = "isFinal";
	public static final String IS_UTURN = "isUTurn";
	public static final String IS_PREPARATION = "isPreparation";
	
	public static final String IS_FUZZY = "isFuzzy";
	/**
	 * Carries getGluePhrase(), which is "AND" unless a subclass overrides it.
	 */
	public static final String GLUE_PHRASE = "GLUE";
	public static final String SEGMENT_ID = "SegmentID";


	// Internal strings
	public static final String NONE_OF_THE_ABOVE = "none_of_the_above";
}
