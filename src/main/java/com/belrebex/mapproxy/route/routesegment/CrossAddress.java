package com.belrebex.mapproxy.route.routesegment;

import java.text.DecimalFormat;

/**
 ----------------------------------------------------------------------------- 
 @file CrossAddress.java 
 
 @Comments
 
 Contains Coordinate Information with Cross Street
 
 -----------------------------------------------------------------------------
*/

public class CrossAddress{
     
    protected String m_strMainStreet = null;
    protected String m_strXStreet = null;
    protected double m_dblLat;
    protected double m_dblLon;
    protected String m_strDataSource;

    /**
     * Only this constructor and the CrossStreet one set a data source. The flat-parameter
     * constructor leaves it null, so toString prints "null" for it.
     */
    public CrossAddress (){
        this.m_strDataSource = "UNDEFINED";
    }

    public CrossAddress (final String pMainStreet, final String pCrossStreet,
			 final double pLat,final double pLon){

	this.setMainStreet(pMainStreet);
	this.setXStreet(pCrossStreet);
	this.setLat (pLat);
	this.setLon(pLon);
	
    } // constructor - Flat params

    /**
     ---------------------------------------------------------------------------
     @function CrossAddress
     @param xStreet   <CrossStreet>
     @param mainStreet   <String>
     @return <undef>

     @comments 

     constructor
     
     ---------------------------------------------------------------------------
    */

    public CrossAddress(final CrossStreet xStreet,final String mainStreet){

        // Copies the name, coordinates and source from xStreet, which must not be null. The
        // special cross street name is not carried over.
        this.setMainStreet(mainStreet);
        this.setXStreet(xStreet.getCrossStreet ());
        this.setLat (xStreet.getLat ());
        this.setLon(xStreet.getLon ());
        this.setDataSource(xStreet.getDataSource ());

    } // constructor
    
    public String getMainStreet(){
	return m_strMainStreet;
    }
   
    /**
     * No null or empty check is made; any value is stored as given, and the same holds for the
     * other setters.
     */
    public void setMainStreet (final String pMainStreet){
        this.m_strMainStreet = pMainStreet;
    }

    public String getXStreet (){
	return m_strXStreet;
    }

    public String getDataSource (){
	return m_strDataSource;
    }

    /**
     ---------------------------------------------------------------------------
     @function CrossAddress::setDataSource
     @param <String>
     @return <void> 

     @comments 
     
     set data source
     
    ---------------------------------------------------------------------------
    */

    public void setDataSource(final String pSource){
        this.m_strDataSource = pSource;
    }

    /**
     ---------------------------------------------------------------------------
     @function CrossAddress::setXStreet
     @param <String>
     @return <void> 
    ---------------------------------------------------------------------------
    */

    public void setXStreet(final String pXStreet){
        this.m_strXStreet = pXStreet;
    }

    /**
     ---------------------------------------------------------------------------
     @function CrossAddress::getLat
     @param <none>
     @return <double> 

     @comments 
     
     getter function that returns the latitude
     
    ---------------------------------------------------------------------------
    */

    public double getLat(){

        return m_dblLat;

    }

    /**
     ---------------------------------------------------------------------------
     @function CrossAddress::getLatString
     @param <none>
     @return <String> 

     @comments 
     
     returns Latitude value in a readable string format
     
    ---------------------------------------------------------------------------
    */

    public String getLatString(){

        // Up to six fraction digits with trailing zeros dropped, rounding half-even. For example,
        // 37.5 gives "37.5" and 37.1234567 gives "37.123457". The decimal separator follows the
        // default locale, as in getLonString.
        final DecimalFormat df = new DecimalFormat("#.######");

        return df.format (m_dblLat);

    }

    /**
     ---------------------------------------------------------------------------
     @function setLat
     @param <double>
     @return <none>

     @comments 
     
     setter function for the Latitude attribute
     
    ---------------------------------------------------------------------------
    */

    public void setLat (final double pLatitude){

        m_dblLat = pLatitude;

    } // setLat
       
    /**
     ---------------------------------------------------------------------------
     @function getLon
     @param <none>
     @return <double>

     @comments 
     
     getter function for the longitude value
     
    ---------------------------------------------------------------------------
    */

    public double getLon(){
        return m_dblLon;

    } // getLon

    /**
     ---------------------------------------------------------------------------
     @function getLonString
     @param <none>
     @return <String>  

     @comments 
     
     getter function that returns the longitude in a readable string format
     
    ---------------------------------------------------------------------------
    */

    public String getLonString(){

        final DecimalFormat df = new DecimalFormat("#.######");

        return df.format (m_dblLon);

    } 

    /**
     ---------------------------------------------------------------------------
     @function setLon
     @param <double>
     @return <void>

     @comments 
     
     setter function for the longitude value
     
    ---------------------------------------------------------------------------
    */

    public void setLon (final double pLong){
        m_dblLon = pLong;

    } // setLon

    /**
     ---------------------------------------------------------------------------
     @function toString
     @param <none>
     @return <String>  

     @comments 
     
     stringify the DataMembers into a readable string representation
     
    ---------------------------------------------------------------------------
    */

    public String toString(){

        final StringBuffer  strBuff = new StringBuffer();

        strBuff.append("MainStreet: ").append(getMainStreet()).append("\n");
        strBuff.append("XStreet: ").append(getXStreet()).append("\n");
        // Latitude and longitude are printed together as "lat,lon" on one line.
        strBuff.append("Lat: ").append(getLatString ()).append(",");
        strBuff.append(getLonString ()).append("\n");
        strBuff.append("DataSource").append(getDataSource()).append("\n");

        return strBuff.toString();
        
    }// toString
    
} // CrossAddress
