package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.StringUtil;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.util.Global;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The goal of RouteSegmentCombine class is to combine consecutive route segments
 * if they have similar enough road names, and/or both road names contain ALVISO.
 */
public class RouteSegmentCombine
{
    /**
     * Only the keys matter. A token counts as a direction only when it is exactly one of these
     * uppercase abbreviations; the lookup is case-sensitive, and full words such as NORTH are not
     * keys.
     */
    private static Hashtable<String, String> htDirection = new Hashtable<String, String>();
    static
    {
        htDirection.put("N", "NORTH");
        htDirection.put("S", "SOUTH");
        htDirection.put("W", "WEST");
        htDirection.put("E", "EAST");
        htDirection.put("NE", "NORTH EAST");
        htDirection.put("SE", "SOUTH EAST");
        htDirection.put("NW", "NORTH WEST");
        htDirection.put("SW", "SOUTH WEST");
    }

    /**
     * Combine the route segments if possible
     * @param segmentArray    an unprocessed list of route segments
     * @return processed list of route segments
     */
    static Vector process(Vector segmentArray)
    {
        // Null and empty input both yield a new empty Vector, never null.
        if (null == segmentArray || segmentArray.isEmpty() == true)
            return new Vector();

        Vector tmp = new Vector();
        int i = 0;

        RouteSegment current = (RouteSegment) segmentArray.elementAt(i);

        //   If only one segment
        if (segmentArray.size() == 1)
        {
            tmp.add(current);
            if (Debug.ON)
                Global.P(3, "==process(): ONLY ONE SEGMENT");
            return tmp;
        }

        RouteSegment subsequent = null;

        // Segments are merged in runs. current is the first segment of a run and absorbs each
        // following segment whose name matches it, so the input segments are modified in place.
        for (int j = i + 1; j < segmentArray.size(); j++)
        {
            subsequent = (RouteSegment) segmentArray.elementAt(j);
            if (Debug.ON)
            {
                Global.P(3, "=========================================================");
                Global.P(3, "==process(): current(" + i + ")= " + current.getSegmentName().getRawSegmentName()  + ", next(" + j + ")= " + subsequent.getSegmentName().getRawSegmentName());
                Global.P(3, "=========================================================");
            }

            // then, compare two streets if they are the same
            if (true == compareRoadNames(current, subsequent))
            {
                if (Debug.ON)
                    Global.P(3, "==necessary to combine ...");
                // combineSegments returns current itself, now extended. Later segments are still
                // compared against its name, which merging leaves unchanged.
                current = combineSegments(current, subsequent);
            }
            else
            {
                // A mismatch closes the run, and the unmatched segment starts the next one. i is
                // used only in the debug output.
                tmp.add(current);
                i = j;
                current = (RouteSegment) segmentArray.elementAt(i);
            }

            // The loop adds a run only when a mismatch ends it, so the last run, merged or not,
            // must be added here.
            if (j == segmentArray.size() - 1)
                tmp.add(current);
        }

        return tmp;
    }

    /**
     * Combine two route segments
     * @param n        first segment
     * @param nPlusOne second segment
     * @return combined segments
     */
    private static RouteSegment combineSegments(RouteSegment n, RouteSegment nPlusOne)
    {
        // The first segment keeps its begin angle and start point. It takes the end angle, end
        // point and door number of the second, adds its distance and appends its signages. A null
        // first segment gives null; a null second returns the first unchanged.
        if (n == null) return null;
        if (nPlusOne == null) return n;

        if (Debug.ON)
        {
            Global.P(3, "combineSegment():: current route segment ");
            Global.P(3, n.toString());

            Global.P(3, "combineSegment():: subsequent route segment ");
            Global.P(3, nPlusOne.toString());
        }

        //   Set the end_angle of the first sample of the selected streets to be
        //   the end_angle of the last sample of the selected streets
        n.getAngles().setEndAngle(nPlusOne.getAngles().getEndAngle());

        //   Add the distance of n+1 to that of n
        n.setRawDistance(n.getRawDistance() + nPlusOne.getRawDistance());

        //   Set the end_endpt of n to that of n+1
        n.setEndPt(nPlusOne.getEndPt());

        //   Set the previous segment's door number to the
        //   last segment that was chosen to be combined
        n.setDoorNumber(nPlusOne.getDoorNumber());

        //   Set the signage for this RouteSegment using the signages
        //   of the current combined segments
        n.getSignage().addSignages(nPlusOne.getSignage().getAll());

        if (Debug.ON)
        {
            Global.P(3, ">>>>combineSegment():: The combined route segment is");
            Global.P(3, n.toString());
        }

        return n;
    }

