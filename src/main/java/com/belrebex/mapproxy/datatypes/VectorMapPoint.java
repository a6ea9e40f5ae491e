/*
 * Holds a single map point as three code strings plus its location; all four are set in the
 * constructor and can be replaced one at a time.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

public class VectorMapPoint
{
	private String strAC;
	private String strS1;
	private String strS2;
	private LatLonPoint point;

	/**
	 * Stores the given references as they are, without checks, so any of them may be null.
	 */
	public VectorMapPoint(String strAC, String strS1, String strS2, LatLonPoint point)
	{
		this.strAC = strAC;
		this.strS1 = strS1;
		this.strS2 = strS2;
		this.point = point;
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
	
	public void setPoint(LatLonPoint point){
		this.point = point;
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

	public LatLonPoint getPoint(){
		return this.point;	
	}
}
