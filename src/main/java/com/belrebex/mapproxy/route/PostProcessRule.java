package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.dirmsg.DirMsgArrive;
import com.belrebex.mapproxy.dirmsg.DirMsgExitTo;
import com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndConnectTo;
import com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitAndMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitWithSide;
import com.belrebex.mapproxy.dirmsg.DirMsgKeep;
import com.belrebex.mapproxy.dirmsg.DirMsgLocalConnectionRamp;
import com.belrebex.mapproxy.dirmsg.DirMsgLocalToLocal;
import com.belrebex.mapproxy.dirmsg.DirMsgMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgRamp;
import com.belrebex.mapproxy.dirmsg.DirMsgRoundAbout;
import com.belrebex.mapproxy.dirmsg.DirMsgStreetNameChange;
import com.belrebex.mapproxy.dirmsg.DirMsgSummary;
import com.belrebex.mapproxy.dirmsg.DirMsgTurnStreet;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *PostProcessRule.java
 *	filter duplicated messages
 */

public class PostProcessRule {
    
    /**
     * This method loops through Direction Vector (String) and
     * remove the messages to go to the same street and combine the their distances.
     * u-turn messages such as "make a u-turn to w. el camino real" are kept.
     * @return Vector	Cleaned Direction Message Vector
     * @param msgs  	Direction Message Vector (String) returned from Mapping Provider
     */
    public Vector filterOutRepetitionMessage(Vector msgs) {
		
		if (msgs == null)
			return null;
		
		
		Enumeration enu = msgs.elements();
		int found = 0;
		String[] msgStr = new String[msgs.size()];
		Vector duplicateVect = new Vector();
		String preStreetName = null;
		
		
		// u-turn messages are never treated as duplicates
		String uTurnStrToFilter = "u-turn";
		String currentStreetName = null;
		
						
		// find consecutive messages to the same street
		for (int i = 0; i < msgs.size(); i++) {
		
			msgStr[i] = (String) enu.nextElement();
			
	    // The street name is whatever follows ", " after the last comma. A message with no comma
	    // yields -1 here, so the name is the whole message minus its first character. A comma in
	    // the last position makes substring throw.
	    int lastCommaIndex = msgStr[i].lastIndexOf(",");
			currentStreetName = msgStr[i].substring(lastCommaIndex + 2);
			
			// if streetName is a u-turn msg, don't need to filter
			// only delete the same names not at previous message		
			if ((0 > currentStreetName.toLowerCase().indexOf(uTurnStrToFilter))){
				// Index 0 is never recorded because preStreetName starts null. Names containing
				// "u-turn" in any case are never recorded, yet they still become preStreetName.
				if (currentStreetName.equals(preStreetName)) {
									
					duplicateVect.addElement(Integer.toString(i));
					found = 1;
				} 
			} 
			
			preStreetName = currentStreetName;
	    }
	    
	    // if found duplicate, combine messages;
	    if (found == 0)
	    	return msgs;
	    else {
	    	// Only the indices of repeated messages are passed on. The message at each index is
	    	// dropped and its distance moves to the next message.
	    	return messageHandle(duplicateVect, msgStr, msgs.size());
	    }
	    
	}
	
	/**
     * This method loops through Direction Vector (Object) and
     * remove the messages to go to the same street and combine the their distances.
     * u-turn messages such as "make a u-turn to w. el camino real" are kept.
     * @return Vector	Cleaned Direction Message Vector
     * @param msgs  	Direction Message Vector (Object) returned from Mapping Provider
     */
    public Vector filterOutRepetitionMessageObject(Vector msgs) {
		
		if (msgs == null)
			return null;
		
		
		Enumeration enu = msgs.elements();
		int found = 0;
		String[] msgStr = new String[msgs.size()];
		Vector duplicateVect = new Vector();
		String preStreetName = null;
		
		
		// u-turn messages are never treated as duplicates
		String uTurnStrToFilter = "u-turn";
		String currentStreetName = null;
		
						
		// find consecutive messages to the same street
		for (int i = 0; i < msgs.size(); i++) {
		
			msgStr[i] = enu.nextElement().toString();
			
	    // Same name rule as the string version.
	    int lastCommaIndex = msgStr[i].lastIndexOf(",");
			currentStreetName = msgStr[i].substring(lastCommaIndex + 2);
			
			// if streetName is a u-turn msg, don't need to filter
			// only delete the same names not at previous message		
			if ((0 > currentStreetName.toLowerCase().indexOf(uTurnStrToFilter))){
				if (currentStreetName.equals(preStreetName)) {
									
					duplicateVect.addElement(Integer.toString(i));
					found = 1;
				} 
			} 
			
			preStreetName = currentStreetName;
	    }
	    
	    // if found duplicate, combine messages;
	    if (found == 0)
	    	return msgs;
	    else {
	    	return messageObjectHandle(duplicateVect, msgStr, msgs, msgs.size());
	    }
	    
	}
	
