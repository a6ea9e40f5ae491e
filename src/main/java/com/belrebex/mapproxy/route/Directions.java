package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.dirmsg.DirMsgArrive;
import com.belrebex.mapproxy.dirmsg.DirMsgInBetween;
import com.belrebex.mapproxy.dirmsg.DirMsgODTooClose;
import com.belrebex.mapproxy.dirmsg.DirMsgStart;
import com.belrebex.mapproxy.dirmsg.DistanceVariableToken;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.util.Global;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 * This class represents the list of directions that the server will send to
 * the client.
 *
 */

public class Directions extends Instruction
{
	private Vector vDirMsg = null;
	private boolean processed = false;
    /**
     * This index is separate from the one kept by Instruction. It is handed to each instruction
     * with setIndex and read back with getIndex.
     */
    private int m_idx = 0;
    private double distance = 0.0;

    /**
	 * This constructor is used to create new {@link Directions} and initialize
     * the new object based on the {@link Route} of the function's parameter.
	 */
	public Directions( Route route )
	{
        super(route);
		vDirMsg = new Vector();
	}
	
    public double getAccumulatedDistance()
    {
    	// Divides by the kilometres-per-mile factor. For example, a raw total of 16.09347 returns
    	// 10.
    	return distance/Unit.MILE2KM;
    }
	
    public boolean isValid()
    {
    	return this.route.isValid();
    }

	/**
	 * @return The list of direction messages.
	 */
	public Vector getDirectionMessage()
	{
		return vDirMsg;
	}

	/**
	 * This method will process the Route object and convert the instruction
     * set into a list of {@link DirMsg} objects
	 * 
	 * @param docOwner
	 *           This is the DOM document that will be used for cosntructing
     *           the DOM objects that will be included in the {@link DirMsg} 
	 * @return A vector object which contains the list of the actual direction 
     *         messages [of base class {@link DirMsg}]
	 */
	public Vector processDirectionMessage(DocumentImpl docOwner)
	{
		DirMsgArrive arrivalMessage;
		// A later call returns the cached list without rebuilding it; m_idx and distance are not
		// reset.
		if ( this.processed )
		{
			Global.P(3,"Message already processed, so sending the Messages ");
			return vDirMsg;
		}

        if ( this.route == null )
        {
            Global.P(3, "!!! Direction.route IS NULL !!! ");
            // Returns the still-empty list, and processed stays false.
            return vDirMsg;
        }

        if ( this.route.getStatus().isOrigDestTooClose() ) 
        {
            this.vDirMsg.addElement( new DirMsgODTooClose( docOwner ) );
            processed = true;
        }
        else
        {
            /* Steps:
             * -- post-process the segments information to translate the segment 
             *    information to instructions. 
             * -- create a list of instruction (segments) as a list
             * -- for every phrase of segments, translate them to one instruction
             * --   which will be then added to the direction message          
             */ 
            this.route.preProcess();
            
            if ( this.route.getNumSegments() > 0 )  
            {
                RouteSegment segment = this.route.getSegmentAt(0);

                //  Lookup the starting street name 
                String fromStreet = this.lookupStartStreetName( segment ).toUpperCase();

                if ( fromStreet == null || fromStreet.equals( "" ) )	
                {
                    fromStreet = segment.getSegmentName().getRawSegmentName().toUpperCase();
                }

                // Upper-cased so the containment test below is case-insensitive.
                String nextCrossStreet = segment.getXStreetNext( 0 ).toUpperCase();
                
                /* The next cross street is already part of the from street name,
                 * so don't output it, unless the name has both " AND " and " AT ".
                 */
                if ((fromStreet.indexOf(nextCrossStreet) >= 0) 
                        && ((fromStreet.indexOf(" AND ") < 0) || (fromStreet.indexOf(" AT ") < 0))) 
                {
                	nextCrossStreet ="";
                }

                vDirMsg.addElement( 
                    new DirMsgStart( fromStreet, segment.getAngles().getBeginAngle(), 
                        nextCrossStreet, docOwner ) );

                
                // Handles every segment except the last; the last one always gets the arrival
                // message. With a single segment this loop does not run.
                while ( (this.route.getNumSegments() > 1) &&
                        (m_idx < (this.route.getNumSegments() - 1)) ) 
                {
                    RouteSegment curSeg = this.route.getSegmentAt( m_idx );

                    if ( Debug.ON )
                    {
                        Global.P(3, "getDirectionMessage(): (m_idx) = " + m_idx + " /" + this.route.getNumSegments() );
                    }
                    
                    // May advance m_idx past a whole combined run before the increment below.
                    DirMsgInBetween msg = this.getNextMessage( 
                                                            curSeg, 
                                                            this.route.getSegmentAt( m_idx + 1 ), docOwner );                    
                    
                    if ( Debug.ON )
                    {
                        Global.P( 3, "getDirectionMessage():: msg =" + msg );
                    }
                    
                    /* Add the new Direction Message into Vector */
                    if ( msg != null )
                        vDirMsg.addElement( msg );

                    // increase m_idx in the loop !!
                    m_idx++;
                }

                if ( Debug.ON )
                {
                    Global.P(3, "processDirectionMessage()::last instruction" );
                }
                // Add the last direction message.
                RouteSegment curSeg = this.route.getSegmentAt(route.getNumSegments() - 1);

                DistanceVariableToken distMsg = formatDistMsg( curSeg , docOwner); 
                // The last segment's distance is added here, because the loop never reaches it.
                this.distance += curSeg.getRawDistance();
                arrivalMessage = this.getDestinationDirMsg( distMsg, curSeg, docOwner );
                
                if ( Debug.ON )
                {
                    Global.P( 3, "getDirectionMessage():: arrival msg =" + arrivalMessage.toString() );
                }
                
                vDirMsg.addElement( arrivalMessage );
                processed = true;
                m_idx++;
            } 
            else 
            {
                Global.P(3, "  Directions: Number of segments in Route is 0 ");
            }
        }

		return vDirMsg;
	}
	
