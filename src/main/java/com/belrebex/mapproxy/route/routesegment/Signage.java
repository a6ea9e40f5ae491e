/*
 * Keeps the ordered sign texts of a segment, each a backslash-joined set of names. setNumSigns
 * replaces the list with an empty one sized for the count, and setSignage appends; idx does not
 * set the position. isSignageEquals tests a name against the first sign only.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.util.Vector;

public class Signage {

	private Vector vSigns = new Vector();
	
	public Vector getAll(){
		return vSigns;	
	}
	public void addSignages(Vector vSignages){
		for(int i=0; i<vSignages.size();i++)
			vSigns.add(vSignages.elementAt(i));	
	}
	public int getNumSigns () { return vSigns.size(); }
	public String getSign (int idx) { return (String)vSigns.elementAt (idx); }

	
	/**
	 * Discards existing signs; the value only sets the initial capacity.
	 */
	public void setNumSigns (int value) { vSigns = new Vector(value); }
	public void setSignage (String value, int idx) { 
		vSigns.add(value); 
	}
	public boolean isSignageEquals (String pName) {
		// A null name, a null list or an empty list gives false before any lookup.
		if ( ( ( pName == null ) || ( vSigns == null ) ) || vSigns.size () == 0 )
			return false;
		
		// True when the first sign occurs anywhere in pName, including at the very
		// start.
		return ( pName.indexOf ( ( String ) vSigns.firstElement () ) >= 0);
	}
}
