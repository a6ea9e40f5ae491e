package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;

/**
  This object stores a string name representing a street.
  
*/
public class StreetVariableToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 875720874037232722L;

  	/**
  	 * The name as passed, unsplit; toString uses m_vAliases instead.
  	 */
  	private String m_street = null;

    //
    // The variables concerning the aliases.
    //
  	protected Vector    m_vAliases  = new Vector();
    
    //
    // The variables and the static initializer concerning the
    // directions.
    //
    private static Hashtable htDirection = new Hashtable();
    private static Hashtable htDirectionException = new Hashtable();
    
    static 
    {
        // Keys are the exact upper-case abbreviations that follow a slash; lookup is
        // case-sensitive, so "n" stays unexpanded.
        htDirection.put( "N",   "NORTH");
        htDirection.put( "S",   "SOUTH");
        htDirection.put( "W",   "WEST");
        htDirection.put( "E",   "EAST");
        htDirection.put( "NE",  "NORTH EAST");
        htDirection.put( "SE",  "SOUTH EAST");
        htDirection.put( "NW",  "NORTH WEST");
        htDirection.put( "SW",  "SOUTH WEST");

        htDirectionException.put("S F INTERNATIONAL AIRPORT", "SAN FRANCISCO AIRPORT");
        htDirectionException.put("THOMAS E DEWEY", "THOMAS E DEWEY");
    }
    
    /**
       Create a new street token from the passed in string.
       @param name The name of the street
    */
    public StreetVariableToken(String name, DocumentImpl doc)
    {
        this(name,doc,"StreetVariableToken");
    }
    public StreetVariableToken(String name, DocumentImpl doc, String strTag)
    {
        super(doc, strTag);

        // Aliases are built from the constructor argument only; setName later changes m_street
        // alone.
        m_street = name;
        fillInAliases(name, doc);
        setAttribute("street", m_street);
    }
    
    /**
     * This function breaks a string with back slash(\) and append each name into the vector, m_vAliases.
     */
    private void fillInAliases(String strAliases, DocumentImpl doc) 
    {
        // A null name leaves m_vAliases empty and adds no alias elements.
        if( strAliases == null )
        {
            return;
        }
        
        // StringTokenizer skips empty parts, so repeated, leading or trailing backslashes add no
        // empty aliases.
        StringTokenizer st = new StringTokenizer(strAliases,"\\");
        ElementImpl elAlias = null;
        String      strAlias = null;

        while(st.hasMoreTokens())
        {
            strAlias = st.nextToken();
            // Replace all the directions with their full name.
            strAlias = replaceBackslashDirection(strAlias);
            
            m_vAliases.addElement(strAlias);

            // Each alias is also appended as an "aliase" child element, in input order.
            elAlias = new ElementImpl(doc,"aliase");
            elAlias.setAttribute("aliase", strAlias);
            appendChild(elAlias);                  
        }
    } 

    /**
       This is not a bounded variable token, so it returns false.
    */
    public boolean isBoundedVariable() 
    {
        return false;
    }
   
    /**
       A get method to retrieve the name of this object.
    */
    public String getName()
    {
        return m_street;  
    }   
    /**
     * Changes only m_street; the aliases, child elements and street attribute keep the
     * constructor's values.
     */
    public void setName(String strName)
    {
      	m_street = strName;
    }

    /**
       Create a string representation for this class: the aliases joined with back slashes.
    */
    public String toString()
    {
	    String strRet = "";
        // A null or empty name yields an empty string without reading the aliases.
        if (m_street != null && m_street.length() != 0)
        {   
        	// If no alias exists, elementAt(0) throws; the exception is logged and an empty string
        	// is returned.
        	try
        	{
        	    strRet = (String) m_vAliases.elementAt(0);
    	        for(int i = 1; i < m_vAliases.size(); i++)
    		    {
                    strRet += "\\"+(String) m_vAliases.elementAt(i);
                }
            } 
            catch(Exception e) 
        	{
        	    Global.P(3,"    -- Exception in StreeVariableToken " + e);
	    	    e.printStackTrace();
                Global.P(3,"    -- strRet= " + strRet + " size = " + m_vAliases.size());
        	}
        }
	    return strRet;
    }

    /**
    * This method reads the input string and convert each "/" followed by a direction string to a 
    * corresponding direction string.
    */
    private String replaceBackslashDirection(String strSrcAlias)
    {
        // Example: "MAIN ST/N" gives "MAIN ST NORTH" and "A/B/SW" gives "A/B SOUTH WEST"; an
        // unknown key keeps its slash.
        String strRet = "";
        String strDirection = null;
        String strDirKey = "";
        String strToken  = "";

        // Check if the alias has any "/" inside it.
        if(strSrcAlias.indexOf("/") > 0)
        {
            // Parse the input string into tokens with "/" as a delimiter
            StringTokenizer st = new StringTokenizer(strSrcAlias, "/");

            // A slash at position 0 does not count, so "/N" is returned unchanged; repeated
            // slashes collapse and a trailing slash is dropped, e.g. "A//N" gives "A NORTH".
            strRet = st.nextToken();

            while(st.hasMoreTokens())
            {
                // Read a token
                strToken = st.nextToken();

                strDirKey = strToken;

                // Get the corresponding direction string based on the direction strDirKey
                strDirection = (String)htDirection.get(strDirKey);

                // Append the direction string if one is found, otherwise "/" and the token.
                if(strDirection != null)
                {
                    strRet += " " + strDirection;
                }
                else
                {
                    strRet += "/" + strToken;
                }
            }
        }
        else  // If no "/" is found in the input string, just return the original one.
        {
            strRet = strSrcAlias;
        }

        return(strRet);
    }

    public static void main(String[] args) 
    {

    }
}
