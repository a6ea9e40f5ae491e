/*
 * Chooses and builds the direction message for moving from one route segment to the next. assemble
 * classifies the pair by whether either segment is a ramp, then checks the current segment's signs
 * and angle codes. It builds the matching DirMsgInBetween subclass from a shared distance token
 * and the DOM document and keeps the result in msgRet, which toString later reads.
 */
package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitWithSide;
import com.belrebex.mapproxy.dirmsg.DirMsgInBetween;
import com.belrebex.mapproxy.dirmsg.DirMsgLocalToLocal;
import com.belrebex.mapproxy.dirmsg.DirMsgMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgRamp;
import com.belrebex.mapproxy.dirmsg.DirMsgTurnStreet;
import com.belrebex.mapproxy.dirmsg.DistanceVariableToken;
import com.belrebex.mapproxy.route.routesegment.RoadType;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class SimpleInstruction extends Instruction {

    /**
     * Holds the message from the latest assemble call and stays null until assemble runs.
     */
    private DirMsgInBetween msgRet = null;

    /**
    ------------------------------------------------------------------------
     @function SimpleInstruction::SimpleInstruction
     @param pRoute   <Route>
     @return nothing <undef> constructor for the class
     ----------------------------------------------------------------------- 
    */

    public SimpleInstruction(Route pRoute){

        super(pRoute);
        
        this.msgRet = null;
        
    }// constructor
    
    /**
     ----------------------------------------------------------------------- 
     @function SimpleInstruction::assemble
     @param   pCurr   <RouteSegment>
     @param   pNext   <RouteSegment> 
     @param   pCDom   <DocumentImpl>
     @return <DirMsgInBetween> 

     @comments 
     
     The correct turn message is assembled based on the type of segments 
     
     -----------------------------------------------------------------------
    */

    public DirMsgInBetween assemble (final RouteSegment pCurr, 
				     final RouteSegment pNext,
				     final DocumentImpl pCDom){
        
        final String sCurrName  = pCurr.getSegmentName().toString();
        final String sNextName  = pNext.getSegmentName().toString();
        final RoadType currRType = pCurr.getRoadType (); 
        final RoadType nextRType = pNext.getRoadType (); 
        
        // The distance token is built once from the current segment and passed to whichever
        // message is chosen below.
        final DistanceVariableToken distToNextMsg = formatDistMsg(pCurr,pCDom);
        int nSigns = pCurr.getNumSigns();
        
	// A segment counts as a ramp if its name is "Ramp", ignoring case, or if its road type is
	// ROAD_RAMP, so either test alone sends control to the ramp branch.
	if ((!sNextName.equalsIgnoreCase("Ramp")) && (nextRType.getRoadType() != RoadType.ROAD_RAMP)){
            
            if ((!sCurrName.equalsIgnoreCase("Ramp")) && (currRType.getRoadType() != RoadType.ROAD_RAMP)){
		
         	if(pCurr.getNumSigns() > 0){
		    
                    final String currSign = pCurr.getSignage().getSign(0); 
		    
                    msgRet = new DirMsgLocalToLocal (distToNextMsg,
						     pCurr.getAngles().getTurnAngle (), 
						     currSign, 
						     sNextName,
						     pCDom); 
		    
         	} else {
                    
		    if (Debug.ON){
                        Global.P (3,"Simple.assemble()::formatTurnMessage()");
		    }
		    
		    // With no signs on the current segment, building the message is left to the inherited
		    // formatTurnMessage.
		    msgRet = formatTurnMessage(distToNextMsg,pCurr,pNext,pCDom);
         	}
		
            } else {
		
         	// Coming off a ramp, turn codes 5 and 6 give a street turn and all other codes give a
         	// merge. In Angles.calcTurnAngleCode, a turn angle of 250 degrees is not below 235 but
         	// is below 315, so it gets code 6, and angles from 200 up to just under 315 land here.
         	if ((pCurr.getAngles().getTurnCode() >= 5) && (pCurr.getAngles().getTurnCode() <= 6)){
                    
                    msgRet = new DirMsgTurnStreet (distToNextMsg,
						   pCurr.getAngles().getTurnCode(),
						   sNextName, pCDom);
                    
		} else {
		    
                    msgRet = new DirMsgMerge (distToNextMsg,sNextName,pCDom); 
		}
            }

        } else	{
            
            // Heading onto a ramp, any current type above ROAD_LIMITED_ACCESS (1), such as
            // arterial 2 or local 3, gives a ramp message, while type 1 or lower gives a highway
            // exit.
            if (currRType.getRoadType() > RoadType.ROAD_LIMITED_ACCESS){
            	if (nSigns > 0){
                    // The ramp message takes the last sign while the exit message takes the first,
                    // and an empty string is passed when there are no signs.
                    msgRet = new DirMsgRamp (distToNextMsg, 
					     pCurr.getAngles().getTurnCode(),
					     pCurr.getSignage().getSign(nSigns-1), 
					     pCDom);
		} else {
                    msgRet = new DirMsgRamp (distToNextMsg, 
					     pCurr.getAngles().getTurnCode(),
					     "",
					     pCDom);
		}

            } else {
		
            	if(nSigns > 0){
                    msgRet = new DirMsgHighwayExitWithSide (distToNextMsg,
							    pCurr.getSignage().getSign(0), 
							    pCurr.getAngles().getExitCode(), 
							    pCDom); 
            	} else {
		    
                    msgRet = new DirMsgHighwayExitWithSide (distToNextMsg,
							    "",
							    pCurr.getAngles().getExitCode(), 
							    pCDom); 
		}
            }
        }
	
        return msgRet;
	
    }// assemble
    
    /**
    ------------------------------------------------------------------------
     @function SimpleInstruction::toString ()
     @param <none>
     @return s <String> 

     @comments 
     
     stringify the object

    ------------------------------------------------------------------------
    */

    public String toString (){

        // assemble must run first, because before that msgRet is null and this call throws a
        // NullPointerException.
        return msgRet.toString();
	
    }// toString

}// SimpleInstruction
