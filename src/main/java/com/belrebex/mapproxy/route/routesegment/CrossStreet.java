package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 ---------------------------------------------------------------------------
 @class CrossStreet
 @param <none>
 @return <undef> 

 @comments 
 
 The CrossStreet class contains informations about the cross streets that 
 change/affect the streets on the Route
 
 ---------------------------------------------------------------------------
*/

public class CrossStreet implements Serializable {
     
	private static final long serialVersionUID = 347231167893934457L; 

    private String m_strXStreet;   
    private String m_strSPXStreet;   // Special Cross Street
    private String m_strMainStreet;

    private double m_dLat;
    private double m_dLon;
    private String m_strDataSource;

    /**
	 * Constructs a CrossStreet 
	 */
    public CrossStreet() {
     	// The constructors that take no source argument mark it "UNDEFINED".
     	m_strDataSource = "UNDEFINED";
    }

    /**
	 * Constructs a CrossStreet 
	 */
    public CrossStreet(final String strXStreet, final double dLat, final double dLon) {
     	m_strXStreet = strXStreet;
     	m_dLat = dLat;
     	m_dLon = dLon;
	m_strDataSource = "UNDEFINED";
    }

    /**
	 * Constructs a CrossStreet 
	 */
    public CrossStreet(final String strXStreet, final double dLat, final double dLon,
		       final String strDataSource) {
     	m_strXStreet = strXStreet;
     	m_dLat = dLat;
     	m_dLon = dLon;
     	m_strDataSource = strDataSource;
    }

    public CrossStreet(final String strXStreet, final String strMainStreet, 
		       final double dLat, final double dLon, final String strDataSource) {
     	m_strXStreet = strXStreet;
     	m_strMainStreet = strMainStreet;
     	m_dLat = dLat;
     	m_dLon = dLon;
     	m_strDataSource = strDataSource;
    }

    public CrossStreet(final String strXStreet, final String strMainStreet, 
                       final String strSPXStreet, final double dLat, final double dLon,
                       final String strDataSource) {
        m_strXStreet = strXStreet;
        m_strMainStreet = strMainStreet;
        m_strSPXStreet = strSPXStreet;

        m_dLat = dLat;
        m_dLon = dLon;
        m_strDataSource = strDataSource;
    }

    /**
	 * Returns the CrossStreet name 
	 */
     public String getCrossStreet(){
        return m_strXStreet;        
     }

     public void SetMainStreet(final String strMainStreet){

        this.m_strMainStreet = strMainStreet;
     }

     public String getMainStreet(){
        return m_strMainStreet;        
     }

     /**
	 * Set CrossStreet name 
	 */
     public void setCrossStreet(final String pCrossStreet){
        m_strXStreet = pCrossStreet;        
     }
     
     
     /**
	 * Set Special CrossStreet name, only when it is neither null nor empty
	 */
     public void setSPCrossStreet(final String pCrossStreet){
        
          // Null or empty input is ignored and the previous special name is kept. Only this setter
          // and the six-argument constructor set it.
          if(pCrossStreet != null &&
	     pCrossStreet.length() != 0){
	     m_strSPXStreet = pCrossStreet;        
          }
     }
     
     /**
       * Returns the Special CrossStreet name
       */
      public String getSPCrossStreet(){
          return m_strSPXStreet;        
      }
     
      
    /**
	 * Return the Latitude of the crossing 
	 */
     public double getLat(){
        return m_dLat;        
     }
     
    /**
	 * Return the Longitude of the crossing 
	 */
     public double getLon(){
        return m_dLon;        
     }
     
    /**
	 * Return the data source 
	 */
     public String getDataSource(){
        return m_strDataSource;
     }
     
     /**
      * Stringify the class
      */
      public String toString(){
     
           return new StringBuffer().
	                     append("This CrossStreet is  XStreet = ").
			     append(m_strXStreet).
			     append(" Lat = ").
			     append(m_dLat).
			     append(" Lon = ").
			     append(m_dLon).
			     append(" DataSource = ").
			     append(m_strDataSource).
			     toString();
           
      }
      
         
     /**
      * @see java.lang.Object#equals(java.lang.Object)
      */
       public boolean equals(final Object other) {
           // Equality uses the coordinates, the cross street name and the data source; the main
           // street and special name are ignored. The name and source of this object must be
           // non-null.
           if (other == null || getClass() != other.getClass())
		      return false;
           final CrossStreet theOther = (CrossStreet) other;
           return getLat() == theOther.getLat() && getLon() == theOther.getLon()
		      && m_strXStreet.equals(theOther.getCrossStreet()) 
		      && m_strDataSource.equals(theOther.getDataSource());
       }
       
       
      /**
       * @see java.lang.Object#hashCode()
       */
       public int hashCode() {
           // Uses only fields that equals compares, so equal objects hash alike. Example: lat 37.4
           // and lon -122.1 add 112 and -854. Math.abs leaves Integer.MIN_VALUE negative.
           final int hash = 13 * getCrossStreet().hashCode() + 
		             (int) (3 * getLat()) + (int) (7 * getLon());
           return Math.abs(hash);
       }
    
	/**
	  * This method parse the string pattern
	  */
	 public void parse(final String strPattern)
	 {
		   // Expected layout is "name,direction,ranges,lat,lon"; the second and third fields are
		   // read and discarded.
		   final StringTokenizer st = new StringTokenizer(strPattern,",");
		   String strXStreet = m_strXStreet;
		   double dLat = m_dLat;
		   double dLon = m_dLon;
		   try{
		       /*
			    * The Street Name
			    * */
			   if (st.hasMoreTokens()){
			       strXStreet = st.nextToken();
			   }
			       
		      /*
		       * The Direction (skipped)
			   * */
		      if (st.hasMoreTokens()){
			      st.nextToken();
		      }
			       
		      /*
		       * The Address Ranges (skipped)
			   * */
		      if (st.hasMoreTokens()){
			      st.nextToken();
		      }
		      
		      /*
			   * The Latitude,Longitude
			   */
			  if (st.hasMoreTokens()){
			      // A latitude with no longitude after it throws before any field is set.
			      dLat = Double.parseDouble(st.nextToken());
			      dLon = Double.parseDouble(st.nextToken());
			  }
			  m_strXStreet = strXStreet;
			  m_dLat = dLat;
			  m_dLon = dLon;
		   } catch (Exception e){
			   // Any parse error is printed and rethrown. No field is changed when parsing
			   // fails.
			   e.printStackTrace();
			   throw new IllegalArgumentException("Cannot parse cross street pattern: " + strPattern, e);
		   }
		       
	  }          
     
}
