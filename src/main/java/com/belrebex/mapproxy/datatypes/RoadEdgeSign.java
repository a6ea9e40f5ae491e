/*
 * Serializable data holder pairing a sign name with a Vector of street entries; it has no
 * behaviour of its own.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;
import java.util.Vector;

public class RoadEdgeSign implements Serializable 
{
	private static final long serialVersionUID = 4238433981242037882L;

	public String strSignName;
	public Vector vStandardStreet = new Vector();
}
