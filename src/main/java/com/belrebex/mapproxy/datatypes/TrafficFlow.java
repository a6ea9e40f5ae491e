/*
 * Holds one traffic flow reading: flow and TMC IDs, a time, a raw speed, a jam value and the IDs
 * of the edges it covers.
 */
package com.belrebex.mapproxy.datatypes;

import java.util.Vector;

public class TrafficFlow {

	protected String flowId;
	protected String tmcId;
	protected long time;
	protected long speed;
	protected double jam;
	protected Vector edgeIds;
	
	/**
	 * Time, speed and jam start at -1, and the edge list starts empty rather than null. Passing
	 * null to SetEdgeIds later makes AddEdgeId, GetEdgeIdsSize and GetEdgeIdAt throw
	 * NullPointerException.
	 */
	public TrafficFlow() {
		flowId = new String("");
		tmcId  = new String("");
		time = speed = -1;	// set default to -1
		jam = (double)-1;
		edgeIds = new Vector();
	}

	
	public void SetFlowId(String flowId) {
		this.flowId = flowId; 
	}

	public void SetTmcId(String tmcId) {
		this.tmcId = tmcId; 
	}

	public void SetTime(long Time) {
		this.time = Time; 
	}

	public void SetSpeed(long Speed) {
		this.speed = Speed; 
	}

	public void SetJam(double Jam) {
		this.jam = Jam; 
	}
	
	public void SetEdgeIds(Vector edgeIds) {
		this.edgeIds = edgeIds;
	}
	
	public void AddEdgeId(String edgeId) {
		edgeIds.add(edgeId);
	}

	// Get
	public String GetFlowId() {
		return flowId;
	}

	public String GetTmcId()	{
		return tmcId;
	}

	public long GetTime() {
		return time;
	}

	public long GetSpeed() {	
		return speed;
	}
	
	/**
	 * Divides the raw speed by 2.500003, so a raw 100 gives about 40.0 and the unset -1 gives
	 * about -0.4.
	 */
	public double GetSpeedKPH() {
		return (double)speed/2.500003;
	}
	

	public double GetJam() {
		return jam;
	}

	public Vector GetEdgeIds() {
		return edgeIds;
	}
	
	public int GetEdgeIdsSize() {
		return edgeIds.size();	
	}

	/**
	 * Returns null for idx outside 0 to size-1.
	 */
	public String GetEdgeIdAt(int idx) {
		long size = edgeIds.size();
		
		if (idx < 0 || idx >= size)
			return null;
		return (String) edgeIds.elementAt(idx);
	}


}