	/**
     * This method loops through Direction Vector (Object) and
     * remove the messages that connect to the same street and combine the their distances.
     * u-turn messages such as "make a u-turn to w. el camino real" are kept.
     * @return Vector	Cleaned Direction Message Vector
     * @param msgs  	Direction Message Vector (Object) returned from Mapping Provider
     */
    public Vector filterOutRedundantMessageObject(Vector msgs) {
		
		if (msgs == null)
			return null;
		
		
		Enumeration enu = msgs.elements();
		int found = 0;
		String[] msgStr = new String[msgs.size()];
		Vector duplicateVect = new Vector();
		String preStreetName = null;
		
		
		// u-turn messages are never treated as duplicates
		String uTurnStrToFilter = "u-turn";
		String currentStreetName = null;
		
						
		// find consecutive messages connecting to the same street
		for (int i = 0; i < msgs.size(); i++) {
		
			msgStr[i] = enu.nextElement().toString();
			
			// Messages without "Connect to" past position 0 are skipped and leave preStreetName as
			// it was, so a match can span them.
			int connectToIndex = msgStr[i].lastIndexOf("Connect to");
			if (connectToIndex > 0) {
				currentStreetName = msgStr[i].substring(connectToIndex + 10);
			
				String curName = currentStreetName.toLowerCase();
				// use the first token that is not a compass direction as the street name
				StringTokenizer st = new StringTokenizer(currentStreetName);
				while (st.hasMoreTokens()) {
					String t = st.nextToken();
					if ( t.trim().equals("N") || t.trim().equals("S") || t.trim().equals("E") || t.trim().equals("W") ) { 
						continue; 
					} else {					
						currentStreetName = t; 
						break;
					}
				}
				// if streetName is a u-turn msg, don't need to filter
				// only delete the same names not at previous message		
				if ((0 > curName.indexOf(uTurnStrToFilter))){
					if (currentStreetName.equals(preStreetName)) {
									
						duplicateVect.addElement(Integer.toString(i));
						found = 1;
					} 
				} 
			
				preStreetName = currentStreetName;
			}
	    }
	    
	    // if found duplicate, combine messages;
	    if (found == 0)
	    	return msgs;
	    else {
	    	return messageObjectHandle(duplicateVect, msgStr, msgs, msgs.size());
	    }
	    
	}
	
	/**
	 * Rebuilds the list without the indices in dupVect. Each dropped message's distance is added
	 * to the next message's "Go" distance. For example, dropping 2 and 3 from six messages keeps
	 * 0, 1, 4 and 5, and message 4 then carries the distances of 2, 3 and 4. msgStr is changed in
	 * place.
	 */
	private Vector messageHandle(Vector dupVect, String[] msgStr, int vectSize)
	{
		if (dupVect == null)
			return null;
			
		int continueWay = 0;
		int startIndex = 0;
		int endIndex = 0;
		int preIndex = 0;
		int nextStart = 0;
		String distance = null;
		boolean disProcess = true;
		boolean firstIndex = true;
			
		Vector vect = new Vector();
		
		Enumeration enu1 = dupVect.elements();
						
		// combine messages and distances, write new message to vector
		while (enu1.hasMoreElements()) {
			String tmp = (String)enu1.nextElement();
			int v = Integer.parseInt(tmp);
			
			// A gap after a run: everything before the run and the message that absorbed it are
			// flushed, then v becomes the new candidate.
			if (disProcess == false && v != preIndex + 1) {
				// a run of consecutive duplicates has ended
				vect = packingMessage(vect, msgStr, nextStart, startIndex, endIndex, endIndex);
				
				// set up variable for restart
				distance = extractDistance(msgStr[v]);
				
				// Messages from nextStart up to the next run are copied untouched by the next
				// flush.
				nextStart = endIndex + 1;
				startIndex = v;
				disProcess = true;
			}
			else {
				
				if (continueWay == 0) {
					startIndex = v;
					distance = extractDistance(msgStr[v]);
					continueWay = 1;
				}
				
				if (v == preIndex + 1 && firstIndex == false) {
					
					String dis = extractDistance(msgStr[v]);
					dis = distanceToken(distance, dis);
										
					// When the run reaches the last message, no later message can absorb it, so
					// that message stays as endIndex.
					if (msgStr.length > (v + 1)) {
						msgStr[v + 1] = addDistance(msgStr[v + 1], dis);
						endIndex = v + 1;
					}
					else {
						msgStr[v] = addDistance(msgStr[v], distance);
						endIndex = v;
					}
					
					// The running sum now lives in msgStr[v + 1]. The next member of the run reads
					// it back from there, so the start distance must not be added a second time.
					distance = null;
					disProcess = false;
				}
				else if (firstIndex == false) {
					String dis = extractDistance(msgStr[startIndex]);
					msgStr[startIndex + 1] = addDistance(msgStr[startIndex + 1], dis);
					endIndex = startIndex + 1;
					
					//adding the msges up previous combined message
					vect = packingMessage(vect, msgStr, nextStart, startIndex, endIndex, endIndex);
					
					// set up variable for restart
					distance = extractDistance(msgStr[v]);
					
					nextStart = endIndex + 1;
					startIndex = v;
					disProcess = true;
				}
			}
			preIndex = v;
			firstIndex = false;
			
		} // while
				
		// The last candidate was a lone duplicate. It is folded into its successor, or kept when
		// it is the final message.
		if (preIndex == startIndex) {
			
			if (vectSize > (startIndex + 1)) {
				String dis = extractDistance(msgStr[startIndex]);
				
				msgStr[startIndex + 1] = addDistance(msgStr[startIndex + 1], dis);
				endIndex = startIndex + 1;
			}
			else {
				endIndex = startIndex;
			}
		}
		
		// The final flush passes vectSize so every message after endIndex is copied too.
		vect = packingMessage(vect, msgStr, nextStart, startIndex, endIndex, vectSize);	
			
		return vect;
		
	}
	
