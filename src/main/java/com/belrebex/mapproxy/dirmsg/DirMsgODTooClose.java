/*
 * Message for two stops that lie too close together. It appends no tokens and its text never
 * changes, so only the tag name varies between instances.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 * This message is generated for two stops
 * which are too close to each other
 */


public class DirMsgODTooClose extends AbstractDirectionMessage
{
	public static final long serialVersionUID = 45480876372323270L;

    public DirMsgODTooClose(DocumentImpl doc)
    {
		this(doc, "DirMsgODTooClose");
    }

    public DirMsgODTooClose(DocumentImpl doc, String tagName)
    {
        super(doc, tagName);
    }

    public String toString()
    {
		// Fixed text that reads no token or document state.
		return "These Two Stops Are Very Close, Please Consult The Map.";
    }


    public static void main(String argv[])
    {
		DirMsgODTooClose msg = new DirMsgODTooClose(null);
		Global.P(3, msg.toString());
    }
}
