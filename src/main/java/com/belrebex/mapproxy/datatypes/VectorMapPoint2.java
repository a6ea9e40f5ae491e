package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

/**
 * Vector map point holding priority, type, name and location.
 */
public class VectorMapPoint2 {
    /**
     * Numeric fields default to 0 and the strings and point default to null. A 0 therefore cannot
     * be told apart from a value that was never set.
     */
    protected int priority;
    protected int bkType;
    protected int subType;
    protected String bkTypeName;
    protected String  name;
    protected LatLonPoint  pt;
    
    
	public int getBkType() {
		return bkType;
	}
	
	public void setBkType(int bkType) {
		this.bkType = bkType;
	}
	public String getBkTypeName() {
		return bkTypeName;
	}
	public void setBkTypeName(String bkTypeName) {
		this.bkTypeName = bkTypeName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @return Returns the pt.
	 */
	public LatLonPoint getPt() {
		return pt;
	}
	/**
	 * @param pt The pt to set.
	 */
	public void setPt(LatLonPoint pt) {
		this.pt = pt;
	}
	/**
	 * @return Returns the subType.
	 */
	public int getSubType() {
		return subType;
	}
	/**
	 * @param subType The subType to set.
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}
    
    
	
}
