package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;

/**
 * This class manages the generation and verification of edge IDs. 
 * An edge ID contains both the TMC IDs and the map VC ID, in the form
 * <code>forwardTmcID:backwardTmcID:mapID</code>.
 * This is used in the identification of edges where information such as traffic speeds must be shared.
 * 
 * @see #matches
 * @see #getIDString
 */

public class TrafficEdgeID implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable while fields are unchanged.
	 */
	private static final long serialVersionUID = -2410301979457910038L;
	private static final char DELIMITER = ':';
	/**
	 * @uml.property  name="mapID"
	 */
	private String mapID=""; // VC
	/**
	 * @uml.property  name="forwardTmcID"
	 */
	private String forwardTmcID="";
	/**
	 * @uml.property  name="backwardTmcID"
	 */
	private String backwardTmcID="";

	/**
	 * All three parts start as "". No getter ever returns null.
	 */
	public TrafficEdgeID()
	{
	}
	
	public TrafficEdgeID(String id)
	{
		parseID(id);
	}
	
	public TrafficEdgeID(String ftmcID, String btmcID, String VCID)
	{
		forwardTmcID = (null == ftmcID) ? "" : ftmcID;
		backwardTmcID = (null == btmcID) ? "" : btmcID;
		mapID = (null == VCID) ? "" : VCID;
	}
	
	/**
	 * Fields are not cleared first. Parts absent from szID keep their previous values. A null or
	 * "::" input changes nothing.
	 */
	protected void parseID(String szID)
	{
		if (null == szID) return;
		
		if (szID.equals("::")) return;
		
		int  nFirstIndexOf = szID.indexOf(DELIMITER, 0);
		if(nFirstIndexOf == -1){
			// With no delimiter, the whole string is the forward TMC id.
			forwardTmcID = szID;
		}
		else {
   			forwardTmcID = szID.substring(0, nFirstIndexOf);
			int nSecondIndexOf = szID.indexOf(DELIMITER, nFirstIndexOf+1);
			if(nSecondIndexOf == -1){
				// With one delimiter, "A:M" sets forward A and map M, and the backward id is left
				// as it was.
				mapID = szID.substring(nFirstIndexOf+1);
 			}
			else {
				if (nFirstIndexOf+1 == nSecondIndexOf) {
					backwardTmcID = "";
				}
				else {
					backwardTmcID = szID.substring(nFirstIndexOf+1, nSecondIndexOf);
				}
				// Everything after the second delimiter is the map id, so "F:B:M:X" gives map id
				// "M:X".
				mapID = szID.substring(nSecondIndexOf+1);
			}
		}
	}
	
	/**
	 * The matches method looks at three fields in the TrafficEdgeID objects: forward tmcID, backward tmcID, and VCID. 
	 * If any of these fields match the two edge IDs are considered to be the same 
	 * and this function will return true.
	 * 
	 * @param first - First TrafficEdgeID object
	 * @param other - Second TrafficEdgeID object 
	 * @return true if two instances of these objects are equivalent, false otherwise
	 */
	public static boolean matches(TrafficEdgeID first, TrafficEdgeID other)
	{
		if (null == first || null == other) return false;

		// An id with all three parts empty never matches anything, not even itself.
		if (0 == first.getMapId().length() && 0 == first.getForwardTmcId().length() && 0 == first.getBackwardTmcId().length()) return false;

		if (0 == other.getMapId().length() && 0 == other.getForwardTmcId().length() && 0 == other.getBackwardTmcId().length()) return false;
		
		// One equal part is enough. Forward is only compared with forward and backward with
		// backward. Empty TMC ids never count as equal.
		return (first.getForwardTmcId().equals(other.getForwardTmcId()) && 0 != first.getForwardTmcId().length()) ||
				(first.getBackwardTmcId().equals(other.getBackwardTmcId()) && 0 != first.getBackwardTmcId().length()) ||
				(first.getMapId().equals(other.getMapId()) && 0 != first.getMapId().length());
	}
	
	/**
	 * See <code>matches(TrafficEdgeID</code>, <code>TrafficEdgeID</code>).
	 */
	public boolean matches(TrafficEdgeID other){
		return TrafficEdgeID.matches(this, other);
	}
	
	/**
	 * @return a String containing the TMC IDs and VC ID of this object.
	 * @see TrafficEdgeID#getForwardTmcId
	 * @see TrafficEdgeID#getBackwardTmcId
	 * @see TrafficEdgeID#getMapId
	 */
	public String getIDString(){
		StringBuffer sb=new StringBuffer();
		sb.append(forwardTmcID);
		sb.append(DELIMITER);
		sb.append(backwardTmcID);
		sb.append(DELIMITER);
		sb.append(mapID);
		return sb.toString();
	}
	
	public void setIDString(String szID)
	{
		parseID(szID);
	}
	
	/**
	 * @return the TMC ID of the forward direction of this object if it exists, 
	 * and the empty String (<tt>""</tt>) if it doesn't exist
	 */
	public String getForwardTmcId(){
		return forwardTmcID;
	}
	
	/**
	 * @return the TMC ID of the backward direction of this object if it exists, 
	 * and the empty String (<tt>""</tt>) if it doesn't exist
	 */
	public String getBackwardTmcId(){
		return backwardTmcID;
	}
	
	/**
	 * @return the VC ID of this object if it exists, and the empty String (<tt>""</tt>) if it doesn't exist
	 */
	public String getMapId(){
		return mapID;
	}
}
