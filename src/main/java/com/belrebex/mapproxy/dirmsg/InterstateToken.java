package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
 This object stores a string name representing a highway.  
 */
public class InterstateToken extends StreetVariableToken
{
    public static final long serialVersionUID = 82340874307232940L;

    /**
     Create a new highway token from the passed in string.
     */
    public InterstateToken(String name, DocumentImpl doc)
    {
        // Splits and expands the name exactly as a street token does; only the element tag
        // differs.
        super(name, doc, "InterstateToken");
    }

    /**
     This is not a bounded variable token, so it returns false.
     */
    public boolean isBoundedVariable() 
    {
        return false;
    }

    public static void main(String[] args) 
    {

    }
}