    public DirMsgInBetween getNextMessage( RouteSegment curSeg, RouteSegment nextSeg, DocumentImpl docOwner )
    {
        DirMsgInBetween msg = null;
        
        // A combine flag of 11 or higher on the next segment starts a combined run; below 11 a
        // single step is built.
        if ( nextSeg.getCombineFlag() >= 11 )
        {
            if ( Debug.ON ) System.out.println( " Combo " );
            ComboInstruction combos = new ComboInstruction( this.route );
            
            combos.setIndex( this.m_idx );
            
            /* Get directional message from Segments of Combo
             * and the accumulated distance metric
             */
            
            msg = combos.assemble( curSeg, nextSeg, docOwner );
            
            // A combo counts its own distance, including the segments it passes.
            this.distance += combos.getAccumulatedDistance();
            
            /* Get the last index from Combo Instruction */
            this.m_idx = combos.getIndex();
        }
        else
        {            
            if ( Debug.ON ) System.out.println( " Simpl " );
            /* Get accumlated distance metric */
            SimpleInstruction simpleMsg = new SimpleInstruction( this.route );
            
            simpleMsg.setIndex( this.m_idx );
            
            // A single step counts only curSeg's distance.
            this.distance += curSeg.getRawDistance();
            msg = simpleMsg.assemble( curSeg, nextSeg, docOwner );
            this.m_idx = simpleMsg.getIndex();
        }
                
        return msg;
    }

	/**
	 * Look up the street name to display in the first direction
	 */
	public String lookupStartStreetName(RouteSegment firstRS)
	{
		String directedStreetName = "";

		// Get the original address from route if the address is
		// valid.
		if (this.route != null && this.route.getOrigAddress() != null)
		{
		    directedStreetName = this.route.getOrigAddress().getStreetName();
		}

		// Get the first segment street name as directed name string.
		String name = firstRS.getSegmentName().toString();

		// If the origin is an intersection, use the raw segment name,
		// otherwise the street name of the origin address.
		name = name.toUpperCase();
		// An intersection origin uses the first segment's raw name in place of the origin
		// address's street name.
		if ( this.route.getOrigAddress() != null && this.route.getOrigAddress().isAnIntersection() ) 
		{
			directedStreetName = firstRS.getSegmentName().getRawSegmentName()
					.toUpperCase();
			if ( Debug.ON )
				Global.P(3, "----->>>>>> final name = " + directedStreetName);
		}
		else
		{
			directedStreetName = directedStreetName.toUpperCase();
		}

		return directedStreetName;
	}

	public String toString()
	{
        StringBuffer sb = new StringBuffer();
        int nSeg;
        
        // Route status, summary and segment count, followed by each segment in order.
        sb.append( "\nDirections.toString():  Err: " + this.route.getStatus().toString() );
        sb.append( "\n                        Sum: " + this.route.getRouteSummary().toString() );
        sb.append( "\n                       nSeg: " + this.route.getNumSegments() );
                
        nSeg = this.route.getNumSegments();
        
        for ( int i=0; i < nSeg; i++ ) {
            sb.append( " Directions.toString()::seg idx=" + i );
            sb.append( this.route.getSegmentAt( i ).toString() );
        }
		
        return new String(sb);
	}

}
