/*
 * Loads a comma-separated zipcode resource once, when the class loads, into a shared static
 * Hashtable keyed by zipcode, and answers lookups from it. Each nonblank line is split into
 * zipcode, latitude, longitude, city and state and stored as a ZipcodeCentroid. A read or parse
 * failure is printed, and the records loaded before it are kept.
 */
package com.belrebex.mapproxy;

import com.belrebex.util.Global;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;

public class ZipcodeHashTable
{
	private static Hashtable zipTable = new Hashtable();

	static {
		String resourceName = "/config/zip_codes.csv";
		LineNumberReader lineReader = null;
		
		try
		{
			lineReader = new LineNumberReader(
				new InputStreamReader(new BufferedInputStream(
					CityHashTable.class.getResourceAsStream(resourceName))));

			String strOneLine = null;
			// Any exception on one line ends the whole loop, so every later line is skipped.
			while (null != (strOneLine = lineReader.readLine()))
			{
				if (0 == strOneLine.trim().length())
					continue;
				readOneRecordIntoHash(strOneLine, zipTable);
			}
		}
		catch (Exception e)
		{
			System.out.println("exception occurred reading " + resourceName + " : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (null != lineReader)
			{
				try
				{
					lineReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public ZipcodeCentroid getZipcodeCentroid(String zip) throws Exception
	{
		// Null or empty input returns null without logging.
		if (null==zip || 0==zip.length())  return null;
		
		ZipcodeCentroid centroid = (ZipcodeCentroid)zipTable.get(zip);
		if (null == centroid)
			Global.P(3, "zipcode does not found! zipcode=" + zip);
		else
			Global.P(3, "zipcode centroid found, zipcode,city,state,lat,lon=" + 
				centroid.m_strZipcode + "," + 
				centroid.m_strCity + "," + 
				centroid.m_strState + "," +
				centroid.m_dblLat + "," +
				centroid.m_dblLon);
		return centroid;
	}

	private static void readOneRecordIntoHash(String oneLine, Hashtable oneTable) throws IOException
	{
		String [] rs = split(oneLine);
		ZipcodeCentroid centroid = new ZipcodeCentroid();
		centroid.m_strZipcode = rs[0];
		centroid.m_dblLat = Double.parseDouble(rs[1]);
		centroid.m_dblLon = Double.parseDouble(rs[2]);
		centroid.m_strCity = rs[3];
		centroid.m_strState = rs[4];
		String zipcode = centroid.m_strZipcode;
		// The first record for a zipcode wins, and later duplicates are dropped.
		if (! oneTable.containsKey(zipcode))
		{
			oneTable.put(zipcode, centroid);
		}
	}
	
	private static String [] split(String line)
	{
		int currStartIdx = 0;
		int currIdx = 0;
		String [] result = new String [5];

		// Only the first four fields end at a comma, so the fifth keeps any further commas. For
		// example, "12345,40.1,-75.2,Town,PA" gives {"12345","40.1","-75.2","Town","PA"}. If a
		// line has fewer than four commas, indexOf returns -1 and substring throws.
		for (int k=0; k<4; k++)
		{
			result[k] = line.substring(currStartIdx, line.indexOf(',',currStartIdx));
			currStartIdx = line.indexOf(',', currStartIdx) + 1;
		}
		result[4] = line.substring(currStartIdx);

		return result;
	}
}
