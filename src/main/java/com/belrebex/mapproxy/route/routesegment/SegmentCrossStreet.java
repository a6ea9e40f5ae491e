/*
 * Keeps ordered lists of CrossStreet entries for the previous and next ends of a segment, plus
 * counts that the index getters use as bounds. setXStreetPrev and setXStreetNext append parsed
 * entries without updating those counts, so the getters return two spaces until
 * setNumPrev/setNumNext or setPrevAll/setNextAll set them. getXStreetAlias reduces a
 * backslash-joined name list to one display name through a fresh SegmentName.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SegmentCrossStreet implements Serializable{
	private static final long serialVersionUID = 318943659723934457L;
	
	private Vector XStreetPrev;
	private int numPrev;
	private Vector XStreetNext;
	private int numNext;

	public SegmentCrossStreet(){
		XStreetPrev = new Vector();
		XStreetNext = new Vector();
	}
	
	/**
	 * Counts the stored entries, while getXStreetPrev bounds its index by numPrev, so the two can
	 * differ.
	 */
	public int getNumPrev(){
		return XStreetPrev.size();
	}
	
	public int getNumNext(){
		return XStreetNext.size();
	}
	
	public Vector getPrevAll(){
		return XStreetPrev;
	}

	public Vector getNextAll(){
		return XStreetNext;
	}
	
	public void setPrevAll(Vector vPrevCrossStreet){
		XStreetPrev = vPrevCrossStreet;
		numPrev = XStreetPrev.size();
	}
	
	public void setNextAll(Vector vNextCrossStreet){
		XStreetNext = vNextCrossStreet;
		numNext = XStreetNext.size();
	}
	

	/**
	 * An index at or past numPrev gives two spaces, e.g. numPrev 0 with idx 0; a stored null entry
	 * gives null. A negative index reaches elementAt, which throws.
	 */
	public String getXStreetPrev (int idx) { 
		if(XStreetPrev==null || idx>(numPrev-1)){
			return "  ";
		}
		CrossStreet crossS = (CrossStreet)XStreetPrev.elementAt(idx);
		if(crossS!=null){			
			return crossS.getCrossStreet();			
		}
		return null; 
	} 
	
	public String getXStreetNext (int idx) { 
		if(XStreetNext==null || idx>(numNext-1)){
			return "  ";
		}
		CrossStreet crossS = (CrossStreet)XStreetNext.elementAt(idx);
		if(crossS!=null){
			return crossS.getCrossStreet();			
		}
		return null;
	}
	
	/**
	 * Appends at the end; idx does not choose the position, so the order of calls sets the order
	 * of entries.
	 */
	public void setXStreetNext (int idx, String value) { 
		CrossStreet crossStreet = new CrossStreet();
		crossStreet.parse(value);
		XStreetNext.addElement(crossStreet);
	}

	public void setXStreetPrev (int idx, String value) { 
		CrossStreet crossStreet = new CrossStreet();
		crossStreet.parse(value);
		XStreetPrev.addElement(crossStreet);
	}

	public void setNumNext (int value) 
	{
		numNext = value; 
	}
	
	public void setNumPrev (int value) 
	{ 
		numPrev = value;
	}		
	
	/**
	 * Splits on backslashes and reduces with a new SegmentName whose road type, speed and class
	 * are its defaults, not the segment's. A NullPointerException, such as one from a null
	 * argument, is printed and "" is returned.
	 */
	public String getXStreetAlias(String aliases){
		String xStreetAlias = "";
	
		try{
			StringTokenizer aliasTokenizer = new StringTokenizer(aliases,"\\");
			Vector aliasVector  = new Vector();
			while (aliasTokenizer.hasMoreTokens()) 
			{
				aliasVector.addElement(aliasTokenizer.nextToken());
			}
			SegmentName segmentName = new SegmentName();
			xStreetAlias = segmentName.reduceSegmentNameAlias(aliases, aliasVector);

		}catch(NullPointerException exception){
			exception.printStackTrace(System.out);
		}
	
		return xStreetAlias;	
	}

}
