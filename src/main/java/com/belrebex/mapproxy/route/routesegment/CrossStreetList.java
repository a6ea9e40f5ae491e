/*
 * Keeps a Vector of CrossStreet entries together with city, state, zip and main-street text, and
 * answers name lookups over those entries. Entries arrive one at a time through addElement or all
 * at once through setList. getMatchedSPCrossStreet finds entries whose special cross-street name
 * starts with a string and returns new CrossAddress objects. getMatchedCrossStreetVector finds
 * entries whose cross-street name contains the string anywhere and returns the CrossStreet objects
 * themselves. Both matchers ignore case and skip null entries and entries with a null name.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;
import java.util.Vector;

/**
 ---------------------------------------------------------------------------
 @class CrossStreetList 
 @param <none>
 @return <undef>
 ---------------------------------------------------------------------------
*/

public class CrossStreetList implements Serializable{

	private static final long serialVersionUID = 3472945789723934457L;
    /**
     * Every read casts entries to CrossStreet, so any other object placed here through setList
     * causes a ClassCastException when it is accessed.
     */
    Vector vCross;
	/**
	 * The location fields are only stored, read back and printed, and neither matcher consults
	 * them.
	 */
	private String m_strState;
	private String m_strCity;
	private String m_strZip;
	private String m_strMainStreet;

     /**
     ------------------------------------------------------------------------
       @construct CrossStreetList 
       @param   None
       @return <Void>

       @comments 

       Constructor
     ------------------------------------------------------------------------
    */

	public CrossStreetList () {
		// Starting with an empty Vector lets addElement and getNumElements work before any setList
		// call.
		vCross = new Vector ();        		
	}

    public void addElement(final CrossStreet crossStreet){
        vCross.addElement(crossStreet);
    }    

    /**
     * Valid indexes run from 0 to getNumElements() minus one, and an index outside that range
     * makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public CrossStreet elementAt(final int i){
        return (CrossStreet)vCross.elementAt(i);
    }

    public int getNumElements(){
        return vCross.size();
    }

     /**
     ------------------------------------------------------------------------
       @function CrossStreetList::setMainStreet 
       @param   <mainStreet> <String>
       @return <void>
     ------------------------------------------------------------------------
    */
        
	public void setMainStreet(final String mainStreet){ 

		this.m_strMainStreet = mainStreet;  

   }// setMainStreet

 	/**
     ------------------------------------------------------------------------
       @function CrossStreetList::getMainStreet 
       @param   <none>
       @return <String>
     ------------------------------------------------------------------------
    */
        
    public String getMainStreet(){

		return this.m_strMainStreet;  

    }// getMainStreet
     
    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::setCity 
       @param   <input> <String>
       @return <void>
     ------------------------------------------------------------------------
    */
   public void setCity(final String pCity){ 
	this.m_strCity = pCity;  
   }      
    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::getCity 
       @param   <none>
       @return <String>
     ------------------------------------------------------------------------
    */

   public String getCity(){

        return this.m_strCity;  

   }// getCity

    /**
     ------------------------------------------------------------------------ 
       @function CrossStreetList::setZip
       @param   <Zip> <String>
       @return <Void>  
     ------------------------------------------------------------------------
    */

   public void setZip(final String pZip){

		this.m_strZip = pZip;  

   }// setZip

    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::getZip
       @param   <none>
       @return <String>  
     ------------------------------------------------------------------------
    */

   public String getZip(){ 

        return this.m_strZip;  

   }// getZip

    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::setState
       @param   <input> <String>
       @return <void>
     ------------------------------------------------------------------------
    */
   public void setState(final String pState){

		this.m_strState = pState;  

   }// setState

    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::getState 
       @param   <none>
       @return <String>
     ------------------------------------------------------------------------
    */
     
   public String getState(){

        return this.m_strState;  

   }// getState

     /**
     ------------------------------------------------------------------------
       @function  CrossStreetList::toString
       @param     <none>
       @return <String>

       @comments 
       
       stringify the object
       
       ------------------------------------------------------------------------
    */