    /**
     * Check if the road names are same enough to be combined
     * @param n        first segment
     * @param nplusone second segment
     * @return <code>true</code> if it can be combined; otherwise <code>false</code>
     */
    private static boolean compareRoadNames(RouteSegment n, RouteSegment nplusone)
    {
        // Names are backslash-separated lists. The score is the names of the second list found in
        // the first, divided by the size of the first. For example, 2 of 3 gives 0.67 and merges
        // outright; 1 of 2 gives 0.5 and needs a further check; 1 of 3 gives 0.33.
        boolean b = false;

        double medLimit_ForDismissalRate = 0.45;
        double lowLimit_ForAutomaticTrue = 0.65;

        //-> save the names of the first road into a hash table
        Hashtable roadName = new Hashtable();

        //-> 1. Extract a road name from n1
        String s1 = n.getSegmentName().getRawSegmentName();
        Vector rd1 = extractRoadNames(s1);

        for (int i=0; i<rd1.size(); i++)
        {
            String rdx = (String) rd1.elementAt(i);

            //-> 2. only once, since we might need to consider "some street/some street"
            int ind = rdx.indexOf("/");
            // Only the text before the first slash is kept, so "A/B" is compared as "A".
            if( 0 <= ind )
                rdx = rdx.substring(0,ind);

            //-> 3. Add these names
            roadName.put(rdx, new Integer(i));
        }

        //-> 4. Now extract the road names from road2 and count the matches
        int correctCount = 0;

        String s2 = nplusone.getSegmentName().getRawSegmentName();
        Vector rd2 = extractRoadNames(s2);

        for (int i=0; i<rd2.size(); i++)
        {
            String rdx = (String) rd2.elementAt(i);

            //-> 5. only once
            int ind = rdx.indexOf("/");
            if( 0 <= ind )
                rdx = rdx.substring(0,ind);

            //-> 6. Is the new road name in the first road hash table?
            Integer j = (Integer) roadName.get(rdx);
            // Matching is exact and case-sensitive. A name repeated in the second list counts each
            // time, so the score can exceed 1.
            if( null != j )
            {
                correctCount++;
            }
        }

        if (Debug.ON)
            Global.P(3, "--compareRoadName : name count = " + correctCount  + " size = " + rd1.size() );
        if (rd1.isEmpty() || rd2.isEmpty())
            return b;
        // Duplicate names in the first list collapse in the table but still count in the divisor.
        double score = 1.0*correctCount / rd1.size();

        if( score >= medLimit_ForDismissalRate )
        {
            if (Debug.ON)
                Global.P(3, "--compareRoadName 45% passed ");

            // Only the first name of each list is compared here, uppercased and with any slash
            // part kept.
            String fullName1 = ((String)rd1.elementAt(0)).toUpperCase();
            String fullName2 = ((String)rd2.elementAt(0)).toUpperCase();

            //-> 1. if the score is at least 65%, they are same any way
            if( score >= lowLimit_ForAutomaticTrue )
            {
                b = true;
                if (Debug.ON)
                    Global.P(3, "--compareRoadName 65% passed:: score =" + score );
            }
            else if( streetNamesResemble(fullName1, fullName2) )
            {
                // A resembling first name still needs a gentle turn. The end angle of n minus the
                // begin angle of the next segment, normalized, must lie within 45 degrees either
                // way. For example, 350 then 10 gives 340, which passes.
                if (Debug.ON)
                    Global.P(3, "--compareRoadName 45% passed : 1st alias matched");
                //-> 2. Make sure the angle does not bend that much
                double angle = normalizeAngle( n.getAngles().getEndAngle() - nplusone.getAngles().getBeginAngle() );
                if( isAngleSmall( angle ) == true )
                {
                    b = true;
                    if (Debug.ON)
                        Global.P(3, "--compareRoadName 45% passed : 1st alias matched, and small turn");
                }
            }
            else if( rd1.size() <= 2 ) // small, specially the highway
            {
                // The US- and I- tests are substring checks on the raw names, so both need the
                // same prefix but not the same number.
                if (Debug.ON)
                    Global.P(3, "--compareRoadName 45% passed : in size <= 2 logic");
                //-> 3. US- or I- have concrete meaning
                if( (s1.indexOf("US-") >= 0 && s2.indexOf("US-") >=0) ||
                    (s1.indexOf("I-") >= 0 && s2.indexOf("I-") >=0) )
                {
                    b = true;
                    if (Debug.ON)
                        Global.P(3, "--compareRoadName 45% passed : size <= 2 & US- or I-");
                }
                else if( true == n.getSegmentName().isStateHighway(rd1, s1) &&
                 true == nplusone.getSegmentName().isStateHighway(rd2, s2) )
                {
                    // Two state highways merge only when both have road type 1.
                    if (Debug.ON)
                        Global.P(3, "--compareRoadName 45% passed : in size <= 2, both are state hwy");
                    // both roads must be limited access (road type 1)
                    if( n.getRoadType().getRoadType() == 1 &&
                        nplusone.getRoadType().getRoadType() == 1 )
                    {
                        b = true;
                        if (Debug.ON)
                            Global.P(3, "--compareRoadName 45% passed : size <= 2 & both state hwy, both lmt acc");
                    }
                }
            }
        }
        else // 1. Not same, and seems unlikely
        {
            if (Debug.ON)
                Global.P(3, "--compareRoadName 45% NOT passed, nor intersection");

            //-> 2. There are at most two items
            String fullName1 = ((String)rd1.elementAt(0)).toUpperCase();
            String fullName2 = ((String)rd2.elementAt(0)).toUpperCase();

            // It is enough that either list holds two names or fewer.
            if( 2 >= rd2.size() || 2 >= rd1.size() )
            {
                if( streetNamesResemble(fullName1, fullName2) )
                {
                    if (Debug.ON)
                        Global.P(3, "--compareRoadName Special, One item, 45% NOT passed, but 1st alias matched");
                    //-> 3. Make sure the angle does not bend that much
                    double angle = normalizeAngle( n.getAngles().getEndAngle() - nplusone.getAngles().getBeginAngle() );
                    if( isAngleSmall( angle ) == true )
                    {
                        b = true;
                        if (Debug.ON)
                            Global.P(3, "--compareRoadName Special, One item, 45% NOT passed, but 1st alias matched, but BIG turn");
                    }
                }
            }

            // ALVISO in both first names merges the segments whatever the score or turn angle.
            if( false == b ) // not yet
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName Special 45% NOT passed, special checking");
                //-> 4. check special case
                if( (fullName1.indexOf("ALVISO") >= 0) &&
                    (fullName2.indexOf("ALVISO") >= 0) )
                {
                    b = true;
                    if (Debug.ON)
                        Global.P(3, "--compareRoadName Special 45% NOT passed, but has ALVISO");
                }
            }
        }

