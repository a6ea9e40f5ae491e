package com.belrebex.mapproxy.route.routesegment;

/**
 ---------------------------------------------------------------------------
 @class Combine
 @param <none>
 @return <undef>

 @comments 

 The Combine class contains constant integer codes that determine what the Route 
 is passing through and how it's done so.

 ---------------------------------------------------------------------------
*/

public class Combine {

    /** No combinations */
    public final static int NO_COMBINE                  = -1;

    /** End code transitions */
    public final static int COMBINE_END                 = 0;
    /**
     * Codes are grouped by tens: 0 to 2 end, 11 to 12 begin, and 21 to 23 begin states.
     */
    public final static int COMBINE_INTERSECTION_END    = 1;
    public final static int COMBINE_ROTARY_END          = 2;

    /** Effort codes, roundabout turn */
    public final static int COMBINE_EFFORT_NEEDED       = 11;
    /**
     * Shares 11 with COMBINE_EFFORT_NEEDED, so a comparison on the value cannot tell the two
     * apart.
     */
    public final static int COMBINE_INTERSECTION_BEGIN  = 11;
    public final static int COMBINE_ROTARY_BEGIN        = 12;

    /** Begin states */
    public final static int COMBINE_BEGIN_LIMITED_ACCESS = 21;
    public final static int COMBINE_BEGIN_ARTERY_TO      = 22;
    public final static int COMBINE_BEGIN_LOCAL_TO       = 23;

} // Combine