	/**
     * This method loops through Direction Vector (String) and
     * remove the messages become the same street and combine the their distances.
     * a sample: "CA-22 into BEACH BLVD becomes BEACH BLVD"
     * @return Vector	Cleaned Direction Message Vector
     * @param msgs  	Direction Message Vector (String) returned from Mapping Provider
     */

	public Vector filterOutDuplicatesInMessageWithBecomes(Vector msgs) {

		if (msgs == null)
			return null;

		Enumeration enu = msgs.elements();
		Vector tmpVect = new Vector();
		String[] strVal = new String[msgs.size()];

		String preNamePar = null;
		String nameParDupToCompare = null;

		String nameParBecomes = null;

		int becomesEndIndex = 0;
		boolean dupFound = false;

		for (int i = 0; i < msgs.size(); i++) {

			strVal[i] = (String) enu.nextElement();
			// Only the capitalised "Becomes" is matched, and a match at index 0 is ignored.
			int index = strVal[i].indexOf("Becomes");
			if (index > 0 ){
				// The new name follows the 7 characters of "Becomes". The old name runs from after
				// the last comma and its space up to the space before "Becomes". The last comma
				// must come before "Becomes", or substring throws.
				nameParBecomes = this.extractRoadName(strVal[i].substring(index + 7));

				int commaIndex = strVal[i].lastIndexOf(",");
				preNamePar = this.extractRoadName(strVal[i].substring(commaIndex + 2, index - 1));

				// A Becomes for the same road as the previous block keeps the current window
				// instead of restarting it at i + 1.
				if (!nameParBecomes.equals(nameParDupToCompare) && !preNamePar.equals(nameParDupToCompare))
				{
					becomesEndIndex = i + 1;
				}
				dupFound = true;
			}

			if (preNamePar == null || nameParBecomes == null) continue;

			// Each message right after a Becomes that still mentions either name is recorded as a
			// duplicate, and the window moves on. The first message that mentions neither name
			// ends the block.
			if (i == becomesEndIndex)
			{
				int dupshortStartIndex = strVal[i].indexOf(preNamePar);
				int dupLongStartIndex = strVal[i].indexOf(nameParBecomes);

				if ((dupshortStartIndex >= 0) ||
					((dupLongStartIndex >= 0) && (dupLongStartIndex > dupshortStartIndex)))
				{
					tmpVect.addElement(Integer.toString(i));
				}

				if (dupshortStartIndex < 0 && dupLongStartIndex < 0)
				{
					//set them to null to enter the next block
					preNamePar = null;
					nameParBecomes = null;
					nameParDupToCompare = null;
					becomesEndIndex = 0;
				}
				else
					// That means this message goes on and on, go to the next message
					becomesEndIndex++;
			}
			else
				// else they will be recorded index by index
				nameParDupToCompare = nameParBecomes;
		}
		
		// dupFound is set by any Becomes message, even when no later message was recorded.
		if (!dupFound || tmpVect.isEmpty())
		{
			return msgs;
		}
		
		return messageHandle(tmpVect, strVal, msgs.size());
	}

