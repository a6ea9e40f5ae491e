/*
 * Holds a traffic lookup result: a version string, three counts, and separate lists of TrafficFlow
 * and TrafficAlert entries. The constructor starts with an empty version, zero counts and empty
 * lists. Callers either add entries one at a time or replace a whole list. The counts are stored
 * as given and are never derived from or checked against the list sizes.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.TrafficAlert;
import com.belrebex.mapproxy.datatypes.TrafficFlow;

import java.util.Vector;

public class TrafficLookupStatus extends MapServerStatus 
{
	/**
	 * These are package-private, so other classes in this package can read them without going
	 * through the getters.
	 */
	String trafficVersion;
	long   totalResultCount;
	long   flowCount;
	long   alertCount;
	
	private Vector trafficFlows;
	private Vector trafficAlerts;
	
	public TrafficLookupStatus()
	{
		trafficVersion = new String("");
		totalResultCount = 0;
		flowCount = 0;
		alertCount = 0;
		
		trafficFlows = new Vector();
		trafficAlerts = new Vector();
	}
	
	public void setTrafficVersion(String trafficVersion)
	{
		this.trafficVersion = trafficVersion;
	}
	
	public void setTotalResultCount(long totalResultCount)
	{
		this.totalResultCount = totalResultCount;
	}
	
	public void setFlowCount(long flowCount)
	{
		this.flowCount = flowCount;
	}
	
	public void setAlertCount(long alertCount)
	{
		this.alertCount = alertCount;
	}
	
	/**
	 * Replaces the list reference, so later addTrafficFlow and getTrafficFlowAt calls act on the
	 * new list.
	 */
	public void setTraffciFlow(Vector trafficFlows)
	{
		this.trafficFlows = trafficFlows;
	}
	
	public void setTrafficAlert(Vector trafficAlerts)
	{
		this.trafficAlerts = trafficAlerts;
	}
	
	public void addTrafficFlow(TrafficFlow tf)
	{
		trafficFlows.add(tf);
	}
	
	/**
	 * If a null list was set through setTrafficAlert, a fresh empty Vector is created before the
	 * append.
	 */
	public void addTrafficAlert(TrafficAlert ta)
	{
		if (null == trafficAlerts)
		{
			trafficAlerts = new Vector();
		}

		trafficAlerts.add(ta);
	}
	
	public String getTrafficVersion()
	{
		return trafficVersion;
	}
	
	public long getTotalResultCount()
	{
		return totalResultCount;
	}
	
	public long getFlowCount()
	{
		return flowCount;
	}
	
	public long getAlertCount()
	{
		return alertCount;
	}
	
	public Vector getTrafficFlow()
	{
		return trafficFlows;
	}
	
	public Vector getTrafficAlert()
	{
		return trafficAlerts;
	}
	
	/**
	 * An out-of-range index returns null instead of throwing; for example, with three flows, index
	 * 3 or -1 gives null.
	 */
	public TrafficFlow getTrafficFlowAt(int index)
	{
		int flowSize = trafficFlows.size();
		if (index < 0 || index >= flowSize)
		{
			return null;
		}
		
		return (TrafficFlow)trafficFlows.elementAt(index);
	}
	
	public TrafficAlert getTrafficAlertAt(int index)
	{
		int alertSize = trafficAlerts.size();
		if (index < 0 || index >= alertSize)
		{
			return null;
		}
		
		return (TrafficAlert)trafficAlerts.elementAt(index);
	}
}
