/*
 * Builds one direction message for a stretch of route segments merged into a single instruction,
 * chosen by the combine flag of the segment after the current one. Directions.getNextMessage
 * creates an instance per stretch, seeds the inherited index with setIndex, calls assemble, then
 * reads back getAccumulatedDistance and getIndex. Each branch of assemble walks forward through
 * the route with one of two walk methods. A walk advances the shared index, adds each passed
 * segment's raw distance to the distance field, and stops at the first segment whose combine flag
 * equals a barrier code. That barrier segment's name and begin angle then shape the message.
 */
package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndConnectTo;
import com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgHighwayExitAndMerge;
import com.belrebex.mapproxy.dirmsg.DirMsgInBetween;
import com.belrebex.mapproxy.dirmsg.DirMsgInBetweenWithExitSign;
import com.belrebex.mapproxy.dirmsg.DirMsgLocalToLocal;
import com.belrebex.mapproxy.dirmsg.DirMsgRoundAbout;
import com.belrebex.mapproxy.dirmsg.DirMsgStreetNameChange;
import com.belrebex.mapproxy.dirmsg.DirMsgTurnStreet;
import com.belrebex.mapproxy.dirmsg.DistanceVariableToken;
import com.belrebex.mapproxy.route.routesegment.Angles;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.util.Global;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Complex direction, includes several segments 
 * 
 * 
 */
public class ComboInstruction extends Instruction {
    /**
     * Sum of raw distances for this instruction: curRSeg plus every segment a walk steps past. The
     * barrier segment a walk returns is not included. Reset at the start of each assemble.
     */
    double distance = 0.0;
 
    public ComboInstruction(Route x_route) 
    {
        super(x_route);
    }
    
    /**
     * Returned in the segments' raw units; Directions adds it unchanged to its own running total.
     */
    public double getAccumulatedDistance()
    {
    	return distance;
    }
	