	/**
     * This method loops through Direction Vector (Object) and
     * remove the messages become the same street and combine the their distances.
     * a sample: "CA-22 into BEACH BLVD becomes BEACH BLVD"
     * @return Vector	Cleaned Direction Message Vector
     * @param msgs  	Direction Message Vector (Object) returned from Mapping Provider
     */
	public Vector filterOutDuplicatesInMessageObjectWithBecomes(Vector msgs) {

		if (msgs == null)
			return null;

		Enumeration enu = msgs.elements();
		Vector tmpVect = new Vector();
		String[] strVal = new String[msgs.size()];

		String preNamePar = null;
		String nameParDupToCompare = null;

		String nameParBecomes = null;

		int becomesEndIndex = 0;
		boolean dupFound = false;

		for (int i = 0; i < msgs.size(); i++) {

			strVal[i] = enu.nextElement().toString();
			// Unlike the string version, names here keep their compass tokens, and the later name
			// is searched from the end.
			int index = strVal[i].indexOf("Becomes");
			if (index > 0 ){
				nameParBecomes = strVal[i].substring(index + 7);

				int commaIndex = strVal[i].lastIndexOf(",");
				preNamePar = strVal[i].substring(commaIndex + 2, index - 1);

				if (!nameParBecomes.equals(nameParDupToCompare) && !preNamePar.equals(nameParDupToCompare))
				{
					becomesEndIndex = i + 1;
				}
				dupFound = true;
			}

			if (preNamePar == null || nameParBecomes == null) continue;

			if (i == becomesEndIndex)
			{
				int dupshortStartIndex = strVal[i].indexOf(preNamePar);
				int dupLongStartIndex = strVal[i].lastIndexOf(nameParBecomes);

				if ((dupshortStartIndex >= 0) ||
					((dupLongStartIndex >= 0) && (dupLongStartIndex > dupshortStartIndex)))
				{
					tmpVect.addElement(Integer.toString(i));
				}

				if (dupshortStartIndex < 0 && dupLongStartIndex < 0)
				{
					//set them to null to enter the next block
					preNamePar = null;
					nameParBecomes = null;
					nameParDupToCompare = null;
					becomesEndIndex = 0;
				}
				else
					// That means this message goes on and on, go to the next message
					becomesEndIndex++;
			}
			else
				// else they will be recorded index by index
				nameParDupToCompare = nameParBecomes;
		}
		
		if (!dupFound || tmpVect.isEmpty())
		{
			return msgs;
		}
		
		return messageObjectHandle(tmpVect, strVal, msgs, msgs.size());
	}

