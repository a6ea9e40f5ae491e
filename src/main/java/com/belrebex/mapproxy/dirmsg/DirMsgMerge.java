/*
 * Builds a merge direction as a node in a Xerces DOM document. Each constructor hands the
 * distance, an optional street being left and the tag name to the in-between base class, then
 * appends a token for the street being merged onto as a child. The shorter constructors fill in
 * the tag "DirMsgMerge". toString joins the inherited fuzzy, preparation, distance and
 * current-street state with that token into an English sentence, and main prints one sample
 * through Global.P.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgMerge extends DirMsgInBetween
{
	public static final long serialVersionUID = 458238723232940L;

    /**
     * Target street of the merge. Every constructor sets it once and appends it after whatever
     * children the base class adds.
     */
    StreetVariableToken     m_tokNextStreet = null;

    public DirMsgMerge(DistanceVariableToken distToken, String tonStreet, DocumentImpl doc)
    {
		this(distToken, tonStreet, doc, "DirMsgMerge");
    }

    public DirMsgMerge(DistanceVariableToken distToken, String tonStreet, DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);
        // Built from this node's owner document so that the child belongs to the same document it
        // is appended to.
        m_tokNextStreet = new StreetVariableToken(tonStreet, (DocumentImpl)getOwnerDocument());
        appendChild(m_tokNextStreet);
    }

    public DirMsgMerge(DistanceVariableToken distToken,
                       String fromStreet, String tonStreet, DocumentImpl doc)
    {
		this(distToken, fromStreet, tonStreet, doc, "DirMsgMerge");
    }

    public DirMsgMerge(DistanceVariableToken distToken,
                       String fromStreet, String tonStreet, DocumentImpl doc,
                       String tagName)
    {
        super(distToken, fromStreet, doc, tagName);

        m_tokNextStreet = new StreetVariableToken(tonStreet, (DocumentImpl)getOwnerDocument());
        appendChild(m_tokNextStreet);
    }

    public StreetVariableToken getStreetToken()
    {
        return m_tokNextStreet;
    }

    public String toString()
    {
        StringBuffer strbuf = new StringBuffer(32);

        if (isFuzzy())
        {
            strbuf.append("After the Turn,");
        }

        if (isPreparation())
        {
            strbuf.append("Prepare to ");
        }

        // A distance of 0 drops the "Go ..." part; with no current street either, the result is
        // then ", Merge To montague".
        if (m_tokDist.getDistance() != 0)
        {
            strbuf.append("Go ");
            strbuf.append(m_tokDist.toString());
        }

        // Both branches end in ", ", so the merge clause always follows a comma; " on <street>" is
        // added only when a current street exists.
        if (m_tokCurrentStreet != null)
        {
            strbuf.append(" on ");
            strbuf.append(m_tokCurrentStreet.toString());
            strbuf.append(", ");
        }
        else
        {
            strbuf.append(", ");
        }

        strbuf.append("Merge To ");
        strbuf.append(m_tokNextStreet.toString());

        return strbuf.toString();
    }

    public static void main(String argv[])
    {
        DocumentImpl doc = new DocumentImpl();
        DirMsgMerge msg = new DirMsgMerge(new DistanceVariableToken(0.01, false, doc),
                                          "montague", doc);
		Global.P(3, msg.toString());
    }
}
