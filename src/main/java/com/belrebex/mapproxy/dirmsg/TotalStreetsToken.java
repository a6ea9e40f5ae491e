/*
 * Counts the streets held in a caller's vector and exposes that count both as the total_streets
 * attribute and through getNumberOfStreets and toString.
 */
package com.belrebex.mapproxy.dirmsg;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
  This object stores the total number of streets.
  
*/
public class TotalStreetsToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 875743457232726752L;
    private Vector m_vStreets = new Vector();
    
    /**
       Create a new token from a vector of streets.
    */  
    
    public TotalStreetsToken(Vector vStreets, DocumentImpl doc)
    {
        this(vStreets, doc, "TotalStreetsToken");
    }
    public TotalStreetsToken(Vector vStreets, DocumentImpl doc, String strTag)
    {
        super(doc,strTag);

        // The vector is stored by reference. The attribute records its size at construction, while
        // getNumberOfStreets reads the live size, so later changes to the vector affect toString
        // but not the attribute. A null vector fails at the size() call.
        m_vStreets = vStreets;
        
        setAttribute("total_streets", m_vStreets.size()+"");

    }

    /**
       Since this is a bounded variable token, it returns true.
    */
    public boolean isBoundedVariable() 
    {
        return true;
    }
    public int getNumberOfStreets()
    {
        return m_vStreets.size();
    }
    public String toString()
    {
        return getNumberOfStreets() + ""; 
    }

    /**
     * Builds two street tokens and prints a total of 2.
     */
    public static void main(String[] args) 
    {
        DocumentImpl doc = new DocumentImpl();

        Vector myStreets = new Vector();
        
        myStreets.addElement(new StreetVariableToken("A Street", doc));
        myStreets.addElement(new StreetVariableToken("B Street", doc));

        TotalStreetsToken totalStreets = new TotalStreetsToken(myStreets, doc);
        System.out.println("The total number of streets is " + totalStreets.toString());

    }
}