	/**
	 * Same run logic as messageHandle, but each combined distance is also stored, in kilometres,
	 * in the kept message object. The message at vectSize - 1 is read in its "Your Destination ...
	 * is in" form. msgObjects is the caller's vector, so its elements are replaced there.
	 */
	private Vector messageObjectHandle(Vector dupVect, String[] msgStr, Vector msgObjects, int vectSize)
	{
		if (dupVect == null)
			return null;
			
		int continueWay = 0;
		int startIndex = 0;
		int endIndex = 0;
		int preIndex = 0;
		int nextStart = 0;
		String dis = null;
		String distance = null;
		boolean disProcess = true;
		boolean firstIndex = true;
			
		Vector vect = new Vector();
		
		Enumeration enu1 = dupVect.elements();
						
		// combine messages and distances, write new message to vector
		while (enu1.hasMoreElements()) {
			String tmp = (String)enu1.nextElement();
			int v = Integer.parseInt(tmp);
			
			if (disProcess == false && v != preIndex + 1) {
				// a run of consecutive duplicates has ended: store its distance in the message object
				String endDis;
				if (endIndex == vectSize - 1)
					endDis = extractFinalDistance(msgStr[endIndex]);
				else
					endDis = extractDistance(msgStr[endIndex]);
				String amount = "0";
				String unit = null;
				int unitIndex;
				// Splits the distance into amount and unit. "Km" is matched before "m" because it
				// contains "m". With no unit the amount stays "0" and the null unit leaves the
				// object unchanged. parseFloat accepts the space left before the unit.
				if ((unitIndex = endDis.indexOf("Miles")) > 0) {
					amount = endDis.substring(0, unitIndex);
					unit = "Miles";
				} else if ((unitIndex = endDis.indexOf("Km")) > 0) {
					amount = endDis.substring(0, unitIndex);
					unit = "Km";
				} else if ((unitIndex = endDis.indexOf("Ft")) > 0) {
					amount = endDis.substring(0, unitIndex);
					unit = "Ft";
				} else if ((unitIndex = endDis.indexOf("m")) > 0) {
					amount = endDis.substring(0, unitIndex);
					unit = "m";
				}
				Object updated = addDistanceToObjects(msgObjects.elementAt(endIndex), Float.parseFloat(amount), unit);
				// Replacing at the same index keeps msgObjects aligned with msgStr.
				msgObjects.removeElementAt(endIndex);
				msgObjects.insertElementAt(updated, endIndex);
				
				vect = packingMessageObjects(vect, msgObjects, nextStart, startIndex, endIndex, endIndex);
				
				// set up variable for restart
				if (v == vectSize - 1)
					distance = extractFinalDistance(msgStr[v]);
				else
					distance = extractDistance(msgStr[v]);
				
				nextStart = endIndex + 1;
				startIndex = v;
				disProcess = true;
			}
			else {
				
				if (continueWay == 0) {
					startIndex = v;
					if (v == vectSize - 1)
						distance = extractFinalDistance(msgStr[v]);
					else
						distance = extractDistance(msgStr[v]);
					continueWay = 1;
				}
				
				if (v == preIndex + 1 && firstIndex == false) {
					
					if (v == vectSize - 1)
					{
						// The arrival adds its own distance in addDistanceToObjects, so only the
						// run folded into it is kept; a longer run's sum is already in dis.
						if (distance != null)
							dis = distance;
					}
					else
					{
						dis = distanceToken(distance, extractDistance(msgStr[v]));
					}
										
					if (msgStr.length > (v + 1)) {
						msgStr[v + 1] = addDistance(msgStr[v + 1], dis);
						endIndex = v + 1;
					}
					else {
						endIndex = v;
					}
					
					distance = null;
					disProcess = false;
				}
				else if (firstIndex == false) {
					if (startIndex == vectSize - 1)
						dis = extractFinalDistance(msgStr[startIndex]);
					else
						dis = extractDistance(msgStr[startIndex]);
					msgStr[startIndex + 1] = addDistance(msgStr[startIndex + 1], dis);
					endIndex = startIndex + 1;
					
					// store the combined distance in the message object
					String endDis;
					if (endIndex == vectSize - 1)
						endDis = extractFinalDistance(msgStr[endIndex]);
					else
						endDis = extractDistance(msgStr[endIndex]);
					String amount = "0";
					String unit = null;
					int unitIndex;
					if ((unitIndex = endDis.indexOf("Miles")) > 0) {
						amount = endDis.substring(0, unitIndex);
						unit = "Miles";
					} else if ((unitIndex = endDis.indexOf("Km")) > 0) {
						amount = endDis.substring(0, unitIndex);
						unit = "Km";
					} else if ((unitIndex = endDis.indexOf("Ft")) > 0) {
						amount = endDis.substring(0, unitIndex);
						unit = "Ft";
					} else if ((unitIndex = endDis.indexOf("m")) > 0) {
						amount = endDis.substring(0, unitIndex);
						unit = "m";
					}
					Object updated = addDistanceToObjects(msgObjects.elementAt(endIndex), Float.parseFloat(amount), unit);
					msgObjects.removeElementAt(endIndex);
					msgObjects.insertElementAt(updated, endIndex);
					
					//adding the msges up previous combined message
					vect = packingMessageObjects(vect, msgObjects, nextStart, startIndex, endIndex, endIndex);
					
					// set up variable for restart
					if (v == vectSize - 1)
						distance = extractFinalDistance(msgStr[v]);
					else
						distance = extractDistance(msgStr[v]);
					
					nextStart = endIndex + 1;
					startIndex = v;
					disProcess = true;
				}
			}
			preIndex = v;
			firstIndex = false;
			
		} // while
				
		if (preIndex == startIndex) {
			
			if (msgObjects.size() > (startIndex + 1)) {
				if (startIndex == vectSize - 1)
					dis = extractFinalDistance(msgStr[startIndex]);
				else
					dis = extractDistance(msgStr[startIndex]);
				
				msgStr[startIndex + 1] = addDistance(msgStr[startIndex + 1], dis);
				endIndex = startIndex + 1;
			}
			else {
				endIndex = startIndex;
			}
		}
		
		// store the last combined distance in its message object
		String endDis;
		// For the final message, only a sum folded into it in this pass is used.
		if (endIndex == vectSize - 1) {
			if (dis != null && endIndex != startIndex)
				endDis = dis;
			else
				endDis = "0";
		} else {
			endDis = extractDistance(msgStr[endIndex]);
		}
		String amount = "0";
		String unit = null;
		int unitIndex;
		if ((unitIndex = endDis.indexOf("Miles")) > 0) {
			amount = endDis.substring(0, unitIndex);
			unit = "Miles";
		} else if ((unitIndex = endDis.indexOf("Km")) > 0) {
			amount = endDis.substring(0, unitIndex);
			unit = "Km";
		} else if ((unitIndex = endDis.indexOf("Ft")) > 0) {
			amount = endDis.substring(0, unitIndex);
			unit = "Ft";
		} else if ((unitIndex = endDis.indexOf("m")) > 0) {
			amount = endDis.substring(0, unitIndex);
			unit = "m";
		}
		Object updated = addDistanceToObjects(msgObjects.elementAt(endIndex), Float.parseFloat(amount), unit);
		msgObjects.removeElementAt(endIndex);
		msgObjects.insertElementAt(updated, endIndex);
		
		vect = packingMessageObjects(vect, msgObjects, nextStart, startIndex, endIndex, vectSize);	
			
		return vect;
		
	}
	
	/**
	 * Appends msgStr[nextS..startI-1], then msgStr[endI], then msgStr[endI+1..endIndex-1]. Indices
	 * startI..endI-1 are the dropped run. Mid-list callers pass endIndex equal to endI, so no tail
	 * is copied. A run starting at 0 also keeps message 0.
	 */
	private Vector packingMessage(Vector v, String[] msgStr, int nextS, int startI, int endI, int endIndex)
	{
		for (int j = nextS; j < startI; j++) {
			
			v.addElement(msgStr[j]);
		}
		if (startI == 0) {
			v.addElement(msgStr[startI]);
		}
		v.addElement(msgStr[endI]);
		for (int j = endI + 1; j < endIndex; j++) {
			v.addElement(msgStr[j]);
		}
		return v;
	}
	
