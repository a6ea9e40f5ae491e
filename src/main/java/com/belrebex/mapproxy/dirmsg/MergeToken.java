package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
  This object marks a merge in the directions.
*/
public class MergeToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 875743037232724702L;

    /**
       Create a new merge token.
    */
    public MergeToken(DocumentImpl doc)
    {
        this(doc, "MergeToken");
    }
    /**
     * The tag parameter lets a token with another element name carry the same merge attribute.
     */
    public MergeToken(DocumentImpl doc, String strTag)
    {
        super(doc, strTag);
        setAttribute("merge", "merge");
    }

    /**
       Since this is a bounded variable token, it returns true.
    */
    public boolean isBoundedVariable() 
    {
        return true;
    }

    /**
       Create a string representation for this class.
    */
    public String toString()
    {
        // The trailing space separates this text from whatever text follows.
        return "Merge To ";
    } 

    public static void main(String[] args) 
    {
    }
}
