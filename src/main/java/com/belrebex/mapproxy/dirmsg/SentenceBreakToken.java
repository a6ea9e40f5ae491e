package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
  This object marks a sentence break with a string.
  
*/
public class SentenceBreakToken extends AbstractMessageToken
{
  	private String m_string = null;
    public static final long serialVersionUID = 8757348739323202L;

    /**
       Create a new sentence break token from the passed in string.
       @param str The break string
    */
    public SentenceBreakToken(String str, DocumentImpl doc)
    {
        super(doc, "SentenceBreakToken");
  		// Copying a null str throws NullPointerException; use the one-argument constructor for an
  		// empty break.
  		m_string = new String(str);
        setAttribute("string", m_string+"");
    }
    
    /**
     * Builds a break whose string and attribute are both empty.
     */
    public SentenceBreakToken(DocumentImpl doc) 
    {
        this(new String(), doc);
    }

    /**
       Since this is a bounded variable token, it returns true.
    */
    public boolean isBoundedVariable() 
    {
        return true;
    } 
    
    public String toString()
    {
	    return m_string;
    }

}