	/**
	 * Same layout as packingMessage, taking elements from the message objects instead of the
	 * strings.
	 */
	private Vector packingMessageObjects(Vector v, Vector msgObjs, int nextS, int startI, int endI, int endIndex)
	{
		for (int j = nextS; j < startI; j++) {
			
			v.addElement(msgObjs.elementAt(j));
		}
		if (startI == 0) {
			v.addElement(msgObjs.elementAt(startI));
		}
		v.addElement(msgObjs.elementAt(endI));
		for (int j = endI + 1; j < endIndex; j++) {
			v.addElement(msgObjs.elementAt(j));
		}
		return v;
	}
	
	
	/**
	 * Returns the trimmed text between the first "Go" and the first comma. For example, "Go 0.4
	 * Miles, Turn Right To W 67TH ST" gives "0.4 Miles". Returns "0" when either marker is
	 * missing.
	 */
	private String extractDistance(String msg) {
		
		if (msg == null)
			return null;
			
		int goPos = msg.indexOf("Go");
		int commaPos = msg.indexOf(",");
		String distance = "0";
		
		if (goPos >= 0 && commaPos >= 0) {
			
			distance = msg.substring(goPos + 2, commaPos).trim();
			
			return distance;
		}
		else
			return "0";
	}
	
	/**
	 * Reads the distance between "is in" and the unit. For example, "Your Destination is in 0.3
	 * Miles" gives "0.3 Miles". Units are tried in the order Miles, Ft, Km, m. Returns "0" without
	 * "Your Destination" or a unit.
	 */
	private String extractFinalDistance(String msg) {
		
		if (msg == null)
			return null;
			
		int destPos = msg.indexOf("Your Destination");
		int isInPos = msg.indexOf("is in");
		int imperialUnitPos = msg.indexOf("Miles");
		int metricUnitPos = 0;
		boolean isMiles = false;
		boolean isKm = false;
		boolean isFt = false;
		String distance = "0";
		
		if (imperialUnitPos < 0) {
			imperialUnitPos = msg.indexOf("Ft");
		} else isMiles = true;
		
		if (imperialUnitPos < 0) 
		{
			metricUnitPos = msg.indexOf("Km");
			if (metricUnitPos < 0) metricUnitPos = msg.indexOf("m");
			else isKm = true;
		} else isFt = true;
		
		if (destPos < 0)
			return "0";
		else if (imperialUnitPos < 0 && metricUnitPos < 0)
			return "0";
		else
		{
			// isFt is also set when Miles matched; isMiles is tested first, so Miles still wins.
			if (isMiles)
			{
				distance = msg.substring(isInPos + 5, imperialUnitPos).trim();
				distance += " Miles";
			}
			else if (isFt)
			{
				distance = msg.substring(isInPos + 5, imperialUnitPos).trim();
				distance += " Ft";
			}
			else if (isKm)
			{
				distance = msg.substring(isInPos + 5, metricUnitPos).trim();
				distance += " Km";
			}
			else
			{
				distance = msg.substring(isInPos + 5, metricUnitPos).trim();
				distance += " m";
			}
			
			return distance;
		}
	}
	
	/**
	 * Rewrites msg as "Go " + summed distance + the rest from the first comma. For example, "Go
	 * 0.5 Miles, Turn Left" plus "0.25 Miles" gives "Go 0.75 Miles, Turn Left". Messages without
	 * "Go" are returned unchanged; one with "Go" but no comma makes substring throw.
	 */
	private String addDistance(String msg, String distance) {
		
		if (msg == null)
			return null;
		
		if (distance == null)
			return msg;
			
		int goPos = msg.indexOf("Go");
		int commaPos = msg.indexOf(",");
		
		if (goPos < 0)
			return msg;
		
		int sizeOfMsg = msg.length();
		String part2 = msg.substring(commaPos, sizeOfMsg); 
		String part1 = msg.substring((goPos + 2), commaPos);
		
		String newDis = distanceToken(part1, distance);
		
		msg = "Go ";
		msg += newDis;
		msg += part2;
		
		return msg;
	}
	
