/*
 * Holds one traffic alert: its alert and TMC IDs, start and end times, severity, location and the
 * list of affected edge IDs, through plain setters and getters.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

public class TrafficAlert {

	protected String alertId;
	protected String tmcId;
	protected long startTime;
	protected long endTime;
	protected long severity;
	protected LatLonPoint location;
	protected Vector edgeIds;
	
	/**
	 * Times and severity start at -1; the IDs, the location and the edge list start null.
	 */
	public TrafficAlert() {
		startTime = endTime = severity = -1;
	}
	
	public void SetAlertId(String alertId) {
		this.alertId = alertId;
	}
	
	public void SetTmcId(String tmcId) {
		this.tmcId = tmcId;
	}
	
	public void SetStartTime(long Time) {
		startTime = Time;
	}
	
	public void SetEndTime(long Time) {
		endTime = Time;
	}
	
	public void SetSeverity(long Severity) {
		severity = Severity;
	}
	
	public void SetLocation(LatLonPoint location) {
		this.location = location;
	}
	
	public void SetEdgeIds(Vector edgeIds) {
		this.edgeIds = edgeIds;
	}
	
	/**
	 * Creates the list on first use, so edge IDs can be added without calling SetEdgeIds first.
	 */
	public void AddEdgeId(String edgeId) {
		if (null == edgeIds)  edgeIds = new Vector();
		edgeIds.add(edgeId);
	}
	
	public String GetAlertId() {
		return alertId;
	}
	
	public String GetTmcId() {
		return tmcId;
	}
	
	public long GetStartTime() {
		return startTime;
	}

	public long GetEndTime() {
		return endTime;
	}

	public long GetSeverity() {
		return severity;
	}

	public LatLonPoint GetLocation() {
		return location;
	}

	public Vector GetEdgeIds() {
		return edgeIds;
	}

	/**
	 * Reports 0 instead of failing when no list exists yet.
	 */
	public int GetEdgeIdsSize() {
		if ( null == edgeIds )
			return 0;
		else
			return edgeIds.size();
	}

	/**
	 * Returns null when there is no list or idx lies outside 0 to size-1; each element is cast to
	 * String.
	 */
	public String GetEdgeIdAt(int idx) {
		if (null == edgeIds) {
			return null;
		}
		long size = edgeIds.size();
		
		if (idx < 0 || idx >= size) {
			return null;
		}
		return (String)edgeIds.elementAt(idx);
	}
	
	
}
