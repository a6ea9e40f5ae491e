package com.belrebex.mapproxy;

import com.belrebex.util.Global;

public class ZipcodeCentroid {
    public String m_strZipcode;
    public double m_dblLat;
    public double m_dblLon;
    public String m_strCity;
    public String m_strState;

    private static ZipcodeHashTable m_ZipcodeInfo = null;
    static {
	// If the table fails to load, the error is only logged and m_ZipcodeInfo stays null, so every
	// queryZipcodeInfo call then throws NullPointerException.
	try{
	    m_ZipcodeInfo = new ZipcodeHashTable();
	} catch (Exception e) {
	    Global.P( e);
	    Global.P(1, "ProxySocket:static - "+e.getMessage());
	}
    }

    // --------------------------------------
    /**
     * Static lookup of the centroid for a zip code.
     * @param strZipcode zipcode
     * @return ZipcodeCentroid if found a match
     * @throws Exception
     */
    // --------------------------------------
    public static ZipcodeCentroid queryZipcodeInfo( String strZipcode) throws Exception {
	return m_ZipcodeInfo.getZipcodeCentroid(strZipcode);
    }
}