	/*
	* Adds two distances. The second distance is converted to the unit of the first;
	* the sum switches to the other unit when it crosses the unit threshold.
	*/
	private String distanceToken(String dis1, String dis2) {
		
		if (dis1 == null && dis2 == null)
			return null;
			
		if (dis1 == null) {
			return dis2;
		}
		
		if (dis2 == null) {
			return dis1;
		}
		
		float firstValue = 0;
		float secondValue = 0;

		int firstI;
		int secondI;
		String distance = null;
		
		// Units are found with > 0, so a number must come before the unit. "Km" is tested before
		// "m" because it contains "m".
		if (dis1.indexOf("Miles") > 0) {
			firstI = dis1.indexOf("Miles");
			if (dis2.indexOf("Miles") > 0) {
				secondI = dis2.indexOf("Miles");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				distance = Float.toString(firstValue + secondValue);
				return distance + " Miles";
			}
			else if (dis2.indexOf("Ft") >= 0) {
				secondI = dis2.indexOf("Ft");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				secondValue = secondValue / 5280;
				firstValue = firstValue + secondValue;
				// Totals under 0.1 Miles are reported in feet. For example, 0.02 Miles plus 264 Ft
				// gives about 370 Ft.
				if (firstValue < 0.1)
				{
					firstValue = (float)(firstValue * 5280.0);
					distance = Float.toString(firstValue);
					return distance + " Ft";
				}
				distance = Float.toString(firstValue);
				return distance + " Miles";
			}
			else {
				// A second distance in an unrelated unit, such as Km, is dropped and the first is
				// returned unchanged.
				return dis1;
			} 
		}
		else if (dis1.indexOf("Km") > 0) {
			firstI = dis1.indexOf("Km");
			if (dis2.indexOf("Km") > 0) {
				secondI = dis2.indexOf("Km");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				distance = Float.toString(firstValue + secondValue);
				return distance + " Km";
			}
			else if (dis2.indexOf("m") >= 0) {
				secondI = dis2.indexOf("m");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				secondValue = secondValue / 1000;
				firstValue = firstValue + secondValue;
				// For example, 0.5 Km plus 500 m gives 1.0 Km. Totals under 0.1 Km are reported in
				// metres.
				if (firstValue < 0.1)
				{
					firstValue = (float)(firstValue * 1000.0);
					distance = Float.toString(firstValue);
					return distance + " m";
				}
				distance = Float.toString(firstValue);
				return distance + " Km";
			}
			else {
				return dis1;
			}
		}
		else if (dis1.indexOf("Ft") > 0) {
			firstI = dis1.indexOf("Ft");
			if (dis2.indexOf("Ft") > 0) {
				secondI = dis2.indexOf("Ft");
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
			}
			else if (dis2.indexOf("Miles") >= 0) {
				secondI = dis2.indexOf("Miles");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				secondValue = 5280 * secondValue;
			} else {
				return dis1;
			}
			
			firstValue = firstValue + secondValue;
			// Feet totals above 5280 switch to miles. For example, 3000 Ft plus 3000 Ft gives
			// about 1.136 Miles.
			if (firstValue > 5280) {
				firstValue = (float)(firstValue / 5280.0);
				distance = Float.toString(firstValue);
				return distance + " Miles";
			} else {
				distance = Float.toString(firstValue);
				return distance + " Ft";
			}
		}
		else if (dis1.indexOf("m") > 0) {
			firstI = dis1.indexOf("m");
			if (dis2.indexOf("m") > 0) {
				secondI = dis2.indexOf("m");
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
			}
			else if (dis2.indexOf("Km") >= 0) {
				secondI = dis2.indexOf("Km");
				
				firstValue = Float.parseFloat(dis1.substring(0, firstI).trim());
				secondValue = Float.parseFloat(dis2.substring(0, secondI).trim());
				
				secondValue = 1000 * secondValue;
			} else {
				return dis1;
			}
			
			firstValue = firstValue + secondValue;
			// Metre totals above 1000 switch to kilometres. For example, 600 m plus 600 m gives
			// 1.2 Km.
			if (firstValue > 1000) {
				firstValue = (float)(firstValue / 1000.0);
				distance = Float.toString(firstValue);
				return distance + " Km";
			} else {
				distance = Float.toString(firstValue);
				return distance + " m";
			}
		}
		else {
			// An unrecognised first unit yields null.
			return null;
		}
	}
	
