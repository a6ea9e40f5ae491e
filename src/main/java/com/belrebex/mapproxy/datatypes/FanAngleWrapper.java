/*
 * Builds an ordered list of fan angle objects for one point, either from a TON array or from a
 * comma-separated string, creating each one through the injected factory. Both init methods append
 * to the same vector and never clear it, so a second call adds to the first call's results. The
 * index accessors, ifAllRamps and toString then read that list.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.util.CommHelper;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class FanAngleWrapper implements Serializable
{
	private static final long serialVersionUID = 45456459723934457L;

	/**
	 * Holds MapProxyFanAngle objects in the order they were parsed.
	 */
	protected Vector vFanAngles = new Vector();
	IMapDataFactory mapDataFactory;
	
	public FanAngleWrapper(IMapDataFactory _dataFactory)
	{
		mapDataFactory = _dataFactory;
	}


	public void init(TonVarArray srcFanAngles, String countryCode)
	{
		// Starts at index 1, so element 0 of the array is never read as a segment.
		for(int i = 1; i < srcFanAngles.getCount(); ++i)
		{
			double length = 0.0;
			double angle;
			double curve=0.0;
			String name = new String();
			int prio, roadType, roadSubType, lanes = -1, nFork = 0;
			char trafficType = '1';
			
			TonObject tonSegment = (TonObject)srcFanAngles.at(i);
			if(null != tonSegment)
			{
				angle = CommHelper.getDouble(tonSegment.getFirstValue("ANGLE")); // required, non null field
				prio = CommHelper.getInt(tonSegment.getFirstValue("PRIO")); // required, non null field
				lanes = CommHelper.getInt(tonSegment.getFirstValue("RT")); // required, non null field
				roadSubType = CommHelper.getInt(tonSegment.getFirstValue("RST")); // required, non null field
				TonValue tonNextEdgeId = tonSegment.getFirstValue("CONN");
				int nextEdgeId = 0;
				if(null != tonNextEdgeId)
				{
					nextEdgeId = CommHelper.getInt(tonNextEdgeId);
				}
				TonValue tonLength = tonSegment.getFirstValue("LEN");
				if(null != tonLength)
				{
					length = CommHelper.getDouble(tonLength);
				}
				TonValue tonCurve = tonSegment.getFirstValue("CURVE");
				if(null != tonCurve)
				{
					curve = CommHelper.getDouble(tonCurve);
				}
				TonValue tonFork = tonSegment.getFirstValue("BF");
				if(null != tonFork)
				{
					String userFork = CommHelper.getString(tonFork);
					// Only a value whose first character is '-' sets nFork, from the digits after
					// it, so "-2" gives 2 and any other value leaves 0.
					if(userFork.charAt(0) == '-')
					{
						nFork = Integer.parseInt(userFork.substring(1));
					}						
				}
				// Joins all raw names with a single backslash, so names "A" and "B" give "A\B".
				TonVarArray tonNames = (TonVarArray)tonSegment.getFirstValue("SN");
				if(null != tonNames)
				{
					int nSize = tonNames.getCount();
					if(nSize > 0)
					{
						TonObject tonName= (TonObject)tonNames.at(0);
						if(null != tonName)
						{			
							name = CommHelper.getString(tonName.getFirstValue("RAW")); // required, non null field
						}
						for(int ixName = 1;ixName < nSize; ++ixName)
						{
							tonName= (TonObject)tonNames.at(ixName);
							if(null != tonName)
							{			
								name = name + "\\" + CommHelper.getString(tonName.getFirstValue("RAW")); // required, non null field
							}
						}
					}
				}
				AttributeMapping attributes = AttributeMapping.getInstance();
				// Returns from the whole method, leaving only the segments already added in the
				// list.
				if(null == attributes)
					return;
				TonValue tonTrafficType = tonSegment.getFirstValue("SC");
				if(null != tonTrafficType)
				{
					trafficType = attributes.getSpeedTypeByCountry(countryCode, CommHelper.getInt(tonTrafficType));
				}						
					
				// Road subtypes 3 and 4 add 10 to the mapped type.
				roadType = attributes.getProxyRoadType(countryCode, prio, lanes, roadSubType);
				if(roadSubType == 3 || roadSubType == 4)
				{
					roadType += 10;
				}
							
				// Builds the string form angle:-1:trafficType:nextEdgeId:name, e.g.
				// "45.0:-1:1:0:Main" when SC and CONN are absent; length, curve, fork and road
				// type are then set directly on the object.
				String segment = String.valueOf(angle)+":"+"-1"+":"+trafficType+":"+String.valueOf(nextEdgeId)+":"+name;
					
				MapProxyFanSegment fanSegment = (MapProxyFanSegment)mapDataFactory.newFanAngle(segment);						
				fanSegment.setRoadType(roadType);
				fanSegment.setCurve(curve);
				fanSegment.setLength(length);
				fanSegment.setFork(nFork);
				vFanAngles.addElement(fanSegment);
			}
		}

	}
	
	/**
	 * The first token is dropped as an id, and a token without ':' is glued with a comma onto the
	 * segment before it, so commas inside names survive. For example, "7,10:-1:1:5:Main
	 * St,Apt,20:-1:1:6:Elm" yields "10:-1:1:5:Main St,Apt" and "20:-1:1:6:Elm".
	 */
	public void init(String segmentArray)
	{		
		StringTokenizer tokenizer = new StringTokenizer(segmentArray, ",");
		tokenizer.nextToken(); // id
		String token;
		String remainder ="";
		MapProxyFanAngle fanAngle;
		// Keeps looping while a look-ahead token is pending, even after the tokenizer is
		// exhausted, so the last segment is not lost.
		while (0 != remainder.length() || tokenizer.hasMoreElements())
		{
			token = (0 != remainder.length()) ? remainder : tokenizer.nextToken();
			remainder = "";
			// A token without ':' that does not follow a segment, such as a stray token right
			// after the id, is skipped.
			if (-1 == token.indexOf(':'))
				continue;// something wrong with the data
			while (tokenizer.hasMoreElements())
			{
				remainder = tokenizer.nextToken();				
				if (-1 != remainder.indexOf(':'))
					break; // A new fan segment						
				token = token+","+remainder;
				remainder = "";
			}

			fanAngle = mapDataFactory.newFanAngle(token);
			vFanAngles.addElement(fanAngle);
			// The inner loop may already have read the start of the next segment; it is parsed in the next pass.
		}
	}

	public int size()
	{
		return vFanAngles.size();
	}

	public MapProxyFanAngle getFanAt(int pos)
	{
		return (MapProxyFanAngle)vFanAngles.elementAt(pos);
	}

	public double getAngleAt(int pos)
	{
		return ((MapProxyFanAngle)vFanAngles.elementAt(pos)).getAngle();
	}

	public int getRoadTypeAt(int pos)
	{
		return ((MapProxyFanAngle)vFanAngles.elementAt(pos)).getRoadType();
	}

	/**
	 * Returns true for an empty list; otherwise it is true only if every road type equals the ramp
	 * value.
	 */
	public boolean ifAllRamps()
	{
		boolean ramps = true;
		for (int i = 0; i < vFanAngles.size(); i++)
		{
			if (getRoadTypeAt(i) != RoadType.ROAD_RAMP.intVal())
			{
				ramps = false;
			}

		}
		return ramps;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Produces "angle:roadType, " for each entry, including a trailing separator.
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < vFanAngles.size(); i++)
		{
			MapProxyFanAngle angle = (MapProxyFanAngle)vFanAngles.elementAt(i);
			buf.append(angle.getAngle());
			buf.append(":");
			buf.append(angle.getRoadType());
			buf.append(", ");
		}

		return buf.toString();
	}
	
	/**
	 * Returns the internal vector itself, so a caller's changes alter this wrapper.
	 */
	public Vector getFanInfo()
	{
		return vFanAngles;
	}
	

	public static void main(String[] args)
	{
	}
}
