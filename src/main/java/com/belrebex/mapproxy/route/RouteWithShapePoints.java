package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.ProxyImage;
import com.belrebex.proxycommon.ProxyUtility;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**   
 * A Route with Shape points information
 * 
 */
public class RouteWithShapePoints extends Route
{		
    public static final long serialVersionUID = 3409802274739480L;
	/**
	 * This is added beyond each side of the screen rectangle after being multiplied by scale.
	 */
	private final int MARGIN = 20000;
	/**
	 * Filled by consolidateShapePointString. Each call appends, and nothing clears the list.
	 */
	private Vector routeShapePoint = new Vector();// strings such as %VR=12,0,0\0,0\0,0\0,0\0,0\0,0\, 
	private String m_strImageRequest;
	ProxyImage orig = null;
	ProxyImage dest = null;

	public void setOrigImage(ProxyImage orig)
	{
	    this.orig = orig;
	}
	
	public void setDestImage(ProxyImage dest)
	{
	    this.dest = dest;
	}

	public ProxyImage getOrigImage()
	{
	    return orig;
	}
	
	public ProxyImage getDestImage()
	{
	    return dest;
	}
	
	public String getImageRequest()
	{
		return m_strImageRequest;
	}	

	public void setImageRequest(String s)
	{
		m_strImageRequest = s;
	}	
	
	/**
	 * Consolidate shape point string into a simple format
	 * @param ddsshape the shape point to be parsed
	 * @return result	
	 */
	public String consolidateShapePointString(String ddsshape)
	{
		// Fields split on "|", and empty fields are skipped. A field becomes its %S/%N pair when
		// both are present, which takes precedence over %VR. Otherwise its %VR is kept and
		// recorded; failing that it becomes "%". Each field is followed by "|", and one more "|"
		// closes the string, so the output ends in "||".
		String consolidatedPointString = "ROUT|";
		String s, n;
		
		for (StringTokenizer st = new StringTokenizer(ddsshape, "|"); st.hasMoreTokens();)
		{
			String t = st.nextToken();
			s 	= ProxyUtility.parseToken(t, "%S=", "%");
			n 	= ProxyUtility.parseToken(t, "%N=", "%");

			String vr = ProxyUtility.parseToken(t, "%VR=", "%");
			if ((s != null && s.length() > 0) && ((n != null && n.length() > 0)))
			{
				consolidatedPointString += "%S=" + s  + "%N=" + n;
			}
			else if (vr != null && vr.length() > 0)
			{// keep the shape points, e.g. "%VR=12,0,0\0,0\...\EOV\"
				routeShapePoint.addElement("%VR=" + vr);
				consolidatedPointString += "%VR=" + vr;
			}
			else
			{
				consolidatedPointString += "%";
			}
			consolidatedPointString += "|";
		}
		consolidatedPointString += "|";
		return consolidatedPointString;
	}

	/**
	 * Returns shape point count
	 * @return shape point count
	 */
	public int getShapePointCount()
	{
		// Returns the same value as getRouteShapePointCount.
		return routeShapePoint.size();
	}	

    /**
     * Returns shape point string without any resolution adjustment
     * @return shape point string
     */
    public String getShapePointString()
    {
        String vrStr = "";

        for (int i = 0; i < routeShapePoint.size(); i++)
        {
            // Each entry is prefixed with "|", so an empty list gives "".
            vrStr += "|" + (String) routeShapePoint.elementAt(i);
        }
        return vrStr;
    }

    /**
     * Returns shape point string after adjusting the offset
     * @param minOffset miss offset
     * @param r screen rectangle
     * @param scale scale
     * @param nLevel zoom level
     * @return shape point string
     */
	public String getShapePointString(int minOffset, Rectangle r, double scale, int nLevel)
	{
		String shapePointString = "";

		for (int j = 0; j < routeShapePoint.size(); j++)
		{
			String shapePoint = (String) routeShapePoint.elementAt(j);
			shapePoint = adjustResolution(shapePoint, minOffset, r, scale, nLevel);
			shapePointString += "|" + shapePoint;
		}
		return shapePointString;
	}	
	