	/**
	 * Converts distance to kilometres and sets it on the message: Miles times 1.609344, Ft divided
	 * by 5280 then times 1.609344, m divided by 1000, Km as is. For example, 5280 Ft becomes
	 * 1.609344. A null unit returns the object untouched. Classes are matched exactly, so
	 * subclasses and other types come back unchanged.
	 */
	private Object addDistanceToObjects(Object msgObj, float distance, String unit) {

		if (msgObj == null)
			return null;
		
		if (null == unit)
			return msgObj;
		
		// convert the distance to kilometres
		if (unit.equals("Miles"))
		{
			distance = (float)(distance * 1.609344);
		}
		
		if (unit.equals("Ft"))
		{
			distance = (float)((float)(distance / 5280.0) * 1.609344);
		}
		
		if (unit.equals("m"))
		{
			distance = (float)(distance / 1000.0);
		}
		
		if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgStreetNameChange")) {
			DirMsgStreetNameChange dm = (DirMsgStreetNameChange)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgExitTo")) {
			DirMsgExitTo dm = (DirMsgExitTo)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndConnectTo")) {
			DirMsgFollowSignAndConnectTo dm = (DirMsgFollowSignAndConnectTo)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndMerge")) {
			DirMsgFollowSignAndMerge dm = (DirMsgFollowSignAndMerge)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitWithSide")) {
			DirMsgHighwayExitWithSide dm = (DirMsgHighwayExitWithSide)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgKeep")) {
			DirMsgKeep dm = (DirMsgKeep)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgLocalConnectionRamp")) {
			DirMsgLocalConnectionRamp dm = (DirMsgLocalConnectionRamp)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgMerge")) {
			DirMsgMerge dm = (DirMsgMerge)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgRamp")) {
			DirMsgRamp dm = (DirMsgRamp)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgRoundAbout")) {
			DirMsgRoundAbout dm = (DirMsgRoundAbout)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgSummary")) {
			DirMsgSummary dm = (DirMsgSummary)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgTurnStreet")) {
			DirMsgTurnStreet dm = (DirMsgTurnStreet)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitAndMerge")) {
			DirMsgHighwayExitAndMerge dm = (DirMsgHighwayExitAndMerge)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgLocalToLocal")) {
			DirMsgLocalToLocal dm = (DirMsgLocalToLocal)msgObj;
			
			dm.changeDistance(distance);
			return dm;
		}
		else if (isCorrectClass(msgObj, "com.belrebex.mapproxy.dirmsg.DirMsgArrive")) {
			// An arrival message keeps its own distance: it is converted from Miles or Ft and
			// added. For any other unit it is not added.
			DirMsgArrive dm = (DirMsgArrive)msgObj;
			
			if (dm.getDistanceToken().getUit().equals("Miles"))
			{
				distance = (float)(distance + 1.609344 * dm.getDistanceToken().getDistance());
			}
			else if (dm.getDistanceToken().getUit().equals("Ft"))
			{
				distance = (float)(distance + 1.609344 * dm.getDistanceToken().getDistance()/5280.0);
			}
			dm.changeDistance(distance);
			return dm;
		}
		else
			return msgObj;
	}
	
	

	/**
	 * Compares the exact runtime class, not instanceof. A failed lookup, or a null o, is printed
	 * and counts as no match.
	 */
	private boolean isCorrectClass(Object  o, String name) {
	try {
	   if( o.getClass() == Class.forName( name) )
	   {
	      return true;
	   } else {
	      return false;
	      }
	     } catch( Exception  e ) 
	   {
	   		System.out.println("Class not found: " + e);
	     	return false;
	   }
	}
	
	/**
	 * Joins the tokens that are not N, S, E or W, separated by spaces. For example, "W 67TH
	 * ST" gives "67TH ST".
	 */
	private String extractRoadName(String name)
	{
		if (name == null)
			return null;
			
		String roadName = "";
		
		// drop compass direction tokens
		StringTokenizer st = new StringTokenizer(name);
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if ( t.trim().equals("N") || t.trim().equals("S") || t.trim().equals("E") || t.trim().equals("W") ) { 
				continue; 
			} else {					
				roadName += t; 
				roadName += " ";
			}
		}
		
		if (roadName != null)
			return roadName.trim();
		else
			return name;
	}
	
	
	

    /**
     * Prints the string filter's output for a sample route.
     */
    public static void main (String[] args) {
		PostProcessRule pp = new PostProcessRule();
		Vector messages= new Vector();
		
		String temp = "Start from CENTRAL PARK W and Head South West Toward W 74TH ST";
	    messages.addElement(temp);
		temp = "Go 0.4 Miles, Turn Right To W 67TH ST";
		messages.addElement(temp);
		temp = "Go 0.2 Miles, Turn Left To COLUMBUS AVE";
		messages.addElement(temp);
		
		temp= "Go 2.2 Miles, connect to I-80 WEST";
		messages.addElement(temp);
		temp= "Go 25.2 Miles, connect to I-80 WEST";
		messages.addElement(temp);
		
		temp= "Go 528. Ft, connect to I-80 WEST";
		messages.addElement(temp);
		
		temp= "Go 32.2 Miles, connect to I-80 WEST";
		messages.addElement(temp);
		
		temp= "Go 2.2 Miles, connect to I-215 WEST";
		messages.addElement(temp);
		temp= "Go 312.2 Miles, connect to I-75 WEST";
		messages.addElement(temp);
		temp= "Go 2.2 Miles, connect to I-75 WEST";
		messages.addElement(temp);
		temp = "Go 12.2 Miles, connect to I-205 WEST";
		messages.addElement(temp);
		
		temp = "Go 10.3 Miles, make a u-turn to w. el camino real";
		messages.addElement(temp);
		
		temp = "Go 10.3 Miles, make a U-Turn to w. el camino real";
		messages.addElement(temp);
		
		temp = "Go 2.2 miles, connect to I-215 WEST";
		messages.addElement(temp);
		 
		Enumeration enu = pp.filterOutRepetitionMessage(messages).elements();
	 
		while (enu.hasMoreElements()) {
			 System.out.println("*******Message: " + (String)enu.nextElement());
		}
		 
	}
	
	
	

}
