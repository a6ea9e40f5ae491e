/*
 * Walks a byte-array response record by record, turning each '|'-terminated record of "%KEY=value"
 * pairs into a Hashtable. The constructor skips the header up to the first '|'; each nextRecord
 * call then reads from the shared ddsIndex to the next '|' and leaves ddsIndex past it, so calls
 * must go in order. Text values collect in a Vector per key, a name without '=' maps to "", and a
 * pair whose '%' is followed by digits is a length-prefixed binary value handed to parseDDSBytes.
 */
package com.belrebex.mapproxy;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class performs binary parsing of DDS responses
 */

public class DDSBinParser 
{
	private byte[] ddsResp;
	private int ddsIndex;
	
	public DDSBinParser(byte[] ddsResp)
	{
		this.ddsResp = ddsResp;
		// consume the header line
        ddsIndex = 0;
        while (null!=ddsResp && ddsIndex<ddsResp.length && '|' != (char)ddsResp[ddsIndex++]);
	}

	public Hashtable nextRecord()
	{
		if (null==ddsResp || ddsIndex >= ddsResp.length)
			return null;
			
		Hashtable fields = new Hashtable();
		char ch;
		String key=null,value=null;
		int start=-1, valueStart=-1;
		Vector vec;

		// start is the index after the last '%' while a name is being read, else -1; key holds a
		// name whose '=' was seen, and valueStart where its value begins.
		while (ddsIndex < ddsResp.length && '|' != (ch=(char)ddsResp[ddsIndex]))
		{
			if ('%' == ch)
			{
				if (-1 != start){
					// case 3: matching last field
					if (ddsIndex>start)
						fields.put(new String(ddsResp,start,ddsIndex-start),"");
				}
				else if (null != key){
					// case 2: matching last value
					if (-1 != valueStart && ddsIndex>valueStart)
						value = new String(ddsResp,valueStart,ddsIndex-valueStart);

					if (fields.containsKey(key))
						vec = (Vector)fields.get(key);
					else
						vec = new Vector(1);
					vec.addElement(null != value?value:"");
					fields.put(key,vec);	
					key = null;
					value = null;
				}
				start = ddsIndex+1;
				
				// E.g. "%5PHOTO=abcde" gives size 5, field PHOTO and five raw bytes; ddsIndex is
				// set one before the returned index because the loop's increment follows.
				if (start<ddsResp.length && Character.isDigit((char)ddsResp[start])){	
					// handle binary data
					start = parseDDSBytes(ddsResp,start,fields);
					ddsIndex = start-1;
				}
			}
			else if ('=' == ch && -1 != start){
				// case 1: matching first field
				if (-1 != start && ddsIndex>start)
					key = new String(ddsResp,start,ddsIndex-start);
				start = -1;
				valueStart = ddsIndex+1;
			}

			ddsIndex++;
		}

		// Reached when a record has no '%' at all, such as the empty record in the closing "||";
		// ddsResp is then set to null so every later call returns null.
		if (-1 == start && null == key){
			ddsResp = null;
			return null;
		}
		else if (-1 != start){
			// case 4: matching last field to end
			if (ddsIndex>start)
				fields.put(new String(ddsResp,start,ddsIndex-start),"");
		}
		else if (null != key){
			// case 2: matching last value to end
			if (-1 != valueStart && ddsIndex>valueStart)
				value = new String(ddsResp,valueStart,ddsIndex-valueStart);

			if (fields.containsKey(key))
				vec = (Vector)fields.get(key);
			else
				vec = new Vector(1);
			vec.addElement(null != value?value:"");
			fields.put(key,vec);
		}

		ddsIndex++;
		return fields;
	}
	
	/**
	 * Returns the index where scanning resumes; the value is stored only when digits, a field
	 * name, '=' and at least size bytes after '=' are all present.
	 */
	public int parseDDSBytes(byte[] ddsResp, int index, Hashtable fields)
	{
		int size = 0;
		int end = index;

		// the byte at index is already known to be a digit
		while (end<ddsResp.length){
			end++;
			if (end>=ddsResp.length || !Character.isDigit((char)ddsResp[end]))
				break;
		}

		if (end>=ddsResp.length) return end;

		String length = new String(ddsResp,index,end-index);
		size = Integer.parseInt(length);
		
		if (size<=0) return end;	// no value
		
		int start = index+length.length();
		
		while(start<ddsResp.length && 
				'=' != ((char)ddsResp[start]) &&
				'|' != ((char)ddsResp[start]))	++start;
				
		if (index+length.length()==start || start>=ddsResp.length ||	// no field
				'|' == ((char)ddsResp[start]) ||		// no '=', no value
				start+1>=ddsResp.length)			// no value
			return start;
				
		if (size > ddsResp.length-(start+1))		// value runs past end of response
			return ddsResp.length;
				
		String field = new String(ddsResp,index+length.length(),start-(index+length.length()));
		byte[] value = new byte[size];
		System.arraycopy(ddsResp,start+1,value,0,size);
		
		Vector vec;
		if (fields.containsKey(field))
			vec = (Vector)fields.get(field);
		else
			vec = new Vector();
			
		vec.addElement(value);
		fields.put(field,vec);
		
		return (start+size+1);
	}
	
}
