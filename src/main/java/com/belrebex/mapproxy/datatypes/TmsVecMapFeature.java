/*
 * Holds the fields shared by vector map features (dimension, priority, type, points, name tokens
 * and uncommon tokens), which subclasses render in toTxdString. Each int defaults to -1 and each
 * list to null until set, and the setters keep the given list itself.
 */
package com.belrebex.mapproxy.datatypes;

import java.util.ArrayList;

public class TmsVecMapFeature {
	protected int dimension = -1;
	protected ArrayList namelist = null;
	protected int prio = -1;
	protected ArrayList pointList = null;
	protected int type = -1;
	protected ArrayList uncommonList = null;
	
	public int getDimension() {
		return dimension;
	}
	public ArrayList getNamelist() {
		return namelist;
	}
	public int getPriority() {
		return prio;
	}
	public ArrayList getPointList() {
		return pointList;
	}
	public int getType() {
		return type;
	}
	public ArrayList getUncommonList() {
		return uncommonList;
	}
	public void setDimension(int dimension) {
		this.dimension = dimension;
	}
	public void setNamelist(ArrayList namelist) {
		this.namelist = namelist;
	}
	public void setPriority(int prio) {
		this.prio = prio;
	}
	public void setPointList(ArrayList pointList) {
		this.pointList = pointList;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUncommonList(ArrayList uncommonList) {
		this.uncommonList = uncommonList;
	}
	
	/**
	 * Features that do not override this render as an empty string.
	 */
	public String toTxdString() {
	    return "";
	}
}
