/*
 * Rebuilds a highway sign string from the aliases that StreetVariableToken has already parsed and
 * stores it in the us_highway_sign attribute.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
 This object stores a string name representing a US Highway Sign.  
 */
public class SignVariableToken  extends StreetVariableToken
{
    public static final long serialVersionUID  = 8757430273054802L;
    private String m_strSign = null;       // The full sign.
    
    /**
     Create a new sign token from the passed in string.
     */
    public SignVariableToken(String name, DocumentImpl doc)
    {
        this(name, doc, "UsHighwaySign");
    }
    public SignVariableToken(String name, DocumentImpl doc, String strTag)
    {
        super(name, doc,strTag);
        // The super call runs first, so m_vAliases is already filled here; the rebuilt sign joins
        // the direction-expanded aliases with single backslashes.
        m_strSign = rebuildSignFromAliases(name);
        setAttribute("us_highway_sign", m_strSign);
    }
    private String rebuildSignFromAliases(String strSign)
    {
        String strRet = "";
        // If the name produced no aliases, for example when it is null, the raw name is used
        // unchanged.
        if (m_vAliases.size() > 0)
        {
            int i = 0;
            for (i = 0; i < m_vAliases.size() - 1; i++) 
            {
                strRet += m_vAliases.elementAt(i) + "\\";
            }
            strRet += m_vAliases.elementAt(i);
        }
        else
        {
            strRet = strSign;
        }
        return strRet;
    }
    
    public String toString()
    {
        return m_strSign;
    }

    public static void main(String[] args) 
    {

    }
}
