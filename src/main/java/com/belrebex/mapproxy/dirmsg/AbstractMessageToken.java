/*
 * Base for direction message tokens: each token is a Xerces DOM element whose tag name the
 * subclass supplies.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;

public abstract class AbstractMessageToken extends ElementImpl
	implements DirectionMessageToken, DDStrings
{

	/**
	 * Constructor for AbstractMessageToken.
	 */
	public AbstractMessageToken(DocumentImpl proxyDoc, String strDirMsg)
	{
		super(proxyDoc, strDirMsg);
	}

}
