/*
 * Holds one map edge's priority, type code, subtype, type name, name and shape-point list as plain
 * properties.
 */
package com.belrebex.mapproxy.datatypes;

import java.util.ArrayList;

/**
 * Vector map edge holding priority, type, name and shape points.
 */
public class VectorMapEdge2 {
    /**
     * There is no constructor, so the ints read 0 and the strings and the list read null until
     * they are set.
     */
    protected int priority;
    protected int bkType;
    protected int subType;
    protected String bkTypeName;
    protected String  name;
    protected ArrayList shps;
    
	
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
	 * Returns the stored list itself, so changes a caller makes to it show up in this edge.
	 */
	public ArrayList getShps() {
		return shps;
	}
	
	public void setShps(ArrayList shps) {
		this.shps = shps;
	}
	public int getSubType() {
		return subType;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}

	
}
