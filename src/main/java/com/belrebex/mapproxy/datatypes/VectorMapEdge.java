/*
 * Holds a map edge as three code strings, a point list and a road name. Several fields are decoded
 * by character position in strAC and strS1, so those accessors need the strings to be long enough.
 */
package com.belrebex.mapproxy.datatypes;

import java.util.Vector;

public class VectorMapEdge
{
	private String strAC;
	private String strS1;
	private String strS2;
	private Vector vPts;
	private String roadName;
	
	/**
	 * Only the point list is created here; the strings stay null until they are set.
	 */
	public VectorMapEdge(){
		vPts = new Vector();
	}
	
	public VectorMapEdge(String strAC, String strS1, String strS2, Vector vPts)
	{
		this.strAC = strAC;
		this.strS1 = strS1;
		this.strS2 = strS2;
		this.vPts = vPts;
	}
	
	public void setAC(String strAC){
		this.strAC = strAC;		
	}	
	
	public void setS1(String strS1){
		this.strS1 = strS1;
	}
	
	public void setS2(String strS2){
		this.strS2 = strS2;
	}
	
	public void setPoints(Vector vPts){
		this.vPts = vPts;
	}
	
	public String getAC(){
		return strAC;
	}

	public String getS1(){
		return strS1;
	}

	public String getS2(){
		return strS2;
	}

	public Vector getPoints(){
		return this.vPts;	
	}

	/**
	 * True only when the first "61" in strAC starts at index 1, so "161+" qualifies but "6161"
	 * does not, since its first match is at index 0.
	 */
	public boolean isTMCEdge(){
		if(strAC.indexOf("61") == 1){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This and the next two return raw bytes 0, 1 and 2 of strAC in the platform default charset.
	 */
	public byte getPriority(){
		byte[] bAC = strAC.getBytes();
		return bAC[0];
	}
	
	public byte getCategory(){
		byte[] bAC = strAC.getBytes();
		return bAC[1];
	}
	
	public byte getDimention(){
		byte[] bAC = strAC.getBytes();
		return bAC[2];
	}
	
	/**
	 * Gives 0 unless strAC is exactly four characters long; otherwise 1 when the fourth character
	 * is '+' and -1 for anything else.
	 */
	public int getRoadDirection(){
		if (strAC.length() != 4) {
			return (byte)0;
		}
		if (strAC.charAt(3) == '+') {
			return (byte)1;
		}
		else {
			return (byte)-1;
		}		
	}
		
	public char getRoadType(){
		return strS1.charAt(0);
	}
	
	public int getTMCDirection(){
		byte[] b = strS1.getBytes();
		if(b[1] == '+') return 1;
		return -1;
	}
	
	/**
	 * Returns strS2 only for TMC edges, otherwise an empty string.
	 */
	public String getTMCID(){
		String strTmcid = new String();
		if(isTMCEdge()){
			strTmcid = strS2;
		}
		return strTmcid;
	}
	
	public String getRoadName(){
		return roadName;
	}
	
	public void setRoadName(String roadName){
		this.roadName = roadName;
	}

}
