/*
 * Extends the common status with a feature ArrayList that starts empty and can be replaced as a
 * whole.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import java.util.ArrayList;

public class VectorMapStatus extends MapServerStatus
{
	protected ArrayList  featlist = new ArrayList();

	public ArrayList getFeatlist() {
		return featlist;
	}

	public void setFeatlist(ArrayList featlist) {
		this.featlist = featlist;
	}

}