    /**
     * Expects curRSeg at the current index and comboRSeg right after it, as Directions passes
     * them. In every walking branch the index ends on the last merged segment, so the caller's own
     * increment lands on the barrier segment. Returns null when the flag matches no branch (below
     * 11, 13 to 20, above 23), and also when an intersection folds into the next segment.
     */
    public DirMsgInBetween assemble(RouteSegment curRSeg, RouteSegment comboRSeg, DocumentImpl docOwner) {
        DirMsgInBetween inBetweenDirMsg = null;
        RouteSegment nextRSeg = null;
        
        // Cleared so that reusing the object does not carry over a previous stretch's distances.
        distance = 0.0;
        // Distance starts from curRSeg; the walks below add each segment they pass.
        distance += curRSeg.getRawDistance();
        
        // Built from curRSeg before any walk moves the index.
        DistanceVariableToken distMsg = formatDistMsg(curRSeg, docOwner);
        
        // Flags 21 to 23 walk to barrier 0, flag 11 (intersection) walks to barrier 1, and flag 12
        // (rotary) walks to barrier 2.
        if ( comboRSeg.getCombineFlag() >= 21 ) {
            if ( Debug.ON )
            {
                Global.P( 3, "ComboInst::assemble()::Segment Combine Begin, i = " + ( m_idx + 1 ) );
                Global.P( 3, " Combine Begin Limited Access " );
            }

            /* Combine RouteSegments */
            if ( comboRSeg.getCombineFlag() == 21 ) {
                // Flag 21 hands off both the walk and the message. The walk runs on this instance,
                // so it still adds to this object's distance field.
                inBetweenDirMsg = this.processLimitedAccess( curRSeg, comboRSeg, docOwner );    
            } else if ( comboRSeg.getCombineFlag() == 22 ) {
                /* Phase 1 ||||||||||||||||||||||||||||||||||||||||||||||||||
                 * Continue from the current seg to combine the following
                 * limited access segments together
                 * || Phase 1 ||||||||||||||||||||||||||||||||||||||||||||||||| */
                
                nextRSeg = this.progressOnComboSeg( comboRSeg, 0, new Vector() );                                

                if ( Debug.ON )
                {
                    Global.P( 3, "     Segment Combine End,   i = " + ( m_idx + 1 ) );
                }
                
                /* Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||||||
                 * Calc turn angle
                 * || Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||| */ 
                /* FROM the last Seg Combo to the begin Angle of the next RSeg */
                RouteSegment lastSegOfComboRSeg = route.getSegmentAt( m_idx );
                    
                // The walk leaves the index on the last merged segment, so the turn is measured
                // from that segment to the barrier segment's begin angle. The result is stored on
                // that segment's Angles and read back through getTurnAngle in the local-street
                // branch.
                lastSegOfComboRSeg.getAngles().calcTurnAngleCode( 
                	                                            nextRSeg.getAngles().getBeginAngle() );                

                /* Phase 3 
                 * Compose DirMsg */
                if ( nextRSeg.getRoadType().getRoadType() == 1 ) { 
                    // Road type code 1 on the barrier segment selects a follow-sign-and-merge
                    // message. Any other code gives a local-to-local message that uses the turn
                    // angle just computed.
                    if ( curRSeg.getNumSigns() > 0 ) {
                        // When the first sign equals the barrier segment's raw name, an empty sign
                        // is passed instead of repeating it. Only sign 0 is consulted.
                        if ( curRSeg.getSignage().isSignageEquals( 
                        		nextRSeg.getSegmentName().getRawSegmentName() ) ) { 
                            // This turn code is curRSeg's as already stored, not the one just
                            // computed for the last merged segment.
                            inBetweenDirMsg = new DirMsgFollowSignAndMerge( distMsg, 
                                curRSeg.getAngles().getTurnCode(), "", 
                                nextRSeg.getSegmentName().toString(), docOwner );
                            
                        } else {
                            inBetweenDirMsg = new DirMsgFollowSignAndMerge( distMsg, 
                                curRSeg.getAngles().getTurnCode(), 
                                curRSeg.getSignage().getSign( 0 ),
                                nextRSeg.getSegmentName().toString(), docOwner );
                        }
                    } else {
                        inBetweenDirMsg = new DirMsgFollowSignAndMerge( distMsg, 
                            curRSeg.getAngles().getTurnCode(), 
                            "",
                            nextRSeg.getSegmentName().toString(), docOwner );
                    }
                } else {                    
                    if ( curRSeg.getNumSigns() > 0 ) {
                        // Only the first sign is used; any further signs on curRSeg are ignored.
                        String sign = curRSeg.getSignage().getSign( 0 );
                                                
                        inBetweenDirMsg = new DirMsgLocalToLocal( 
                                                distMsg, 
                                                lastSegOfComboRSeg.getAngles().getTurnAngle(), 
                                                sign,
                                                nextRSeg.getSegmentName().toString(), docOwner );                        
                    } else {
                        inBetweenDirMsg = new DirMsgLocalToLocal( 
                                                distMsg, 
                                                lastSegOfComboRSeg.getAngles().getTurnAngle(), 
                                                "",
                                                nextRSeg.getSegmentName().toString(), docOwner );
                    }
                }
            } else if ( comboRSeg.getCombineFlag() == 23 ) { /* On Exit */
                // Same walk to barrier 0 as flag 22, but the message always carries an empty sign
                // and ignores road type.
                nextRSeg = this.progressOnComboSeg( comboRSeg, 0, new Vector() );                                

                if ( Debug.ON )
                {
                    Global.P( 3, "     Segment Combine End,   i = " + ( m_idx + 1 ) );
                }

                /* Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||||||
                 * Calc turn angle
                 * || Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||| */ 
                /* FROM the last Seg Combo to the begin Angle of the next RSeg */
                RouteSegment lastSegOfComboRSeg = route.getSegmentAt( m_idx );
                    
                lastSegOfComboRSeg.getAngles().calcTurnAngleCode( 
                	                                            nextRSeg.getAngles().getBeginAngle() );                

                /* Phase 3 
                 * Compose DirMsg */
                inBetweenDirMsg = new DirMsgFollowSignAndMerge( distMsg, 
                    curRSeg.getAngles().getTurnCode(), 
                    "",
                    nextRSeg.getSegmentName().toString(), docOwner );

            } 
       } else if ( comboRSeg.getCombineFlag() == 11 ) {
            if ( Debug.ON )
            {
                Global.P( 3, " ---> Intersection Combine Begin, i= " + ( m_idx + 1 ) );
            }

            /* Continue to start from curSeg+1 to combine together */
            nextRSeg = this.progressOnComboSeg( comboRSeg, 1, new Vector() );
            
            if ( Debug.ON )
            {
                Global.P( 3, "     Intersection Combine End,   i= " + ( m_idx + 1 ) );
            }

            /* Calc turn code between curRSeg and Final RSeg */
            curRSeg.getAngles().calcTurnAngleCode( nextRSeg.getAngles().getBeginAngle() );
            // Read back after calcTurnAngleCode ran on curRSeg itself, so the code spans from the
            // start of the intersection to the barrier segment's begin angle.
            int turnCode = curRSeg.getAngles().getTurnCode();
            
            String oldStreet = curRSeg.getSegmentName().toString();
            String newStreet = nextRSeg.getSegmentName().toString();
            
            // Same street with a turn code of 2 or below, or 5 and above: no message is produced.
            // curRSeg's distance is folded into nextRSeg so that a later message covers it, and
            // taken back out of this instruction's total, which counted it at the start.
            if ( ( oldStreet.equals( newStreet ) ) && ( turnCode <= 2 || turnCode >= 5 ) ) {
                distance -= curRSeg.getRawDistance();
                nextRSeg.accumulateRawDistance( curRSeg.getRawDistance() );
                inBetweenDirMsg = null;                

            } else {
                // Codes 0 and the last index of the web turn string table both give a name-change
                // message; every other code names a turn onto the new street. Reaching here with
                // equal names means the code was 3 or 4.
                if ( turnCode == 0 || turnCode == Angles.strTurnStringTableWeb.length - 1 ) {
                    inBetweenDirMsg = new DirMsgStreetNameChange( distMsg, 
                                                                  oldStreet,
                                                                  newStreet, docOwner );
                } else {
                    inBetweenDirMsg = new DirMsgTurnStreet( distMsg, turnCode, newStreet, docOwner );
                }
            } 
        } else if ( comboRSeg.getCombineFlag() == 12 ) {
            if ( Debug.ON )
            {
                Global.P( 3, "     Rotary Combine Begin, i= " + ( m_idx + 1 ) );
            }

            /* Continue to start from curSeg+1 to combine together */
            nextRSeg = this.progressOnComboSeg( comboRSeg, 2, new Vector() );
            
            if ( Debug.ON )
            {
                Global.P( 3, "     Rotary Combine End,   i= " + ( m_idx + 1 ) );
            }

            // The count comes from comboRSeg's cross-street getNumNext value; the barrier segment
            // supplies only the street name.
            inBetweenDirMsg = new DirMsgRoundAbout( 
                                                   distMsg, 
                                                   comboRSeg.getSegmentCrossStreet().getNumNext(),
                                                   nextRSeg.getSegmentName().toString(), docOwner );
        }
        return inBetweenDirMsg;
    }
        