        if (Debug.ON)
            Global.P(3, "----compareRoadName " + b );
        return b;
    }

    //-------------------------------------------------------------------------
    /**
     * Extract a list of road names from a backslash-separated road name string
     * @param roadname road name string
     * @return a list of road names
     */
    private static Vector extractRoadNames(String roadname)
    {
        // Null input gives null. Consecutive backslashes produce no empty names.
        if( roadname == null )
            return null;

        Vector v = new Vector();

        String delims = "\\";
        StringTokenizer st = new StringTokenizer(roadname, delims);
        while( st.hasMoreTokens() )
        {
            v.addElement(st.nextToken());
        }

        return v;
    }

    //-------------------------------------------------------------------------
    /**
     * Normalize the angle into [0,360)
     * @param angle degree
     * @return normalized angle (0~360)
     */
    private static double normalizeAngle( double angle )
    {
        // For example, -20 becomes 340 and 725 becomes 5.
        double ret = angle;
        //-> 1. min
        while( ret < 0 )
            ret += 360;

        //-> 2.max
        while( ret >= 360 )
            ret -= 360;

        return ret;
    }

    //-------------------------------------------------------------------------
    private static boolean isAngleSmall( double angle )
    {
        // The bounds 45 and 315 themselves count as not small.
        boolean b = false;

        //-> 1. small
        if( angle < 45 || angle > 315 )
            b = true;

        return b;
    }

    //-------------------------------------------------------------------------
    private static boolean streetNamesResemble(String s1, String s2)
    {
        // The rules are tried in order: exact equality, equality after StringUtil.toNoSpace,
        // containment, then token comparison.
        boolean b = false;
        String str1 = StringUtil.toNoSpace(s1);
        String str2 = StringUtil.toNoSpace(s2);

        if (Debug.ON)
            Global.P(3, "--compareRoadName::streetNamesResemble()");

        if( s1.equals(s2) )
            b = true;
        else if( str1.equals(str2) ) // w/o space
        {
            b = true;
            if (Debug.ON)
                Global.P(3, "--compareRoadName::streetNamesResemble() NO SPACE matched");
        }
        else
        {
            //-> 1. s1 includes s2
            if( s1.indexOf(s2) >= 0 )
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName::streetNamesResemble() 1st incl 2nd");
                // Containment alone is not enough; the longer name must start or end with a
                // direction token. So "MAIN ST" resembles "N MAIN ST".
                boolean hasDirection = doesStreetDirectionExist(s1);
                if( true == hasDirection )
                    b = true;
            }
            //-> 2. s2 includes s1
            else if( s2.indexOf(s1) >= 0 )
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName::streetNamesResemble() 2nd incl 1st");
                boolean hasDirection = doesStreetDirectionExist(s2);
                if( true == hasDirection )
                    b = true;
            }
            //-> 3. tokenize and check one-by-one
            else
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName::streetNamesResemble() need tokenize");
                //-> 1. tokenize A
                StringTokenizer st1 = new StringTokenizer(s1);
                //-> 2. tokenize B
                StringTokenizer st2 = new StringTokenizer(s2);
                //-> 3. create two vectors of the tokens
                Vector v1 = new Vector();
                Vector v2 = new Vector();
                while( st1.hasMoreTokens() )
                    v1.add(st1.nextToken());
                while( st2.hasMoreTokens() )
                    v2.add(st2.nextToken());

                boolean same = false;
                // Token comparison needs equal counts of at least three. The two direction tokens
                // need not match, so "N FIRST ST" resembles "S FIRST ST". If both names start with
                // a direction, the last tokens are not tried.
                int size1 = v1.size();
                int size2 = v2.size();

                //-> 4. if both start (or both end) with a direction, drop it and compare the rest
                if( size1 >= 3 && size2 >= 3 && size1 == size2 )
                {
                    if( null != htDirection.get(v1.firstElement()) &&
                        null != htDirection.get(v2.firstElement()) )
                    {
                        v1.removeElementAt(0);
                        v2.removeElementAt(0);
                        //-> Rest of items should now be same
                        if (StringUtil.toNoSpace(v1).equals(StringUtil.toNoSpace(v2)))
                            same = true;
                        if (Debug.ON)
                            Global.P(3, "--compareRoadName::streetNamesResemble() same first, resemble="+same);
                    }
                    else if( null != htDirection.get(v1.lastElement()) &&
                             null != htDirection.get(v2.lastElement()) )
                    {
                        v1.removeElementAt(size1-1);
                        v2.removeElementAt(size2-1);
                        //-> Rest of items should now be same
                        if (StringUtil.toNoSpace(v1).equals(StringUtil.toNoSpace(v2)))
                            same = true;
                        if (Debug.ON)
                            Global.P(3, "--compareRoadName::streetNamesResemble() same last, resemble="+same);
                    }
                }

                //-> Return exact match
                if( true == same )
                    b = true;
            }
        }

        if (Debug.ON)
            Global.P(3, "--compareRoadName::streetNamesResemble()="+b);

        return b;
    }

    //-------------------------------------------------------------------------
    private static boolean doesStreetDirectionExist(String str)
    {
        // Tokens are split on whitespace. An empty or blank string has no tokens, so firstElement
        // throws NoSuchElementException, which is caught, and the result is false.
        boolean bRet = false;
        if (Debug.ON)
            Global.P(3, "--compareRoadName::doesStreetDirectionExist():: " + str);

        try
        {
            //-> tokenize A
            StringTokenizer st = new StringTokenizer(str);
            Vector v = new Vector();
            while( st.hasMoreTokens() )
            {
                v.add(st.nextToken());
            }

            if( null != htDirection.get((String)v.firstElement()) )
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName::doesStreetDirectionExist()::pre-dir");
                bRet = true;
            }
            else if( null != htDirection.get((String)v.lastElement()) )
            {
                if (Debug.ON)
                    Global.P(3, "--compareRoadName::doesStreetDirectionExist()::post-dir");
                bRet = true;
            }
            else if (Debug.ON)
            {
                Global.P(3, "--compareRoadName::doesStreetDirectionExist()::nothing");
            }
        }
        catch (NoSuchElementException nsee)
        {
           nsee.printStackTrace();
        }

        return bRet;
    }

    //-------------------------------------------------------------------------
    public static void main(String[] args)
    {
        // This pair has 4 and 3 tokens, so the direction-dropping rule cannot apply to it.
        String a = "N Fair Oaks Ave";
        String b = "S Fairoaks Ave";

        boolean similar = streetNamesResemble(a, b);
        System.out.println("b="+similar + " for this= " + a + ", next= " + b);

        String c = "108th St NE";
        String d = "108th St SW";
        similar = streetNamesResemble(c, d);
        System.out.println("b="+similar + " for this= " + c + ", next= " + d);
    }
}
