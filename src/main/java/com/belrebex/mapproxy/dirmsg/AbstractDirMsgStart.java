/*
 * Abstract base for start messages that only forwards the owner document and tag name upward.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

public abstract class AbstractDirMsgStart extends AbstractDirectionMessage
{
	public AbstractDirMsgStart(DocumentImpl proxyDoc, String strDirMsg)
	{ 
		super(proxyDoc, strDirMsg);
	}

}