    /**
     * Handles flag 21. It walks to barrier 0, collecting every passed sign into vExitSign, then
     * turns from the last merged segment to the barrier segment. A barrier road type of 1 gives a
     * connect message; any other type gives a highway-exit-and-merge message. Both carry the
     * collected signs and curRSeg's first sign as branch signage.
     */
    private DirMsgInBetween processLimitedAccess( RouteSegment curRSeg, RouteSegment comboRSeg, DocumentImpl docOwner )
    {
        RouteSegment nextRSeg = null;
        DirMsgInBetweenWithExitSign inBetweenDirMsg = null;
        // Filled by the walk with every sign of each passed segment, in route order. Duplicates
        // are kept.
        Vector vExitSign = new Vector();
        Vector vIntermediateSign = new Vector();
        
        DistanceVariableToken distMsg = formatDistMsg(curRSeg, docOwner);
        
        /* Get all of the exit signage in between combo segs */ 
        nextRSeg = this.progressLimitedAccessComboSeg( curRSeg, comboRSeg, 0, vExitSign, vIntermediateSign, docOwner );

        /* Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||||||
         * Calc turn angle
         * || Phase 2 |||||||||||||||||||||||||||||||||||||||||||||||| */ 
        /* FROM the last Seg Combo to the begin Angle of the next RSeg */
        RouteSegment lastSegOfComboRSeg = route.getSegmentAt( m_idx );
            
        lastSegOfComboRSeg.getAngles().calcTurnAngleCode( 
            		                                    nextRSeg.getAngles().getBeginAngle() );                

        // Stays empty when curRSeg has no signs, so both messages get a non-null string.
        String branchSignage = "";
        
        if ( curRSeg.getNumSigns() > 0 ) {
            branchSignage = curRSeg.getSignage().getSign( 0 );
        }
        /* Phase 3 
         * Compose DirMsg */
        if ( nextRSeg.getRoadType().getRoadType() == 1 ) {
            // Don't take vExitSign string and append it with branchSignage
            inBetweenDirMsg = new DirMsgFollowSignAndConnectTo( distMsg, 
                                                                branchSignage,
                                                                nextRSeg.getSegmentName().toString(),
                                                                vExitSign, docOwner );

        } else { /* Merge onto a local street */
            // Uses the turn angle just stored on the last merged segment.
            inBetweenDirMsg = new DirMsgHighwayExitAndMerge( distMsg,
                                                             branchSignage,  
                                                             lastSegOfComboRSeg.getAngles().getTurnAngle(), 
                                                             nextRSeg.getSegmentName().toString(),
                                                             vExitSign, docOwner );
        }
        
        return inBetweenDirMsg;
    }
    
