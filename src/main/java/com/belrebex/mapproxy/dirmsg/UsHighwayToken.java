package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/** 
 * A subclass of <code>StreetVariableToken</code> used for storing Partial Street Name based on an element of type US Highway.
 * 
 */
public class UsHighwayToken extends StreetVariableToken {

	/**
	 * add serial version UID for Serializable interface
	 */
	public static final long serialVersionUID = 820348857437232702l;

	/**
	 * The superclass receives the element name "UsHighwayToken" along with the street text.
	 */
	public UsHighwayToken(String street, DocumentImpl document){
		super(street,document, "UsHighwayToken");
	}
	
	/**
	 * Like TurnToken, this reports false.
	 */
	public boolean isBoundedVariable() {
		return false;
	}
	
	public static void main(String[] argv){
	}
}
