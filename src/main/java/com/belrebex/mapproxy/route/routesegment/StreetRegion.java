/*
 * Holds a country, state, city and street name for one place, filled either through the setters or
 * by parse from a %-separated key/value string. equals compares all four fields, treating two null
 * countries as equal, while the three strings are compared with String.equals directly.
 */
package com.belrebex.mapproxy.route.routesegment;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.KeyValPair;

import java.util.StringTokenizer;

/**
 * This class represents a crossstreet object.
 */
public class StreetRegion
{
    /**
     * Package-private, unlike the string fields, and the only field that equals checks for null.
     */
    Country m_country;
    private String m_strState;
    private String m_strCity;
    private String m_strStreet;

    /**
     * The strings start empty rather than null so that equals can call equals on them without a
     * null check.
     */
    public StreetRegion()
    {
        this.m_country=null;
        this.m_strState="";
        this.m_strCity="";
        this.m_strStreet="";
    }

    /**
     * equals dereferences this object's three strings, so they should be non-null here.
     */
    public StreetRegion( Country inCC, String inS, String inC, String inSN )
    {
        m_country = inCC;
        m_strState = inS;
        m_strCity = inC;
        m_strStreet = inSN;
    }

    public String getStreet(){ return m_strStreet; }

    public String getState(){ return m_strState; }

    public String getCity(){ return m_strCity; }

    public Country getCountry()
    {
        return m_country;
    }

    public void setStreet( final String inSN )
    {
        m_strStreet = inSN;
    }

    public void setCountry( final Country inCC )
    {
        m_country = inCC;
    }

    public void setState( final String inS )
    {
        m_strState = inS;
    }

    public void setCity( final String inC )
    {
        m_strCity = inC;
    }

    public boolean equals( final Object inObj )
    {
        if ((inObj == null) || (getClass() != inObj.getClass()))
            return false;
        StreetRegion rhs = (StreetRegion) inObj;
        return (((m_country == null && rhs.m_country == null) || (m_country != null && rhs.m_country != null && m_country.equals( rhs.m_country)))
            && m_strState.equals( rhs.m_strState) && m_strCity.equals( rhs.m_strCity) && m_strStreet.equals( rhs.m_strStreet));  
    }

    public int hashCode()
    {
        // FIXME Implement hashCode.
        return 0;
    }

    /**
     * Each %-separated token is handed to KeyValPair.parseComponents, and only tokens it accepts
     * are examined. Only the exact, case-sensitive keys COUNTRY, STATE, CITY and SN are stored;
     * other keys are ignored. Fields whose key does not appear keep their previous values, a
     * repeated key overwrites the earlier one, and an empty input yields no tokens and changes
     * nothing.
     */
    public void parse(String inString)
    {
        KeyValPair kvp = new KeyValPair();
        StringTokenizer st =  new StringTokenizer( inString, "%" );
        while( st.hasMoreTokens() )
        {
            if ( kvp.parseComponents( st.nextToken() ) )
            {
                if( kvp.keyString().equals( "COUNTRY") )
                {
                    // The country text is turned into a Country through Country.valueOf.
                    m_country = Country.valueOf( kvp.valString() );
                }
                else if( kvp.keyString().equals( "STATE") )
                {
                    m_strState = kvp.valString();
                }
                else if( kvp.keyString().equals("CITY") )
                {
                    m_strCity = kvp.valString();
                }
                else if( kvp.keyString().equals( "SN") )
                {
                    m_strStreet = kvp.valString();
                }
            }
        }
    }
}