     public String toString(){

         return new StringBuffer().
	                         append("This List has ").
			         append(vCross.size()).
			         append(" elements").
			         append(" City = ").
			         append(m_strCity).
			         append(" State = ").
			         append(m_strState).
			         append(" Zip = ").
			         append(m_strZip).
			         append(" MainStreet = ").
			         append(m_strMainStreet).
			         toString();


     }// toString
    
     /**
     ------------------------------------------------------------------------
       @function CrossStreetList::setList 
       @param   <input> <Vector>
       @return <void>
     ------------------------------------------------------------------------
    */
    
    public void setList(final Vector pList){

        // The Vector is stored by reference, so later addElement calls also change the caller's
        // Vector. Passing null here makes getMatchedCrossStreetVector return null.
        this.vCross = pList;

    }// setList

    /**
     ------------------------------------------------------------------------
       @function CrossStreetList::getMatchedSPCrossStreet 
       @param   <String>
       @return <Vector>

       @comments 
       
       returns the matched Special Cross Street
       
     ------------------------------------------------------------------------
    */

    public Vector getMatchedSPCrossStreet(final String strMatch){
        // A null match string is rejected outright rather than being treated as empty.
        if(strMatch == null){
            throw new IllegalArgumentException ("getMatchedCrossStreetVector::Match value cannot be null.");
        }

        final Vector vTemp = new Vector ();

        // A null or empty list, or an empty match string, yields an empty Vector without scanning
        // the entries.
        if(vCross != null && vCross.size () > 0 &&
           strMatch.length () > 0){

            final int n = vCross.size();

            for(int i = 0; i < n; i ++){

                CrossStreet curr = null;
                curr = (CrossStreet) vCross.elementAt (i);

                if(curr != null){

                    String sMatchName = null;
                    sMatchName = curr.getSPCrossStreet ();

                    if(sMatchName != null){

                        final String temp = sMatchName.toLowerCase ();
                        final int idx = temp.indexOf (strMatch.toLowerCase ());

                       // Only a match at index 0, a prefix, counts here. With "elm", "Elm Ave"
                       // matches, but "Old Elm Rd", where the match is found at index 4, does not.
                       if(idx == 0){

                            // The address takes the entry's own main street, not this list's
                            // m_strMainStreet, along with the entry's cross-street name,
                            // coordinates and data source.
                            CrossAddress pAddress = new CrossAddress(curr,curr.getMainStreet());
                            vTemp.addElement (pAddress);
                        }// if each sMatchName matches strMatch
                    }
                }
            } // for
        }// if there is a list of CrossStreet
	return vTemp;

    }// getMatchedSPCrossStreet
    
    public Vector getMatchedCrossStreetVector (final String strMatch){

        if(strMatch == null){
            throw new IllegalArgumentException("getMatchedCrossStreetVector::Match value cannot be null.");
        }
        final Vector vTemp = new Vector ();
        // When vCross is null, the else branch returns that null itself instead of an empty
        // Vector, so callers must check the result for null.
        if(vCross != null){
            final int n = vCross.size();
            for(int i = 0; i < n; i ++){
                CrossStreet curr = null;
                curr = (CrossStreet) vCross.elementAt (i);

                if(curr != null){
                    
                    String sMatchName = null;
		    // this should get the cross street
                    sMatchName = curr.getCrossStreet ();

                    if(sMatchName != null){
                        // A match at any position counts, so "elm" matches both "Elm Ave" and "Old
                        // Elm Rd". An empty match string is found at index 0 of every name, so it
                        // returns every entry that has a non-null name.
                        final int idx = sMatchName.toLowerCase().indexOf(strMatch.toLowerCase());

                        if (idx >= 0){
                            // The entries themselves are added rather than copies, so changes made
                            // to them through the result also show up in this list.
                            vTemp.addElement (curr);
                        }// if each sMatchName matches strMatch
                    }
                }
            } // for
        }// if there is a list of CrossStreet
        else // if crossstreet is null
            return vCross;
        return vTemp;

    } // getMatchedCrossStreetVector

}