	/**
	 * Remove shape points that are beyond the margin into the map area.
	 * Note that the offsets are relative. So cumulative offsets are needed to
	 * be compared with the cutoff point.
	 * @param shapePoint shape point string
	 * @param minOffset miss offset
	 * @param r screen rectangle
	 * @param scale scale
	 * @param nLevel zoom level
	 * @return shape point string
	 */
	private String adjustResolution(String shapePoint, int minOffset, Rectangle r, double scale, int nLevel)
	{
		String vrStr = "";
		String vr = ProxyUtility.parseToken(shapePoint, "%VR=", "%");
		if (vr != null && vr.length() > 0)
		{
			// Values after the count are Y,X offset pairs relative to the previous point, summed
			// into Y and X.
			int i = 0, j = 0, X = 0, Y = 0;
			
			StringTokenizer stz = new StringTokenizer(vr, ",");
			
			if (stz.hasMoreTokens())
				i = Integer.parseInt(stz.nextToken());
				
			// The count is the number of pairs read; tokens after them are left alone.
			while (i-- > 0 && stz.hasMoreTokens())
			{
				String t1 = stz.nextToken();
				String t2 = stz.hasMoreTokens() ? stz.nextToken() : null;
				if (t1 != null && t1.length() > 0 && (t2 != null && t2.length() > 0))
				{
					Y += Integer.parseInt(t1.trim());
					X += Integer.parseInt(t2.trim());
					
					// After the first kept point, small steps are summed until either coordinate
					// exceeds minOffset. For example, with a limit of 10, steps 4,3 then 8,2 emit
					// a single pair 12,5.
					if (j > 0)
					{
						if (Math.abs(Y) > minOffset || Math.abs(X) > minOffset)
						{// assuming accumulative values, thence better checking at end
							j++;// j for number of accepted shape points
							vrStr += Y + "," + X + ",";
							X = Y = 0;
						}
					}
					else if (containPt(r, new Point(X, Y), scale) || nLevel <= 6)
					{
						j++;
						vrStr += Y + "," + X + ",";
						X = Y = 0;
					}						
					else
					{// if it the first pt, and it isn't in the screen, then break;
						// A first point outside the widened rectangle at a level above 6 stops the
						// scan, and later points are dropped.
						break;
					}
					
				}
			}
			// The offset still summed is emitted, so the emitted pairs add up to the same position
			// as the pairs read.
			vrStr += Y + "," + X + ",";
			j++;// j for number of accepted shape points
			
			// Just in case there is at least one element in the old shape
			// point string, then create the new shape point string
			if (j > 0)
			{
				// The new count of kept pairs replaces the original count.
				vrStr = "%VR=" + j + "," + vrStr;
				shapePoint = vrStr;
			}
			else
				shapePoint = "%";
				
		}

		return shapePoint;	
	}
	
	private boolean containPt(Rectangle rect, Point pt, double scale)
	{
		// The comparisons are strict, so a point exactly on the widened edge counts as outside.
		if (pt.x < rect.getMaxX() + MARGIN*scale && pt.x > rect.getMinX() - MARGIN*scale
			&& pt.y > rect.getMinY() - MARGIN*scale && pt.y < rect.getMaxY() + MARGIN*scale)
			return true;
		else
			return false;
	}
	
	/**
	 * Return route shape point count
	 * @return shape point count
	 */
	public int getRouteShapePointCount()
	{
		return routeShapePoint.size();
	}	
	
	/**
	 * Parse DDS route string into route
	 * @param ddsroute route string
	 * @return <code>true</code> if no error occurs; otherwise <code>false</code>
	 */
	public boolean parseDirection(String ddsroute)
	{
		boolean bRet = super.parseDdsRoute(ddsroute);
		String cs = consolidateShapePointString(ddsroute);
		// The request carries a length prefix: a 20-character cs gives "%20DDS=" followed by cs.
		// Consolidation runs and the request is set even when parsing fails.
		setImageRequest("%" + cs.length() + "DDS=" + cs);			
		return bRet;
	}
	
	public String toString()
	{
		String s = super.toString();
		s+= " Total # of VRs = " + getRouteShapePointCount();
		return s;
	}	
}