    /**
     * Walks like progressOnComboSeg, but reads the sign count through getSignage() and writes into
     * inSign. Signs come from each passed segment, starting with the one given as nextRSeg, and
     * never from the returned barrier segment.
     */
    private RouteSegment progressLimitedAccessComboSeg( 
           	                                             RouteSegment curRSeg, 
            	                                          RouteSegment nextRSeg, 
		                                                  int iBarrierCode, Vector inSign, Vector inIntermediateSign, DocumentImpl docOwner )
    {
        /* To put this sequence of RouteSegments together */
        int k = 0;
        RouteSegment preRSeg = null;

        try {            
            // The do-while always takes at least one step, so the segment passed in is always
            // counted and the index always moves before the barrier test.
            do {
                m_idx ++;

                preRSeg   = nextRSeg;
                nextRSeg = route.getSegmentAt( m_idx + 1 );

                /* Collect the signage passed while approaching the exit */
                if ( ( k=preRSeg.getSignage().getNumSigns() ) > 0 ) {
                    for ( int i = 0; i < k; i ++ ) {
                            inSign.addElement( preRSeg.getSignage().getSign( i ) );
                    }
                }
                // Added only after the lookup of the following segment has succeeded, so a step
                // that fails that lookup counts nothing.
                distance += preRSeg.getRawDistance();
            } while ( nextRSeg.getCombineFlag() != iBarrierCode );            
        } catch ( ArrayIndexOutOfBoundsException e ) {
            // The route ran out before a barrier segment was found. The walk steps back one
            // segment and returns the route's last segment as the next one.
            m_idx --;
            // Example with 6 segments: the index reaches 5 and the lookup of 6 throws. The index
            // drops back to 4 and segment 5 is returned, uncounted in distance, just as a found
            // barrier segment would be.
            nextRSeg = route.getSegmentAt( m_idx + 1 );
        }
        
        return nextRSeg;
    }
    
    
    /**
     * Walks forward from nextRSeg, the first merged segment, until the following segment's combine
     * flag equals iBarrierCode. Along the way it collects every sign into vTmpSign and adds each
     * passed segment's distance, then returns the barrier segment.
     */
    private RouteSegment progressOnComboSeg( RouteSegment nextRSeg, int iBarrierCode, Vector vTmpSign ) {
        /* To put this sequence of RouteSegments together */
        int k = 0;
        RouteSegment preRSeg = null;
        
        // Loop until no next segment in combined segment (flag equals iBarrierCode)
        try {
            do {
                // Example: entering with the index at 3, this step sets it to 4, treats segment 4
                // as passed and looks at 5. If segment 5 carries the barrier flag, the loop ends
                // with the index at 4 and returns segment 5.
                m_idx ++;

                preRSeg   = nextRSeg;
                nextRSeg = route.getSegmentAt( m_idx + 1 );
                
                if ( ( k=preRSeg.getNumSigns() ) > 0 ) {
                    for ( int i = 0; i < k; i ++ ) {
                        // We need to get all of signage even if it equals main NAME
                        vTmpSign.addElement( preRSeg.getSignage().getSign( i ) );                        
                    }
                }
                distance += preRSeg.getRawDistance();
            } while ( nextRSeg.getCombineFlag() != iBarrierCode );            
        } catch ( ArrayIndexOutOfBoundsException e ) {
            // Same recovery as the limited-access walk: back up one step and return the segment
            // after the backed-up index.
            m_idx --;
            nextRSeg = route.getSegmentAt( m_idx + 1 );
        }
        
        return nextRSeg;
    }
    
   

}
